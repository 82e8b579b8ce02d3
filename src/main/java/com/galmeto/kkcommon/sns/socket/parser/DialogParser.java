/*
 * Reads four optional dialog strings from a message into private fields: desc, title, confirm and
 * confirmJump.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogParser extends BaseJsonParser {

    private String desc;
    private String title;
    private String confirm;
    private String confirmJump;

    public DialogParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // All four reads share one try block, so a JSONException on one key leaves every later key
        // unread. An absent key leaves its field null.
        try {
            if(json.has("desc"))
                desc = json.getString("desc");
            if(json.has("title"))
                title = json.getString("title");
            if(json.has("confirm"))
                confirm = json.getString("confirm");
            if(json.has("confirmJump"))
                confirmJump = json.getString("confirmJump");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doNothing() {
    }
}
