package com.galmeto.kkcommon.util;

/**
 * Where the current room was entered from: the enter-from key (see
 * {@link CommonUtil#buildChannelUrl(String, String)}) and the id of the message that led there
 * (-1 for none). The room sets both on entry; the enter-room message and room switches read them.
 */
public class EnterFromManager {
    private static final EnterFromManager instance = new EnterFromManager();

    private volatile String enterFrom = "";
    private volatile int from = -1;

    public static EnterFromManager getInstance() {
        return instance;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom != null ? enterFrom : "";
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
