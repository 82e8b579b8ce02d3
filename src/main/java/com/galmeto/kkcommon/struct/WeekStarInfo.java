/*
 * A serializable week-star entry: user and room ids with room source and stream type, nickname,
 * poster and gift-icon URLs, and a count.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class WeekStarInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public long roomId;
    public int roomSource;
    public int streamType;
    public String nickname;
    public String posterUrl;
    public String giftIconUrl;
    public long count;
}
