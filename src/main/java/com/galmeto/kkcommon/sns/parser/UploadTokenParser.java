/*
 * Extracts upload credentials and target details from the config object of a token response and
 * exposes each through a getter. TagCode is read from the top-level object, and only a value of 0
 * switches json to config and reads the fields.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class UploadTokenParser extends ResponseParser {

    private String upToken;
    private String fileUrl;
    private String signature;
    private String policy;
    private String bucket;
    private String thumbUrl;
    private String domain;
    private String accessKeySecret;
    private String accessKeyId;
    private int resUpload;
    private int eCloudType;
    /**
     * This is a second parse of the same text, kept because json is replaced by config, so
     * getRawJson() returns the full top-level response.
     */
    private JSONObject rawJson;

    public String getSignature(){
        return signature;
    }

    public String getPolicy(){
        return policy;
    }

    public String getBucket(){
        return bucket;
    }
    public String getThumbUrl(){
        return thumbUrl;
    }
    public String getDomain(){
        return domain;
    }
    public int getECloudType(){
        return eCloudType;
    }
    public String getAccessKeySecret(){
        return accessKeySecret;
    }
    public String getAccessKeyId(){
        return accessKeyId;
    }
    public int getResUpload(){
        return resUpload;
    }
    public String getUpToken(){
        return upToken;
    }
    public String getFileUrl(){
        return fileUrl;
    }
    public JSONObject getRawJson(){return rawJson;}

    @Override
    public long parse(String jsonStr) {
        long filterCode = -1;
        // 响应中含有上传凭证，不写入日志
        Logger.info("UploadTokenParser", "UploadTokenParser parse");
        try {
            json = new JSONObject(jsonStr);
            rawJson = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String strCode = json.getString("TagCode");
                if (strCode != null) {
                    // Integer.parseInt is used, so a code outside the int range throws and -1 is
                    // returned.
                    filterCode = Integer.parseInt(strCode);
                }
                switch ((int) filterCode) {
                    case 0:
                        // From here on, getString and getInt read from config, not the top-level
                        // response.
                        json = json.getJSONObject("config");
                        upToken = getString("upToken");
                        fileUrl = getString("fileUrl");
                        signature = getString("signature");
                        policy = getString("policy");
                        bucket = getString("bucket");
                        thumbUrl = getString("thumbUrl");
                        domain = getString("domain");
                        eCloudType = getInt("eCloudType");
                        resUpload = getInt("resUpload");
                        // The response key is spelled accessKeyID.
                        accessKeyId = getString("accessKeyID");
                        accessKeySecret = getString("accessKeySecret");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Fields assigned before a failure keep their values.
            e.printStackTrace();
        }

        return filterCode;
    }
}
