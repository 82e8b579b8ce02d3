/*
 * Reads a message's "content" text and replaces every "KK唱响" in it with "KK", so "KK唱响 live"
 * becomes "KK live".
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class ContentParser extends BaseJsonParser
{
    private String content;
    public ContentParser(JSONObject json)
    {
        super(json);
    }

    public void parse()
    {
        content = getString("content");
        if(content.contains("KK唱响")) {
            content = content.replaceAll("KK唱响", "KK");
        }
    }

    public String getContent()
    {
        return content;
    }
}
