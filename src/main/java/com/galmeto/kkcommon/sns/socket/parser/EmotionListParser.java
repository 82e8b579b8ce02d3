/*
 * Reads the room emotion catalogue from a socket message. Four URL parts, for normal and 3x
 * images, are saved into CommonSetting. Each "emotionList" entry becomes a ShareContent whose URLs
 * and cache paths are built from its id and those parts. parse wraps parseEmotions, which fills
 * the list that getEmotions returns.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间表情信息 parser
 *
 */
public class EmotionListParser extends BaseJsonParser {
    private final static String TAG = EmotionListParser.class.getSimpleName();

    private final String pngPreUrlKey = "pngPreUrl_android";
    private final String pngResUrlKey = "pngResUrl_android";

    private final String pngPreUrl3Key = "pngPreUrl_android3";
    private final String pngResUrl3Key = "pngResUrl_android3";

    private final String emotionListKey = "emotionList"; // 表情列表
    private final String idKey = "id";
    private final String nameKey = "name";

    /**
     * Null until parse runs; each parse replaces it with a new list.
     */
    private ArrayList<ShareContent> emotions;

    public ArrayList<ShareContent> getEmotions() {
        return emotions;
    }

    public EmotionListParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        Logger.info(TAG, "RoomEmoInfoParser Parser = " + json.toString());

        try {
            parseEmotions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseEmotions() {
        try {
            emotions = new ArrayList<ShareContent>();
            // Empty defaults mean that a missing URL part skips the matching URL fields for every
            // emotion.
            String pngPreUrl = "";
            String pngResUrl = "";
            String pngPreUrl3 = "";
            String pngResUrl3 = "";
            // Each URL part is stored in CommonSetting as soon as it is read, so these settings
            // are kept even if the emotion list later fails to parse.
            if (json.has(pngPreUrlKey)) {
                pngPreUrl = json.getString(pngPreUrlKey);
                CommonSetting.getInstance().setPrimaryStrA(pngPreUrl, true);
            }

            if (json.has(pngResUrlKey)) {
                pngResUrl = json.getString(pngResUrlKey);
                CommonSetting.getInstance().setPrimaryStrB(pngResUrl, true);
            }

            if (json.has(pngPreUrl3Key)) {
                pngPreUrl3 = json.getString(pngPreUrl3Key);
                CommonSetting.getInstance().setPrimaryStrC(pngPreUrl3, true);
            }

            if (json.has(pngResUrl3Key)) {
                pngResUrl3 = json.getString(pngResUrl3Key);
                CommonSetting.getInstance().setPrimaryStrD(pngResUrl3, true);
            }

            if (json.has(emotionListKey)) {
                // The list arrives as JSON text and is parsed separately; empty text leaves the
                // emotions list empty.
                String tmpListStr = json.getString(emotionListKey);
                if (!TextUtils.isEmpty(tmpListStr)) {
                    JSONArray arr = new JSONArray(tmpListStr);
                    JSONObject subJson;
                    for (int i = 0; i < arr.length(); i++) {
                        // getJSONObject throws on a non-object element, which ends the loop with
                        // the emotions gathered so far.
                        subJson = arr.getJSONObject(i);
                        if (subJson != null) {
                            ShareContent emotion = new ShareContent();
                            if (subJson.has(idKey)) {
                                // The numeric id is kept as the ShareContent type and drives both
                                // URL pairs below; an entry without an id gets only its title.
                                emotion.setType(subJson.getInt(idKey));
                                if (!TextUtils.isEmpty(pngPreUrl) && !TextUtils.isEmpty(pngResUrl)) {
                                    // Example: prefix "p/", id 5 and suffix ".png" give the URL
                                    // "p/5.png". The local path is roomEmoCacheDir, plus that
                                    // URL's hashCode, plus ".png", so the suffix also supplies the
                                    // cached file's ending.
                                    String thumbPath = pngPreUrl + subJson.getInt(idKey) + pngResUrl;
                                    String resPath = AppEnvironment.roomEmoCacheDir + thumbPath.hashCode()
                                            + pngResUrl;
                                    emotion.setUrl(thumbPath);
                                    emotion.setSubtitle(resPath);
                                }
                                if (!TextUtils.isEmpty(pngPreUrl3) && !TextUtils.isEmpty(pngResUrl3)) {
                                    String thumbPath3x = pngPreUrl3 + subJson.getInt(idKey) + pngResUrl3;
                                    // The 3x cache key comes from CommonUtil and uses only the id,
                                    // unlike the hash-based path above.
                                    String resPath3x = CommonUtil.buildCacheKey(subJson.getInt(idKey), true);
                                    emotion.setImageUrl(thumbPath3x);
                                    emotion.setContent(resPath3x);
                                }
                            }
                            if (subJson.has(nameKey)) {
                                emotion.setTitle(subJson.getString(nameKey));
                            }
                            // Entries are added even when they have neither id nor name, so the
                            // list holds one item per object element read.
                            emotions.add(emotion);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
