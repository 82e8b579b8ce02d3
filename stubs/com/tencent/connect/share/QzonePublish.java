package com.tencent.connect.share;

/**
 * Stand-in for QQ connect's publish-to-Qzone keys (QzonePublish): the names of the publish
 * bundle's entries.
 */
public final class QzonePublish {

    public static final String PUBLISH_TO_QZONE_KEY_TYPE = "req_type";
    public static final int PUBLISH_TO_QZONE_TYPE_PUBLISHMOOD = 3;
    public static final String PUBLISH_TO_QZONE_SUMMARY = "summary";
    public static final String PUBLISH_TO_QZONE_IMAGE_URL = "imageUrl";

    private QzonePublish() {
    }
}
