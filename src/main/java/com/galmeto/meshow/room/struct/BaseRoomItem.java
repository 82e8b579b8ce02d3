/*
 * Abstract base for room list items. The constructor fixes an id, timestamp, label and level,
 * which subclasses and callers read through the getters. Each subclass supplies its own title,
 * subtitle and icon text.
 */
package com.galmeto.meshow.room.struct;

public abstract class BaseRoomItem {

    protected long itemId;
    protected long timestamp;
    protected String label;
    protected int level;

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getIcon();

    public BaseRoomItem(long id, long timestamp, String label, int level) {
        this.itemId = id;
        this.timestamp = timestamp;
        this.label = label;
        this.level = level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public long getItemId() {
        return itemId;
    }
}
