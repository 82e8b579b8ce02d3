package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.CityInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The cities of the area list, from "cityList".
 */
public class AreaListResponse extends ResponseParser {

    private ArrayList<CityInfo> cities;

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The fields are read for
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
                    if (json.has("cityList")) {
                        cities = GsonUtil.fromJsonType(json.getString("cityList"), new TypeToken<ArrayList<CityInfo>>() {
                        }.getType());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Null unless a successful answer held the list.
     */
    public ArrayList<CityInfo> getCities() {
        return cities;
    }
}
