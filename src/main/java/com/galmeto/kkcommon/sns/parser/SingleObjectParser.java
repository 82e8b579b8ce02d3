/*
 * Base for parsers whose payload is the one value under getDataKey(). parse calls onPreParse with
 * the raw text, reads TagCode, stores the value in data, then calls onDataParsed.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

public abstract class SingleObjectParser<V> extends ResponseParser {
    V data;

    public V getData() {
        return data;
    }

    @Override
    public long parse(String jsonStr) {
        onPreParse(jsonStr);
        long tagCode = -1;
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("TagCode")) {
                String s = object.getString("TagCode");
                if (s != null) {
                    tagCode = Long.parseLong(s);
                }
            }
            // data is set for any TagCode and is null when the key is absent. The cast is
            // unchecked, so a wrong type fails only where getData() is used.
            data = (V) object.opt(getDataKey());
            onDataParsed(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }

    protected void onPreParse(String jsonStr) {
    }

    protected void onDataParsed(V data) {
    }

    @Override
    public long getCode() {
        return super.getCode();
    }

    public abstract String getDataKey();
}
