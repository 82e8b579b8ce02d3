package com.galmeto.kkcommon.sns.parser;

/**
 * Plain value holder. parse does no work and always returns 0, so values arrive only through the
 * setters and put.
 */
public class ParseResultHolder extends ResponseParser {

    private int status;
    private String text;
    private Object extra;
    private boolean flag;
    private long time;

    /**
     * Goes to the inherited putExtra, which cannot reach the private extra field, so getExtra does
     * not return these values.
     */
    public void put(String key, Object value) {
        this.putExtra(key, value);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean exists) {
        this.flag = exists;
    }

    @Override
    public long parse(String var) {
        return 0;
    }


    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // The same values under the names the receivers read them by: the Integer arg is the int
    // value, the Long arg the long value, the String arg the string value or token, and any other
    // arg the object.
    public int getIntValue() {
        return status;
    }

    public long getLongValue() {
        return time;
    }

    public String getStringValue() {
        return text;
    }

    public String getToken() {
        return text;
    }

    public Object getObject() {
        return extra;
    }

    public Object getResult() {
        return extra;
    }

    public Object getData() {
        return extra;
    }
}
