/*
 * Receives progress, success and failure of an upload, each with a JSON payload that may be null.
 */
package com.galmeto.upload;

import org.json.JSONObject;

public interface UploadCallback {


    void onProgress(int currentBytes, int totalBytes, JSONObject json);


    void onSuccess(JSONObject json);


    void onFailure(Throwable t, JSONObject json);
}
