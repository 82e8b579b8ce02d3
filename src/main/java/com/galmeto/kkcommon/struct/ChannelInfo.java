/*
 * Holds one channel or live-room entry, and is also reused as a banner record whose values sit in
 * differently named fields. The share and banner getters read those reused fields. equals and
 * hashCode cover every instance field, including the tags array by content, so two separately
 * parsed copies of the same entry compare equal.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.Arrays;

public class ChannelInfo implements Serializable {

    public int type;
    public String name;
    public String coverUrl;
    public String description;
    public String host;
    public String language;
    public String region;
    public String tag;
    public long createTime;
    public boolean isLive;
    public String roomTitle;
    public String thumbnail;
    public String notice;
    public String[] tags;
    public int status;

    /**
     * Only status values 1 and 2 count as active; the default 0 and any other value are inactive.
     */
    public boolean isActive() {
        return this.status == 1 || this.status == 2;
    }

    // A banner as BannerListParser fills it: bannerId in type, androidBannerPath in name (and tag,
    // region), linkPath in coverUrl (and language), bannerTitle in description (and host).

    public String getImageUrl() {
        return name;
    }

    public String getLinkUrl() {
        return coverUrl;
    }

    public int getActivityId() {
        return type;
    }

    public String getShareContent() {
        return description;
    }

    /**
     * Returns region, which the banner note above says is filled with the same path as name.
     */
    public String getShareImageUrl() {
        return region;
    }

    /**
     * Returns language, which the banner note says carries the same link as coverUrl.
     */
    public String getShareUrl() {
        return language;
    }

    /**
     * Compares the primitives first, then each string null-safely. A null field equals only a null
     * field on the other side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChannelInfo that = (ChannelInfo) o;

        if (type != that.type)
            return false;
        if (createTime != that.createTime)
            return false;
        if (isLive != that.isLive)
            return false;
        if (status != that.status)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (coverUrl != null ? !coverUrl.equals(that.coverUrl) : that.coverUrl != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (host != null ? !host.equals(that.host) : that.host != null)
            return false;
        if (language != null ? !language.equals(that.language) : that.language != null)
            return false;
        if (region != null ? !region.equals(that.region) : that.region != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        if (roomTitle != null ? !roomTitle.equals(that.roomTitle) : that.roomTitle != null)
            return false;
        if (thumbnail != null ? !thumbnail.equals(that.thumbnail) : that.thumbnail != null)
            return false;
        if (notice != null ? !notice.equals(that.notice) : that.notice != null)
            return false;
        // Arrays.equals compares the tags element by element, so two distinct arrays holding the
        // same strings match, and two null arrays match.
        return Arrays.equals(tags, that.tags);

    }

    /**
     * Folds the same fields that equals compares into one int, with 31 as the multiplier and null
     * counting as 0.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves. For example,
        // 0x0000000100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        result = 31 * result + (isLive ? 1 : 0);
        result = 31 * result + (roomTitle != null ? roomTitle.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (notice != null ? notice.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(tags);
        result = 31 * result + status;
        return result;
    }
}
