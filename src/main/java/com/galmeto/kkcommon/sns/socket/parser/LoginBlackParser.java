/*
 * Reads a login-block response. parse copies the error code, dialog texts with their jump targets
 * and an optional reason object into private fields, and the getters expose them. Every key is
 * optional, and a failure midway is logged while values read before it are kept.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.LoginBlackDesc;

import org.json.JSONObject;

public class LoginBlackParser extends BaseJsonParser {
    /**
     * Stays 0 when errCode is absent. desc, the other strings and reason stay null in the same
     * way.
     */
    private int errCode = 0;
    private String desc = null;
    private String title;
    private String confirm;
    private String confirmJump;
    private String cancel;
    private String cancelJump;
    private LoginBlackDesc reason;

    public LoginBlackParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            if (json.has("errCode")) {
                errCode = json.getInt("errCode");
            }
            if (json.has("desc")) {
                desc = json.getString("desc");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("confirm")) {
                confirm = json.getString("confirm");
            }
            if (json.has("confirmJump")) {
                confirmJump = json.getString("confirmJump");
            }
            if (json.has("cancel")) {
                cancel = json.getString("cancel");
            }
            if (json.has("cancelJump")) {
                cancelJump = json.getString("cancelJump");
            }

            if(json.has("reason")){
                // reason must be a nested JSON object. A string value makes getJSONObject throw,
                // which leaves reason null while the fields above stay set.
                JSONObject jsonObject = json.getJSONObject("reason");
                reason = new LoginBlackDesc();
                // Each reason field falls back to the empty string when its key is missing.
                reason.lockDesc = jsonObject.optString("lockDesc");
                reason.lockTip = jsonObject.optString("lockTip");
                reason.violationNote = jsonObject.optString("violationNote");
                reason.note = jsonObject.optString("note");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getConfirmJump() {
        return confirmJump;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCancelJump() {
        return cancelJump;
    }

    public LoginBlackDesc getReason() {
        return reason;
    }

    /**
     * Does nothing, so parsed values remain until the parser is discarded.
     */
    public void reset() {
    }
}
