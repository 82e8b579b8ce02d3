/*
 * Parses an image upload response, keyed by rc rather than TagCode, into a PhotoInfo holding the
 * file id, the file URL and one thumbnail URL. The thumbnail key depends on the upload type passed
 * to the constructor. reset() clears the parsed state so the same instance can parse another
 * response with that type.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析上传图片接口返回的数据的解析类
 */
public class UploadParser extends ResponseParser {

    private final String TAG = "UploadParser";
    // 解析结果
    private PhotoInfo uploadResult;
    private int uploadType;

    public UploadParser(int type){
        this.uploadType = type;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.info(TAG, "jsonStr->" + jsonStr);
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            tagCode = getLong("rc");
            if (tagCode == 0) {
                String strBody = getString("body");
                if (strBody != null) {
                    JSONObject body = new JSONObject(strBody);
                    uploadResult = new PhotoInfo();
                    if (body.has("fileId")) {
                        uploadResult.photoId = body.getInt("fileId");
                    } else {
                        Logger.error(TAG, "no key fileId");
                    }
                    if (body.has("fileUrl")) {
                        uploadResult.photoUrl = body.getString("fileUrl");
                    } else {
                        Logger.error(TAG, "no key fileUrl");
                    }
                    if (body.has("thumbUrl")) {
                        String thumbStr = body.getString("thumbUrl");
                        if (thumbStr != null) {
                            JSONArray thumb = new JSONArray(thumbStr);
                            int size = thumb.length();
                            String key;
                            // 按上传类型选择缩略图的 key
                            switch (uploadType){
                                case 0:
                                    key = "kktvPortraitMobile";
                                    break;
                                case 2:
                                    key = "kktvPhotoMobile";
                                    break;
                                // Any other type, for example 1, uses the portrait key, as type 0
                                // does.
                                default:
                                    key = "kktvPortraitMobile";
                                    break;
                            }
                            // Every array entry is checked, so when several contain the key the
                            // last one wins; an entry that is not a JSONObject makes the cast
                            // throw.
                            for (int i = 0; i < size; ++i) {
                                JSONObject tb = (JSONObject) thumb.get(i);
                                if (tb.has(key)) {
                                    uploadResult.thumbUrl = tb.getString(key);
                                }
                            }
                        } else {
                            Logger.error(TAG, "has key thumbUrl but value == null");
                        }
                    } else {
                        Logger.error(TAG, "no key thumbUrl");
                    }
                    // When fileUrl was missing, optString sets photoUrl to an empty string, so
                    // photoUrl is never null once this line runs.
                    if(uploadResult.photoUrl == null){
                        uploadResult.photoUrl = body.optString("fileUrl");
                    }
                } else {
                    Logger.error(TAG, "rc == 0 but no body??");
                }
            }
        } catch (Exception e) {
            // The exception is only printed and parse returns whatever rc was read, so
            // uploadResult may be null or partly filled.
            e.printStackTrace();
        }
        return tagCode;
    }

    public PhotoInfo getUploadResult() {
        return uploadResult;
    }

    /**
     * uploadType is kept, so a reset instance parses the next response with the same thumbnail
     * key.
     */
    public void reset(){
        json = null;
        uploadResult = null;
    }
}
