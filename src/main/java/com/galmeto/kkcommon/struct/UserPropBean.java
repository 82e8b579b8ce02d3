/*
 * Holds a user's prop and is serializable, with private fields behind getters and setters. Image
 * urls are stored as given and resolved only when read: getLargeUrl and getSmallUrl pass them
 * through _url, which adds mPrePath in front. Because of this, setPrePath may be called before or
 * after the url setters and reads still get the prefix.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

/**
 *  用户道具
 */
@Keep
public class UserPropBean implements Serializable {

    private static final long serialVersionUID = 4793381111548731167L;

    private int type;

    private int level;

    private int isLight;

    private int validType;

    private long leftTime;

    private String name;

    private String desc;

    private String appLargeUrl;

    private String smallUrl;
    /**
     * 图片路径前缀
     */
    private String mPrePath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIsLight() {
        return isLight;
    }

    public void setIsLight(int isLight) {
        this.isLight = isLight;
    }

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLargeUrl() {
        // setLargeUrl stores into appLargeUrl, which is read back here.
        return _url(appLargeUrl);
    }

    public void setLargeUrl(String appLargeUrl) {
        this.appLargeUrl = appLargeUrl;
    }

    public String getSmallUrl() {
        return _url(smallUrl);
    }

    private String _url(String url) {
        // The prefix is added only when the url is non-empty, does not start with http, and a
        // prefix is set; prefix "p/" with "a.png" gives "p/a.png". A url that starts with http or
        // https comes back unchanged, and a null url comes back null.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !TextUtils.isEmpty(mPrePath)) {
            return mPrePath + url;
        }
        return url;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    /**
     * A null or empty prefix turns off prefixing in _url.
     */
    public void setPrePath(String prePath) {
        mPrePath = prePath;
    }
}
