/*
 * Base for response parsers. Subclasses implement parse, usually by loading json and reading keys
 * through the opt-based getters, which give 0, false or empty text for missing keys. Code and
 * state are plain stored values set through setCode and setState, and parse returns a code without
 * storing it here. The result, error, type and message-type getters are aliases over those two
 * values. The extras map lets callers attach context to a parser.
 */
package com.galmeto.kkcommon.sns.parser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 响应解析基类
 */
public abstract class ResponseParser {
    private long code;
    private int state;
    /**
     * Starts as an empty object, so getters called before parse return defaults instead of
     * throwing.
     */
    protected JSONObject json = new JSONObject();

    HashMap<String,Object> extras;
    public void putExtra(String key,Object value){
        // Created on the first put, so getExtra returns null for every key until then; a repeated
        // key replaces the earlier value.
        if (extras==null)extras = new HashMap<>();
        extras.put(key,value);
    }

    /**
     * @return  tagCode
     */
    protected long parseTagCode(String jsonString){
        // -1 covers both a missing TagCode and text that cannot be parsed, and the shared json
        // field is left untouched.
        long tagCode = -1;
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String errorString = json.getString("TagCode");
                if (errorString != null)
                    tagCode = Long.parseLong(errorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }
    public Object getExtra(String key) {
        if (extras == null) return null;
        return extras.get(key);
    }

    /**
     * 解析 json 返回 code
     */
    public abstract long parse(String jsonString);

    protected ResponseParser(){}
    protected int getInt(String key) {
        return json.optInt(key);
    }

    /**
     * The only getter that lets the caller choose the value returned for a missing key.
     */
    protected int getIntOr(String key,int or) {
        return json.optInt(key,or);
    }

    protected String getString(String key) {
        return json.optString(key);
    }

    protected boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    protected long getLong(String key) {
        return json.optLong(key);
    }

    protected int getIntFrom(JSONObject jsonObject,String key) {
        return jsonObject.optInt(key);
    }

    protected String getStringFrom(JSONObject jsonObject,String key) {
        return jsonObject.optString(key);
    }

    protected long getLongFrom(JSONObject jsonObject,String key) {
        return jsonObject.optLong(key);
    }


    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getResultCode() {
        return getCode();
    }

    public long getErrorCode() {
        return getCode();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The task id stamped by HttpTask.getResponse, the same value as getState.
     */
    public int getType() {
        return state;
    }

    public int getMessageType() {
        return state;
    }

    /**
     * Code defaults to 0, so this is true until setCode stores another value.
     */
    public boolean isSuccess() {
        return getCode() == 0;
    }
}
