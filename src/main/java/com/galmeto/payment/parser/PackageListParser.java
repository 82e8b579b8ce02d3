package com.galmeto.payment.parser;

import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;

import org.json.JSONObject;

/**
 * Reads the payment config (charge packages and their gifts) into a ConfigListener, which the
 * callers hand to the app config.
 */
public class PackageListParser extends ResponseParser {

    public ConfigListener listener;

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The config is read for
     * code 0 only.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                code = Long.parseLong(json.getString("TagCode"));
                if (code == 0) {
                    listener = GsonUtil.fromJson(jsonString, ConfigListener.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
