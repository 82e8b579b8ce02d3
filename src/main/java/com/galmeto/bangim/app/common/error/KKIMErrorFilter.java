/*
 * Turns a JSON error description into a chat message. Type 1 becomes a ClickableErrorMessage whose
 * comma-separated param string is split into its positional values; any other type becomes plain
 * text.
 */
package com.galmeto.bangim.app.common.error;

import android.support.annotation.Keep;

import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.PlainTextMessage;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.util.GsonUtil;

public class KKIMErrorFilter {

    public static ChatMessage create(String json, ValueConsumer callback) {
        Item item = GsonUtil.fromJson(json, Item.class);
        if (item.type == 1) {
            return new ClickableErrorMessage(callback, item.content, item.param.split(","));
        } else {
            return new PlainTextMessage(item.content);
        }
    }

    @Keep
    static class Item {

        public String content;

        String param;

        int type;
    }
}
