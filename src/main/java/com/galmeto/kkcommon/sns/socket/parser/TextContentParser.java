package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class TextContentParser extends BaseJsonParser
{
    private String content;

    public TextContentParser(JSONObject json)
    {
        super(json);
    }

    public void parse()
    {
        // optString gives "" for a missing key, where getString would give null.
        content = json.optString("content");
    }

    public String getContent()
    {
        return content;
    }
}
