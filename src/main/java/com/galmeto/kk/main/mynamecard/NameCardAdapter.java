/*
 * Keeps a list of UserDetail records for a RecyclerView and edits them in place as result events
 * arrive; creating views and counting items is left to subclasses. Each update method walks the
 * items list, skips null entries and picks an item by comparing its roomId with the event's
 * timestamp, or with the record's roomId when removing. The comment methods then find a RecordInfo
 * in that item's tags by userId. onBindViewHolder only passes the bound position to the
 * BindListener. None of these methods notify the adapter, so the caller has to redraw the views
 * itself.
 */
package com.galmeto.kk.main.mynamecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.galmeto.kk.dynamic.DynamicItem;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.TaggedItem;
import com.galmeto.kkcommon.struct.UserDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NameCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected Context context;
    protected ArrayList<UserDetail> items;
    protected DynamicItem placeholder = new DynamicItem() { };
    /**
     * Receives each adapter position as it is bound; PlayBackActivity uses it to decide when to
     * request the next page.
     */
    public interface BindListener{
        void onBind(int position);
    }

    protected BindListener listener;

    public NameCardAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setListener(BindListener listener) {
        this.listener = listener;
    }

    /**
     * Switches each non-null item from richLevel 0 to 1. Any other level, such as 2, is left as it
     * is, so only the 0/1 pair is toggled.
     */
    public void enableAll() {
        if (items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.richLevel == 0) {
                        item.richLevel = 1;
                    }
                }
            }
        }
    }

    /**
     * The reverse of enableAll: only items at richLevel 1 drop to 0.
     */
    public void disableAll() {
        if (items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.richLevel == 1) {
                        item.richLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Copies rank and gender from taggedItem.tag into the existing tag with the same userId,
     * inside the first item whose roomId equals the timestamp. It returns after that first item
     * whether or not a tag matched, so later items with the same roomId are never reached.
     */
    public void updateComment(TaggedItem taggedItem) {
        if (taggedItem != null && taggedItem.tag != null && items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.roomId == taggedItem.timestamp) {
                        List<RecordInfo> tags = item.tags;
                        // item.tags must be non-null here, or this loop throws.
                        for (RecordInfo tdspmInfo : tags) {
                            if (taggedItem.tag.userId == tdspmInfo.userId) {
                                tdspmInfo.rank = taggedItem.tag.rank;
                                tdspmInfo.gender = taggedItem.tag.gender;
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Puts the event's tag at index 0 of the matching item's tags and raises status by one. If a
     * tag with that userId already exists, that record is taken out of its place and used in place
     * of the event's tag. Example: for tags [A, B, C], an event for C gives [C, A, B]; an event
     * for a new D gives [D, A, B, C]. Status rises by one in both cases.
     */
    public void moveCommentToTop(TaggedItem taggedItem) {
        if (taggedItem != null && taggedItem.tag != null && items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.roomId == taggedItem.timestamp) {
                        List<RecordInfo> tags = item.tags;
                        for (RecordInfo tdspmInfo : tags) {
                            if (taggedItem.tag.userId == tdspmInfo.userId) {
                                taggedItem.tag = tdspmInfo;
                                tags.remove(tdspmInfo);
                                // Leaving the loop right after remove stops the for-each from
                                // stepping over a list that was just changed.
                                break;
                            }
                        }
                        item.status++;
                        tags.add(0, taggedItem.tag);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first tag with the record's userId from the item with the same roomId and lowers
     * that item's status by one. If no tag matches, status is unchanged.
     */
    public void removeComment(RecordInfo tdspmInfo) {
        if (tdspmInfo != null && items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.roomId == tdspmInfo.roomId) {
                        List<RecordInfo> tags = item.tags;
                        Iterator<RecordInfo> iterator = tags.iterator();
                        while(iterator.hasNext()) {
                            RecordInfo tag = iterator.next();
                            if (tdspmInfo.userId == tag.userId) {
                                tags.remove(tag);
                                item.status--;
                                // The list was changed through tags.remove rather than through the
                                // iterator, so the loop has to end before any further next().
                                break;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    public void refresh() {}

    /**
     * Unlike the other update methods, this does not stop at the first match: every item with this
     * roomId is updated. Example: verified false and seatNo 4, with checked true, become verified
     * true and seatNo 5. The same event again is skipped by the continue, so a repeated event does
     * not count twice.
     */
    public void updateLikeState(TaggedItem taggedItem) {
        if (taggedItem != null && items != null && items.size() > 0) {
            for (UserDetail item : items) {
                if (item != null) {
                    if (item.roomId == taggedItem.timestamp) {
                        if (item.verified == taggedItem.checked) {
                            continue;
                        } else {
                            item.verified = taggedItem.checked;
                        }
                        if (taggedItem.checked) {
                            item.seatNo ++;
                        } else {
                            item.seatNo--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills no view data itself; it only reports the position to the listener when one is set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        if (listener != null) {
            listener.onBind(position);
        }
    }
}
