/*
 * Uploads through LocalUploader's multipart path with one extra form field, accessKeyId, sent
 * after token and key in that order.
 */
package com.galmeto.kkcommon.remoteupload;

import com.galmeto.kkcommon.localupload.LocalUploader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 云存储方式(eCloudType 3)的上传：与 LocalUploader 相同的表单上传，另带访问密钥id(accessKeyId)。
 * 密钥本身不随请求发送。
 */
public class RemoteUploader extends LocalUploader {

    public interface UploadListener extends LocalUploader.UploadListener {
    }

    /**
     * An overload that takes the narrower listener type and returns RemoteUploader, so calls can
     * chain straight into the five-argument upload.
     */
    public RemoteUploader setListener(UploadListener listener) {
        super.setListener(listener);
        return this;
    }

    public void upload(String filePath, String upToken, String fileUrl, String accessKeyId, String accessKeySecret) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", upToken);
        fields.put("key", fileUrl);
        fields.put("accessKeyId", accessKeyId);
        upload(filePath, fields);
    }
}
