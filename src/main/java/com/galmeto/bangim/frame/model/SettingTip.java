/*
 * System tip that offers a settings link for a peer. Its summary is the setting-tip resource
 * string, with one clickable, coloured range that calls the supplied listener. It also fetches the
 * peer's user info through UserInfoCache into accountState, and the cache's callback replaces that
 * value when it loads.
 */
package com.galmeto.bangim.frame.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.TIMMessage;

public class SettingTip extends ChatMessage implements UserInfoCache.UserInfoCallback{
    public ImUserInfo accountState;

    private OnTipClickListener listener;

    @Override
    public void onUserInfoLoaded(ImUserInfo userInfo) {
        accountState = userInfo;
    }

    public SettingTip(String peer, OnTipClickListener listener){
        systemTip = true;
        // The immediate return value is stored, and onUserInfoLoaded later overwrites it with
        // whatever the cache delivers.
        accountState = UserInfoCache.getInstance().getUserInfo(peer,this);
        timMessage = new TIMMessage();
        this.listener = listener;
    }

    @Override
    public CharSequence buildSummary() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtil.getStringRes(R.string.kk_im_setting_tip));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(listener != null)
                    listener.onTipClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtil.getColorRes(R.color.kk_message_sys_setting));
            }
        };


        // The span covers indexes 8 up to but not including 10, so the resource string must have
        // at least 10 characters.
        builder.setSpan(clickableSpan,8,10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }


    /**
     * A null listener leaves the link inert.
     */
    public interface OnTipClickListener{
        void onTipClick();
    }
}
