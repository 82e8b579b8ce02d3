/*
 * Base model for one breaking-news entry. It carries display fields, sorts against other entries
 * by type and then by order, and hands its content to a view as NewsElement lists through a
 * callback. Here getInfo and buildElements return null. Source2.Info holds the sender's id, type,
 * level, name and text, which hasContent inspects.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Paint;
import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class BreakingNewsItem implements Comparable {

    public String subtitle;
    public String title;
    public int order;
    public int type;
    public Source2 source;
    public int priority;
    public Source2.Info getInfo() {
        return null;
    }

    @Override
    public int compareTo(Object o) {
        return compareItems((BreakingNewsItem) o);
    }

    public interface ElementsCallback {
        void onElements(ArrayList<NewsElement> elements);
    }

    public ArrayList<NewsElement> buildElements(Paint basePaint, ElementsCallback then) {
        return null;
    }

    public BreakingNewsItem(int type) {

        this.type = type;
    }

    /**
     * For the same type the result is the sign of the order difference, so order 3 against 5 gives
     * -1. For different types, type 1 sorts after every other type and otherwise the lower type
     * comes first, so 2 against 3 gives -1 and 2 against 1 also gives -1.
     */
    public int compareItems(BreakingNewsItem rightItem) {
        if(this.type == rightItem.type)
            return ((this.order - rightItem.order > 0)? 1 : (this.order - rightItem.order < 0)? -1 : 0);
        else {
            return this.type == 1 ? 1 : rightItem.type == 1 ? -1 : (this.type < rightItem.type ? -1 : 1);
        }
    }

    public void clearSource() {
        source = null;
    }

    /**
     * True when the info has a positive id, and otherwise when its text is non-empty; each check
     * calls getInfo() again.
     */
    public boolean hasContent() {
        boolean hasId = getInfo().hasId();
        return hasId ? hasId : getInfo().hasText();
    }

    @FunctionalInterface
    public interface Source2 {
        void load(Info info);
        class Info {
            public int level;
            public int type;
            public long id;
            public String text;
            public String name;
            public boolean enabled = false;

            public boolean hasText() {
                return !TextUtils.isEmpty(text);
            }

            public boolean hasId() {
                return id > 0;
            }

            public Info(long id, int type, int level) {
                this.id = id;
                this.type = type;
                this.level = level;
            }

            public Info(RoomMember member, String name, String text) {
                this.text = text;
                this.name = name;
                this.id = member.getUserId();
                this.type = member.getType();
                this.level = member.getLevel();
            }

        }
    }
}
