/*
 * Holds one photo's URLs, id and caption, with a copy constructor and an equality test on URL and
 * id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String thumbUrl;
    public String photoUrl;
    public int photoId;
    public String caption;

    public PhotoInfo() {
    }

    /**
     * Copies thumbUrl, photoUrl and photoId but not caption. A null argument leaves every field at
     * its default.
     */
    public PhotoInfo(PhotoInfo pInfo) {
        if (null != pInfo) {
            this.thumbUrl = pInfo.thumbUrl;
            this.photoUrl = pInfo.photoUrl;
            this.photoId = pInfo.photoId;
        }
    }

    public String toString() {
        return "[thumbUrl=" + thumbUrl + ",photoUrl=" + photoUrl + ",photoId=" + photoId + "]";
    }

    public boolean equals(Object o) {
        // Uses instanceof, so subclasses can match. Equality needs the other photoUrl to be
        // non-null and equal to this one, and both photoIds to be equal.
        if (o instanceof PhotoInfo) {
            PhotoInfo pi = (PhotoInfo) o;
            return null != pi.photoUrl && pi.photoUrl.equals(photoUrl) && pi.photoId == photoId;
        }

        return false;
    }
}
