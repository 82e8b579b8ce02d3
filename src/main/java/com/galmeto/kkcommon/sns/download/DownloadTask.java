/*
 * Describes one download (source URL, target path, optional context and callback) and relays the
 * worker's events to the callback. The internal listener forwards onStart, onFailure and
 * onSuccess, and on either end result also removes the task's destroy callback. The context
 * constructor registers that callback, so a destroyed context pulls the still-queued task out of
 * DownloadQueue.
 */
package com.galmeto.kkcommon.sns.download;

import android.content.Context;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.util.Logger;

public class DownloadTask implements ActivityContextWrapper.DestroyListener {

    public interface DownloadListener2 {
        void onStart();

        void onFailure(long what);

        void onSuccess(String downPath);
    }


    private Object tag;
    private Context context;
    /**
     * DownloadQueue calls this listener rather than the callback; it is package-visible so
     * abortIfCancelled can null it.
     */
    DownloadListener2 listener = new DownloadListener2() {

        @Override
        public void onSuccess(String downPath) {
            CloseUtil.ifNotNull(callback, cb -> cb.onSuccess(downPath));
            Logger.debug("dev", "NewDownloadTask success url=" + url);
            ActivityContextWrapper.attachInjector(context, wrapper -> wrapper.removeDestroyCallback(DownloadTask.this));
        }

        @Override
        public void onFailure(long what) {
            CloseUtil.ifNotNull(callback, cb -> cb.onFailure(what));
            Logger.debug("dev", "NewDownloadTask fail url=" + url);
            ActivityContextWrapper.attachInjector(context, wrapper -> wrapper.removeDestroyCallback(DownloadTask.this));
        }

        @Override
        public void onStart() {
            CloseUtil.ifNotNull(callback, cb -> cb.onStart());
        }
    };
    private String url = ""; // 下载地址
    private String path = ""; // 文件的截取路径
    private boolean cancelled;// 任务是否取消标识

    private DownloadTask.DownloadListener2 callback;

    /**
     * Failure codes passed to onFailure; the worker also uses -1 for errors it does not classify.
     */
    public static final int CANCEL = 80;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
        cancelled = false;
    }

    public DownloadTask(String url, String path, DownloadTask.DownloadListener2 callback) {
        this.url = url;
        this.path = path;
        cancelled = false;
        this.callback = callback;
    }

    public DownloadTask(Context context, String url, String path, DownloadTask.DownloadListener2 callback) {
        this(url, path, callback);
        this.context = context;
        // Registers this task for destroy notification on the context's wrapper; the listener
        // unregisters it when it reports success or failure.
        ActivityContextWrapper.attachInjector(this.context, wrapper -> wrapper.addDestroyCallback(this));
    }

    /**
     * is task canceled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * cancel task
     */
    public void cancel() {
        cancelled = true;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public static final int NO_SDCARD = 2;
    public static final int URL_ILLEGAL = 93;// 网址非法
    public static final int TIME_OUT = 91;// 下载失败:连接超时
    public static final int LOCAL_FILE_NO_FOUND = 3;// 下载失败,本地文件未找到

    public Object getTag() {
        return tag;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Equality uses the URL only, ignoring the path, and a cancelled task equals nothing; the
     * queue's contains and remove calls depend on this.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof DownloadTask) && (url != null)
                && (url.equals(((DownloadTask) o).getUrl())) && !cancelled;
    }

    /**
     * Runs when the registered context is destroyed and drops the task if it is still queued,
     * without calling the callback.
     */
    @Override
    public void onContextDestroy() {
        DownloadQueue.getInstance().removeTask(this);
    }
}
