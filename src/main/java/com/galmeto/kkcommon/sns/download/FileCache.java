package com.galmeto.kkcommon.sns.download;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;

import java.io.File;

/**
 * Files downloaded for an address are kept in the video cache folder under the address's hash.
 */
public class FileCache {

    /**
     * The cached file's path, or null when the address has no file in the cache yet.
     */
    public String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(AppEnvironment.videoCacheDir + url.hashCode());
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
