/*
 * System tip announcing that a peer was shielded or unshielded. The wording comes from one of two
 * format strings, filled with the peer's nickname or the sender. accountState comes from
 * UserInfoCache and is replaced when the cache calls back.
 */
package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.tencent.TIMMessage;

/**
 * 屏蔽/取消屏蔽账号的提示
 */
public class ShieldAccountTip extends ChatMessage implements UserInfoCache.UserInfoCallback {

    public int shieldMode;// 0 屏蔽 1取消屏蔽
    public ImUserInfo accountState;

    @Override
    public void onUserInfoLoaded(ImUserInfo userInfo) {
        accountState = userInfo;
    }

    public ShieldAccountTip(String peer, boolean isShielded) {
        accountState = UserInfoCache.getInstance().getUserInfo(peer,this);
        systemTip = true;
        shieldMode = isShielded ? 0 : 1;
        timMessage = new TIMMessage();
    }

    @Override
    public CharSequence buildSummary() {
        String member;
        // The nickname fills the placeholder when it is set. Otherwise the message sender is
        // used.
        if (TextUtils.isEmpty(accountState.getNickname())) {
            member = timMessage.getSender();
        } else {
            member = accountState.getNickname();
        }
        // Mode 0 picks the shield string, and any other value picks the unshield string. member
        // fills its placeholder.
        return shieldMode == 0 ? String.format(ImSdk.getAppContext().getString(R.string.kk_im_shield_account), member) :
                String.format(ImSdk.getAppContext().getString(R.string.kk_im_un_shield_account), member);
    }

}
