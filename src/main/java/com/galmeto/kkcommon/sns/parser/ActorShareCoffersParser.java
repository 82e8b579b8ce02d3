/*
 * Parses a response that carries a TagCode plus integer amount and limit fields, storing both in
 * public fields and returning the TagCode as a long.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class ActorShareCoffersParser extends ResponseParser {
    private final String tag = "ActorShareCoffersParser";
    public int amount;
    public int limit;

    @Override
    public long parse(String jsonString) {
        Logger.info(tag, "jsonStr->" + jsonString);
        // The result stays -1 when TagCode is absent, and becomes -1 on any exception, such as
        // malformed JSON or a non-numeric TagCode.
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")){
                String tagcode = json.getString("TagCode");
                if (tagcode != null)
                    code = Long.parseLong(tagcode);
            }
            // Missing amount or limit keys read as 0 through the opt-based getters.
            amount = getInt("amount");
            limit = getInt("limit");
        } catch (Exception e){
            e.printStackTrace();
            code = -1;
        }
        return code;
    }
}
