package com.galmeto.meshow.room.chat;

/**
 * One post of the room's notice board: its text, kind, colour and the link it opens on a phone.
 */
public class PostContent {
    private String content;
    private int type;
    private String color;
    private String mobileUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}
