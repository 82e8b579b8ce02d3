package com.galmeto.kkcommon.sns.download;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;

/**
 * Fetches an APNG file into the apng cache folder and hands back its local path. A failed
 * download is tried again until attempts runs out.
 */
public class ApngLoader {

    public interface ApngCallback {
        void onLoaded(String path);

        void onFailed();
    }

    public void load(final String url, final int attempts, final ApngCallback callback) {
        if (TextUtils.isEmpty(url) || attempts <= 0) {
            callback.onFailed();
            return;
        }
        final String path = AppEnvironment.apngCacheDir + url.hashCode();
        DownloadTask task = new DownloadTask(url, path, new DownloadTask.DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(long what) {
                load(url, attempts - 1, callback);
            }

            @Override
            public void onSuccess(String downPath) {
                callback.onLoaded(downPath);
            }
        });
        if (DownloadQueue.getInstance().startDownload(task) == null) {
            // The same address is already queued by another caller.
            callback.onFailed();
        }
    }

    /**
     * Drops the waiting download of this address; a download already running goes on.
     */
    public void cancel(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadQueue.getInstance().cancelDownload(url);
        }
    }
}
