/*
 * Ad record filled from a JSON object by parseFromJson. It holds text fields, lists of tracking
 * URLs for impression, click, download and install events, landing and deep-link targets, and
 * images. Each key that is absent or JSON null becomes null. getMainImage then picks which parsed
 * image to use.
 */
package com.galmeto.kk.struct;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    public String title;
    public String ubTitle;
    public String adType;              /* 素材类别 */
    public String packageName;         /* 广告App的Package Name*/
    public String[] impressionUrls;     /* 广告展示的上报地址 */
    public String[] clickUrls;          /* 广告的点击上报地址 */
    public String[] downloadStartUrls;  /* 广告下载开始的上报地址 */
    public String[] downloadSuccUrls;   /* 广告下载成功的上报地址*/
    public String[] installStartUrls;   /* 广告安装开始的上报地址 */
    public String[] installSuccUrls;    /* 广告安装成功的上报地址*/
    public String serialNum;
    public String userDataId;
    public String token;
    public String sendBackTime;
    public String landingUrl;          /* 广告落地地址 */
    public String deepLink;            /* Deeplink地址 */
    /**
     * Package-private, as is images; outside the package, images are reached only through
     * getMainImage.
     */
    String sourceUrl;
    AdImage[] images;                  /* 广告图片 */
    /**
     * Stays 0 unless "admaterial" is present; any present value sets it to -1.
     */
    public int materialType;

    public void parseFromJson(JSONObject jsonObject) {
        // Keys are read in a fixed order, and a JSONException ends parsing, so every field after
        // the failing key keeps its earlier value.
        try {
            title = jsonObject.isNull("title") ? null : jsonObject.getString("title");
            ubTitle = jsonObject.isNull("ub_title") ? null : jsonObject.getString("ub_title");
            adType = jsonObject.isNull("adtype") ? null : jsonObject.getString("adtype");
            packageName = jsonObject.isNull("pn") ? null : jsonObject.getString("pn");
            if(jsonObject.isNull("impr")) {
                impressionUrls = null;
            } else {
                impressionUrls = parseStringArray(jsonObject.getJSONArray("impr"));
            }
            if(jsonObject.isNull("click")) {
                clickUrls = null;
            } else {
                clickUrls = parseStringArray(jsonObject.getJSONArray("click"));
            }
            if(jsonObject.isNull("inst_downstart")) {
                downloadStartUrls = null;
            } else {
                downloadStartUrls = parseStringArray(jsonObject.getJSONArray("inst_downstart"));
            }
            if(jsonObject.isNull("inst_downsucc")) {
                downloadSuccUrls = null;
            } else {
                downloadSuccUrls = parseStringArray(jsonObject.getJSONArray("inst_downsucc"));
            }
            if(jsonObject.isNull("inst_installstart")) {
                installStartUrls = null;
            } else {
                installStartUrls = parseStringArray(jsonObject.getJSONArray("inst_installstart"));
            }
            if(jsonObject.isNull("inst_installsucc")) {
                installSuccUrls = null;
            } else {
                installSuccUrls = parseStringArray(jsonObject.getJSONArray("inst_installsucc"));
            }
            serialNum = jsonObject.isNull("snum") ? null : jsonObject.getString("snum");
            userDataId = jsonObject.isNull("ud") ? null : jsonObject.getString("ud");
            token = jsonObject.isNull("token") ? null : jsonObject.getString("token");
            sendBackTime = jsonObject.isNull("sbt") ? null : jsonObject.getString("sbt");
            landingUrl = jsonObject.isNull("landing_url") ? null : jsonObject.getString("landing_url");
            deepLink = jsonObject.isNull("deep_link") ? null : jsonObject.getString("deep_link");
            sourceUrl = jsonObject.isNull("ssu") ? null : jsonObject.getString("ssu");
            // Absent "admaterial" parses "imgs" and leaves materialType alone. "img" parses "imgs"
            // and sets -1. Any other value sets -1 and leaves images untouched. For example,
            // {"admaterial":"video","imgs":[...]} leaves images null on a fresh object.
            String adMaterial = jsonObject.isNull("admaterial") ? null : jsonObject.getString("admaterial");
            if (adMaterial == null) {
                images = jsonObject.isNull("imgs") ? null : AdImage.parseArray(jsonObject.getJSONArray("imgs"));
            } else if ("img".compareTo(adMaterial) == 0){
                images = jsonObject.isNull("imgs") ? null : AdImage.parseArray(jsonObject.getJSONArray("imgs"));
                materialType = -1;
            } else {
                materialType = -1;
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Same length as the input; an element getString cannot read stays null in its slot.
     */
    public String[] parseStringArray(JSONArray jsonArray) {
        String[] strings = (String[]) Array.newInstance(String.class, jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                Array.set(strings, i, jsonArray.getString(i));
            } catch (JSONException e) {

            }
        }
        return strings;
    }

    /**
     * Returns the first image whose media type is exactly "imgurl", else the first element, and
     * null with no images. For types ["gif","imgurl"] it returns the second; for ["gif","png"] it
     * returns the first.
     */
    public AdImage getMainImage() {
        if (null != images && images.length > 0) {
            for (AdImage image : images) {
                if (null != image.getMediaType() && image.getMediaType().equals("imgurl")) {
                    return image;
                }
            }
            return images[0];
        } else {
            return null;
        }
    }
}
