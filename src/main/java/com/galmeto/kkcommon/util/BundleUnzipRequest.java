package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.ResourcePackage;

/**
 * One bundle to unzip: the directory holding its zip, the directory to extract into and the
 * listener told of the outcome.
 */
public class BundleUnzipRequest {
    private final String dir;
    private final String targetDir;
    private final ResourcePackage bundle;
    private ResourceDownloadManager.BundleListener listener;

    public BundleUnzipRequest(String dir, String targetDir, ResourcePackage bundle) {
        this.dir = dir;
        this.targetDir = targetDir;
        this.bundle = bundle;
    }

    public String getDir() {
        return dir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public ResourcePackage getBundle() {
        return bundle;
    }

    public ResourceDownloadManager.BundleListener getListener() {
        return listener;
    }

    public void setListener(ResourceDownloadManager.BundleListener listener) {
        this.listener = listener;
    }
}
