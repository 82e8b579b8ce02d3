/*
 * Holds one resource download request: a name, a URL, the ResourceBase it describes and its
 * position, all fixed at construction. It also holds an optional
 * ResourceDownloadManager.ItemListener, which stays null until setListener is called; unlike
 * AnimationDownloadTask, position has no setter.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.ResourceBase;

public class DownloadTask {
    private String name;
    private String url;
    private ResourceBase info;
    private int position;
    private ResourceDownloadManager.ItemListener listener;

    public DownloadTask(String name, String url, ResourceBase info, int position) {
        this.name = name;
        this.url = url;
        this.info = info;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ResourceBase getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public ResourceDownloadManager.ItemListener getListener() {
        return listener;
    }

    public void setListener(ResourceDownloadManager.ItemListener listener) {
        this.listener = listener;
    }
}
