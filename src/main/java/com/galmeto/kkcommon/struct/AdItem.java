package com.galmeto.kkcommon.struct;

/**
 * Inherits AdInfo equality; label, checked and count take no part in it.
 */
public class AdItem extends AdInfo {
    public String label;
    public boolean checked = false;
    public int count;

    // An actor's video or image as ActorDetailParser fills it; isVideo tells the two apart.
    public boolean isVideo;
    public String videoUrl;
    public int videoDuration;
    public int videoFrom;
    public String imageUrl400;
    public String imageUrl640;
    public String imageUrl720;
    public String imageUrl1280;
    public int checkState;
}
