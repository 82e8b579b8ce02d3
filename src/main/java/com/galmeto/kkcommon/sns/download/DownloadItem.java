/*
 * Holds one transfer entry: a path kept as its name, an integer code, a state from
 * UploadManager.UploadState, and an optional context, tag and extra object.
 */
package com.galmeto.kkcommon.sns.download;

import android.content.Context;

public class DownloadItem {
    private UploadManager.UploadState state;
    private String name;
    private Context context;
    private Object tag;
    private Object extra;
    private int code;

    public DownloadItem(String path, int code) {
        this.name = path;
        this.code = code;
        // Every new item starts in STAND_BY; the package-private state accessors let same-package
        // code move it on from there.
        this.state = UploadManager.UploadState.STAND_BY;
    }

    public int getCode() {
        return code;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    UploadManager.UploadState getState() {
        return state;
    }

    void setState(UploadManager.UploadState state) {
        this.state = state;
    }

    boolean isCanceled() {
        return state == UploadManager.UploadState.CANCELED;
    }

    public String getName() {
        return name;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Equal only to another DownloadItem with the same name and code; an item with a null name
     * equals nothing, itself included.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof DownloadItem) && (name != null) && name.equals(((DownloadItem) o).getName()) && code == ((DownloadItem) o).getCode();
    }

}
