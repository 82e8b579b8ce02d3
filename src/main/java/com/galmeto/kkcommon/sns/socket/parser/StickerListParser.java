/*
 * Parses a sticker list response. parse builds a JSONObject from the string and takes the
 * stickerList text, and parseStickers maps each entry to an AnimationsListDownloadInfo added to
 * the stickers list. Unlike the socket parsers here, it takes raw text and returns a status: -1 on
 * empty input or malformed top-level JSON, 0 otherwise.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerListParser extends ResponseParser {

    /**
     * Appended to on every parse and never cleared, so calling parse twice on one instance
     * accumulates both lists.
     */
    private List<AnimationsListDownloadInfo> stickers;
    private String stickerListKey = "stickerList";
    private String stickerIdKey = "stickerId";
    private String stickerNameKey = "stickerName";
    private String previewUrlKey = "previewUrl";
    private String stickerUrlKey = "stickerUrl";
    private String platformKey = "platform";
    private String dtimeKey = "dtime";

    public StickerListParser() {
        stickers = new ArrayList<AnimationsListDownloadInfo>();
    }

    @Override
    public long parse(String jsonStr) {
        long ret = -1;
        Logger.debug("GetStickerListParser", "jsonStr:" + jsonStr);
        if (StringUtils.isEmpty(jsonStr)) {
            return ret;
        }

        try {
            // Assigns the inherited json field so that the getString helper reads from this
            // response.
            json = new JSONObject(jsonStr);
            jsonStr = getString(stickerListKey);
            if (jsonStr != null) {
                // parseStickers never returns null. A bad entry stops it there and keeps the
                // earlier entries, while ret still becomes 0.
                List<AnimationsListDownloadInfo> list = parseStickers(jsonStr);
                if (list != null) {
                    stickers.addAll(list);
                }
            }
            ret = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private List<AnimationsListDownloadInfo> parseStickers(String json) {
        List<AnimationsListDownloadInfo> list = new ArrayList<AnimationsListDownloadInfo>();
        try {
            JSONArray ja = new JSONArray(json);
            int size = ja.length();
            JSONObject jo;
            AnimationsListDownloadInfo arc;
            for (int i = 0; i < size; ++i) {
                // A non-object entry throws ClassCastException, which the catch below logs.
                jo = (JSONObject) ja.get(i);
                arc = new AnimationsListDownloadInfo();
                arc.animationId = getIntFrom(jo, stickerIdKey);
                arc.downLoadUrl = getStringFrom(jo, stickerUrlKey);
                arc.animationName = getStringFrom(jo, stickerNameKey);
                arc.previewUrl = getStringFrom(jo, previewUrlKey);
                arc.platform = getIntFrom(jo, platformKey);
                arc.dtime = getLongFrom(jo, dtimeKey);
                list.add(arc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<AnimationsListDownloadInfo> getStickers() {
        return stickers;
    }
}
