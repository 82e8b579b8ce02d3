package com.galmeto.kkcommon.sns.download;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads files for the screens (avatars, photos, plug-in packages) through DownloadQueue and
 * broadcasts each finished download as task 202 with its ApiResponseData as the extra: result
 * code 0 on success, the DownloadTask failure code otherwise.
 */
public class ThirdPartyAuth {

    public static final int TASK_DOWNLOAD = 202;

    private static ThirdPartyAuth instance;

    private final Set<String> downloading = new HashSet<>();

    private ThirdPartyAuth() {
    }

    public static synchronized ThirdPartyAuth getInstance() {
        if (instance == null) {
            instance = new ThirdPartyAuth();
        }
        return instance;
    }

    /**
     * A file that already exists is reported as done at once. A second request for an address
     * still downloading is dropped.
     */
    public void addTask(final ApiResponseData data) {
        if (data == null || data.getUrl() == null) {
            return;
        }
        synchronized (downloading) {
            if (downloading.contains(data.getUrl())) {
                return;
            }
            downloading.add(data.getUrl());
        }
        DownloadTask task = new DownloadTask(data.getUrl(), data.getFilePath(), new DownloadTask.DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(long what) {
                finish(data, what);
            }

            @Override
            public void onSuccess(String downPath) {
                finish(data, 0L);
            }
        });
        if (DownloadQueue.getInstance().startDownload(task) == null) {
            // DownloadQueue already holds the same task; its listener reports it.
            synchronized (downloading) {
                downloading.remove(data.getUrl());
            }
        }
    }

    private void finish(ApiResponseData data, long resultCode) {
        synchronized (downloading) {
            downloading.remove(data.getUrl());
        }
        RequestDispatcher.getInstance().sendWithResultCode(TASK_DOWNLOAD, resultCode, data);
    }

    public boolean isDownloading(String url) {
        synchronized (downloading) {
            return downloading.contains(url);
        }
    }

    /**
     * Drops the waiting downloads; the one running finishes on its own.
     */
    public void release() {
        DownloadQueue.getInstance().clearTasks();
        synchronized (downloading) {
            downloading.clear();
        }
    }
}
