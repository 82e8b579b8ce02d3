/*
 * Holds one animation download request: a name, a URL and the AnimationsListDownloadInfo it
 * belongs to, plus a position and an optional ResourceDownloadManager.AnimationListener. The
 * constructor sets only the first three, so position stays 0 and listener stays null until their
 * setters are called.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;

public class AnimationDownloadTask {
    private String name;
    private String url;
    private AnimationsListDownloadInfo info;
    private int position;
    private ResourceDownloadManager.AnimationListener listener;

    public AnimationDownloadTask(String name, String url,AnimationsListDownloadInfo info) {
        this.name = name;
        this.info = info;
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public AnimationsListDownloadInfo getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public ResourceDownloadManager.AnimationListener getListener() {
        return listener;
    }

    public void setListener(ResourceDownloadManager.AnimationListener listener) {
        this.listener = listener;
    }
}
