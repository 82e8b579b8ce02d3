/*
 * Copies the "currentPlug" and "shouldPlug" integers from the wrapped JSON into public fields;
 * parsePlugState must run before they are read, and a missing key yields 0.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PlugStateParser extends BaseJsonParser {

    public int currentPlug; //当前插件
    public int shouldPlug; //应该插件

    public PlugStateParser(JSONObject json) {
        super(json);
    }

    public void parsePlugState() {
        currentPlug = json.optInt("currentPlug");
        shouldPlug = json.optInt("shouldPlug");
    }

    public void onParseFinished() {

    }
}
