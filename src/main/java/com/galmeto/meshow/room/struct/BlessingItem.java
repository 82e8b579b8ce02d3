/*
 * A free entry in the upgrade panel, built on BaseRoomItem. The constructor passes its four values
 * straight to the base. getTitle returns the inherited label, and the subtitle and price text come
 * from fixed string resources.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * 升级面板中的祝福项：免费送出，每项最多送3次(sendCount)
 * itemId 为升级记录id，timestamp 为升级用户id，label 为其昵称，level 为其新等级
 */
public class BlessingItem extends BaseRoomItem {

    /**
     * Not set by the constructor, so it starts at 0.
     */
    public int sendCount;

    public BlessingItem(long userLevelHistId, long userId, String nickname, int userLevel) {
        super(userLevelHistId, userId, nickname, userLevel);
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public String getSubtitle() {
        return ResourceUtil.getStringRes(R.string.kk_meshow_rich_level_update_gift_corner_blessing);
    }

    /**
     * 价格文字
     */
    @Override
    public String getIcon() {
        return ResourceUtil.getStringRes(R.string.kk_room_gift_free);
    }

    public int getIconResId() {
        return R.drawable.kk_combo_default_gift;
    }
}
