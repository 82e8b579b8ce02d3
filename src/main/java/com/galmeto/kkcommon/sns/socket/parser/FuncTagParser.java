/*
 * Reads the integer under "FuncTag" from the wrapped JSON into the public funcTag field once
 * parseFuncTag is called.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class FuncTagParser extends BaseJsonParser {

    public int funcTag;

    public FuncTagParser(JSONObject json) {
        super(json);
    }

    public void parseFuncTag() {
        funcTag = getInt("FuncTag");
    }
}
