/*
 * Local system tip built on an empty TIMMessage. Its summary is the operate-sensitive resource
 * string, with its last five characters turned into a clickable span coloured with kk_FC3725 that
 * calls the listener.
 */
package com.galmeto.bangim.frame.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.bangim.R;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.TIMMessage;

public class OperateSensitiveTip extends ChatMessage {
    /**
     * Optional callback, and a click with no listener set does nothing.
     */
    ActionCallback listener;

    public OperateSensitiveTip() {
        systemTip = true;
        timMessage = new TIMMessage();
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence buildSummary() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtil.getStringRes(R.string.kk_im_operate_sensitive));

        // The field is read at click time, so setting a listener after the summary is built still
        // takes effect. The resource string needs at least five characters, or the span start is
        // negative and setSpan throws.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null)
                    listener.perform();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtil.getColorRes(R.color.kk_FC3725));
            }
        };


        // 最后 5 个字符可点击
        builder.setSpan(clickableSpan, builder.length() - 5, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
