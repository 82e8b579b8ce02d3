/*
 * Base for the socket-message parsers. It holds one JSONObject and offers typed reads that catch
 * read errors and return a fixed fallback when the object is null, the key is absent or the value
 * cannot be read. Subclasses call these getters from parse, or read json directly.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonParser {

    /**
     * GiftSendParser2.release sets this to null, after which every getter here returns its
     * fallback.
     */
    protected JSONObject json;

    public BaseJsonParser(JSONObject json) {
        this.json = json;
    }

    /**
     * Called by dispatchers once the parsed values have been handed on. Does nothing here.
     */
    public void finish() {
    }

    /**
     * Parses the "MsgTag" string as a decimal int, so "12" gives 12. A null object or an absent
     * key gives -1, and a non-numeric tag throws NumberFormatException, which is not caught.
     */
    public static int getMsgTag(JSONObject json) {
        String msgTag = null;
        int code = -1;
        if (null != json && json.has("MsgTag")) {
            try {
                msgTag = json.getString("MsgTag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != msgTag) {
            code = Integer.parseInt(msgTag);
        }
        return code;
    }

    /**
     * The fallback is -1, which looks the same as a real -1 in the message. getLong also falls
     * back to -1, getString to null and getBoolean to false.
     */
    protected int getInt(String name) {
        int value = -1;
        if (null != json) {
            if (json.has(name)) {
                try {
                    value = json.getInt(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    protected String getString(String name) {
        String value = null;
        if (null != json) {
            if (json.has(name)) {
                try {
                    value = json.getString(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    protected long getLong(String name) {
        long value = -1;
        if (null != json) {
            if (json.has(name)) {
                try {
                    value = json.getLong(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    protected boolean getBoolean(String name) {
        boolean value = false;
        if (null != json) {
            if (json.has(name)) {
                try {
                    value = json.getBoolean(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
