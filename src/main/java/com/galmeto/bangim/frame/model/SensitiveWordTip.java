/*
 * System tip on an empty TIMMessage whose summary is the fixed sensitive-word string from the app
 * resources.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.tencent.TIMMessage;

/**
 * 包含敏感词的消息提示
 */
public class SensitiveWordTip extends ChatMessage {

    public SensitiveWordTip(){
        systemTip = true;
        timMessage = new TIMMessage();
    }


    @Override
    public CharSequence buildSummary() {
        return ImSdk.getAppContext().getString(R.string.kk_im_sensitive_word_tip);
    }
}
