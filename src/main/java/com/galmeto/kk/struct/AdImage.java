/*
 * Ad media entry built from JSON by parseFromJson, or in bulk by parseArray. Missing or JSON-null
 * keys give null or 0. Width and height are stored but have no getters, and getImageUrl returns
 * the same url as getUrl.
 */
package com.galmeto.kk.struct;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdImage {

    private String mediaType;
    private String url;
    private int width;
    private int height;

    public String getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public void parseFromJson(JSONObject jsonObject) {
        try {
            // A JSONException, such as a non-numeric "w", stops parsing at that key. Earlier
            // fields keep their parsed values and later ones stay unset.
            mediaType = jsonObject.isNull("type") ? null : jsonObject.getString("type");
            url = jsonObject.isNull("url") ? null : jsonObject.getString("url");
            width = jsonObject.isNull("w") ? 0 : jsonObject.getInt("w");
            height = jsonObject.isNull("h") ? 0 : jsonObject.getInt("h");
        } catch (JSONException e) {
        }
    }

    public static AdImage[] parseArray(JSONArray jsonArray) {
        // The array length matches the input. An element that is not an object leaves a null slot.
        AdImage[] adImages = (AdImage[]) Array.newInstance(AdImage.class, jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                AdImage adImage = new AdImage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                adImage.parseFromJson(jsonObject);
                Array.set(adImages, i, adImage);
            } catch (JSONException e) {
            }
        }
        return adImages;
    }

}
