/*
 * Upgrade-panel entry that wraps one Gift. The constructor sends the level-history id, user id,
 * nickname and level to BaseRoomItem and keeps the gift. Each getter reads from that gift.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * 升级面板中可送出的礼物项
 * getTitle 为礼物图片地址，getSubtitle 为礼物名，getIcon 为价格文字
 */
public class GiftItem extends BaseRoomItem {

    private Gift gift;

    public GiftItem(long userLevelHistId, long userId, String nickname, int userLevel, Gift gift) {
        super(userLevelHistId, userId, nickname, userLevel);
        this.gift = gift;
    }

    @Override
    public String getTitle() {
        // Each getter returns null when no gift was given, rather than throwing.
        return gift != null ? GiftManager.getInstance().getGiftIconUrl(gift.getId()) : null;
    }

    @Override
    public String getSubtitle() {
        return gift != null ? gift.getName() : null;
    }

    @Override
    public String getIcon() {
        return gift != null ? ResourceUtil.getFormattedString(R.string.kk_gift_price, String.valueOf(gift.getPrice())) : null;
    }
}
