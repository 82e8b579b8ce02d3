/*
 * Holds a content node with children, banners, topics and an owner. isUnset is true only when
 * state equals -1. A freshly built object has state 0, so it is not unset until that value is
 * assigned.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

public class ContentInfo implements Serializable {
    private static final long serialVersionUID = 7139361964454707636L;
    
    public static final int STATE_UNSET = -1;

    public int state;
    public String tag;
    public long id;
    public String title;
    public String desc;
    public List<AdItem> children;

    public List<AdItem> banners;
    public List<Topic> topics;
    public Level owner;

    public long parentId;
    public int level;
    public int count;
    public int sortOrder;
    public String coverUrl;

    public boolean isUnset() {
        return state == STATE_UNSET;
    }
}
