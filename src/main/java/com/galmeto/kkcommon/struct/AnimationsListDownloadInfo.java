/*
 * Describes one downloadable animation package, with its id, url, version and download and unzip
 * state, and derives file names and a folder on disk for it. The zip and bundle names come from
 * hashCode. hashCode mixes animationId, downLoadUrl, packVersion and dtime, the same fields that
 * equals compares, so two equal infos map to the same file names.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.ResourceDownloadManager;

import java.io.File;

@Keep
public class AnimationsListDownloadInfo {
    /**
     * Values for downLoadStatus and zipStatus; both fields start at -1, which is neither value.
     */
    public static final int DOWNLOAD_UN_SUCCESS = 0;
    public static final int DOWNLOAD_SUCCESS = 1;

    public static final int ZIP_UN_SUCCESS = 0;
    public static final int ZIP_SUCCESS = 1;


    /***
     * 动画id
     */
    public int animationId;

    /***
     * 动画名字
     */
    public String animationName;

    /***
     * 是否选择
     */
    public boolean isSelected;

    /***
     * 下载地址
     */
    public String downLoadUrl;

    /***
     * 套装描述
     */
    public String desc;


    /***
     * 预览地址
     */
    public String previewUrl;

    /**
     * 平台
     */
    public int platform;
    /***
     * 下载状态
     */
    public int downLoadStatus = -1;

    /***
     * zip状态
     */
    public int zipStatus = -1;


    public int packVersion;

    public boolean isDownloading;

    public long dtime;

    public boolean isLastInfo = false;

    /**
     * The name changes whenever a hashed field changes; for example, a new packVersion gives a new
     * zip name.
     */
    public String getAnimationZipName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(hashCode()).append(".zip");
        return buffer.toString().trim();
    }

    public String getAnimationBundleName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(hashCode()).append(".bundle");
        return buffer.toString().trim();
    }

    public String getAnimationPreZipName() {
        String packageName = "";
        if (TextUtils.isEmpty(this.downLoadUrl)) {
            return packageName;
        }
        String[] temp = downLoadUrl.split("/");
        if (temp != null && temp.length > 0) {
            // Keeps the part of the last path segment before its first dot; a url ending in
            // "/pack.v2.zip" gives "pack".
            String[] name = temp[temp.length - 1].split("\\.");
            if (name != null && name.length > 0) {
                packageName = name[0];
            }
        }
        return packageName;
    }

    /***
     * 获取礼物动画路径
     */
    public String getFollowGiftPath() {

        String entityDir = ResourceDownloadManager.getInstance().getPkZipDir() + animationId + "/";

        if (!TextUtils.isEmpty(entityDir)) {
            File file = new File(entityDir);
            // Returns the first entry listed, plus a trailing slash. File.listFiles promises no
            // order, so when the folder holds several entries, which one is picked is not fixed.
            // It returns "" when the folder is missing or empty.
            if (file != null && file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
                File firstEntry = file.listFiles()[0];
                if (firstEntry != null) {
                    return entityDir + firstEntry.getName() + "/";
                }
            }
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnimationsListDownloadInfo that = (AnimationsListDownloadInfo) o;

        if (animationId != that.animationId) return false;
        if (packVersion != that.packVersion) return false;
        if (dtime != that.dtime) return false;
        return downLoadUrl != null ? downLoadUrl.equals(that.downLoadUrl) : that.downLoadUrl == null;
    }

    @Override
    public int hashCode() {
        int result = animationId;
        result = 31 * result + (downLoadUrl != null ? downLoadUrl.hashCode() : 0);
        result = 31 * result + packVersion;
        // Folds the long into an int by xoring its high and low halves before mixing it in with
        // the factor 31.
        result = 31 * result + (int) (dtime ^ (dtime >>> 32));
        return result;
    }
}
