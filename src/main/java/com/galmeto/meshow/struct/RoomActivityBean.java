/*
 * Room activity data: a status code and two strings, url and param.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

/**
 * 直播间-顶部活动
 */
@Keep
public class RoomActivityBean {
    public int status;
    public String url;
    public String param;
    /**
     * Any status of 0 or more counts as active; only a negative status means none. Status 1 is
     * both active and changed.
     */
    public boolean isActivity() {
        return status >= 0;
    }

    public boolean isChange() {
        return status == 1;
    }
}
