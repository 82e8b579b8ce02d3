/*
 * Parses the mic template response: it reads TagCode first and, only when it is 0, keeps the JSON
 * object and maps the body into TemplateList with Gson.
 */
package com.galmeto.meshow.room.onmic.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import org.json.JSONObject;

import java.util.List;

/**
 * Reads the template list ({"templates":[...]}) into data when TagCode is 0.
 */
public class MicTemplateParser extends ResponseParser {
    public TemplateList data;

    @Override
    public long parse(String jsonString) {
        long code = parseTagCode(jsonString);
        // On a non-zero code data stays null. On a parse error data can also stay null while the
        // code is still returned, so callers check data as well.
        if (code == 0) {
            try {
                json = new JSONObject(jsonString);
                data = GsonUtil.fromJson(jsonString, TemplateList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    public static class TemplateList {
        /**
         * Filled from the "templates" array; null when that key is absent.
         */
        public List<MicTemplateManager.Template> templates;
    }
}
