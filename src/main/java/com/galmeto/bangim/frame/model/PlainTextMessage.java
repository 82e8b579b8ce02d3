/*
 * System tip on an empty TIMMessage whose summary is exactly the text given, including null.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMMessage;

/**
 * Plain Text Message
 */
public class PlainTextMessage extends ChatMessage {

    String text;

    public PlainTextMessage(String text) {
        systemTip = true;
        this.text = text;
        timMessage = new TIMMessage();
    }


    @Override
    public CharSequence buildSummary() {
        return text;
    }
}
