// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

/**
 * One stored size of a sent image.
 */
public class TIMImage {
    private final TIMImageType type;
    private final String url;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String url, long width, long height) {
        this.type = type;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
