/*
 * Formats a PK prop announcement for the compere view into one coloured chat line when the item is
 * created, then hands that text to a view holder on bind. The constructor's landlord flag arrives
 * in appendPkInfo as logoutStatus. isFirst chooses between two message templates, and first only
 * matters in the compere template. The text lives in one builder that bindView shows and clear
 * empties, and no summary is offered.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.meshow.room.R;

public class PkCompereMessageItem implements ChatItem<ChatItemViewHolder> {

    private SpannableStringBuilder content = new SpannableStringBuilder();
    private Context appContext;

    public PkCompereMessageItem(Context appContext, long userId, String nickName, RoomItem roomItem, boolean landlord, boolean isFirst, boolean first) {
        this.appContext = appContext.getApplicationContext();
        appendPkInfo(userId, nickName, roomItem, landlord, isFirst, first);
    }

    public void appendPkInfo(long userId, String nickName, RoomItem roomItem, boolean logoutStatus, boolean isFirst, boolean first) {
        // If roomItem, its giftName or nickName is null, all formatting is skipped and the item
        // binds as empty text.
        if (roomItem != null && roomItem.giftName != null && nickName != null) {
            String prop;
            if (isFirst) {
                String firstHint = first ? appContext.getString(R.string.kk_pk_red_side) : appContext.getString(R.string.kk_pk_blue_side);
                // A count of 1 selects the gain wording and any other count the benefit wording.
                // sortOrder becomes a percent, so 20 gives "20%".
                String second = roomItem.count == 1 ? appContext.getString(R.string.kk_pk_gain, String.valueOf(roomItem.sortOrder) + "%") : appContext.getString(R.string.kk_pk_benefit, String.valueOf(roomItem.sortOrder) + "%");
                // expireTime is divided by 1000 with integer division, so 15500 gives "15".
                prop = appContext.getString(R.string.kk_pk_prop_compere_msg, nickName, roomItem.giftName, String.valueOf(roomItem.expireTime / 1000L), firstHint, second);
                content.append(prop);
            } else {
                String firstHint = logoutStatus ? appContext.getString(R.string.kk_pk_our_side) : appContext.getString(R.string.kk_pk_other_side);
                String secondHint;
                // For count 4 or 1 the second side matches firstHint, and for every other count it
                // is the opposite side. For example, logoutStatus true with count 2 gives our side
                // and then other side.
                if (logoutStatus) {
                    if (roomItem.count == 4) {
                        secondHint = appContext.getString(R.string.kk_pk_our_side);
                    } else if (roomItem.count == 1) {
                        secondHint = appContext.getString(R.string.kk_pk_our_side);
                    } else {
                        secondHint = appContext.getString(R.string.kk_pk_other_side);
                    }
                } else {
                    if (roomItem.count == 4) {
                        secondHint = appContext.getString(R.string.kk_pk_other_side);
                    } else if (roomItem.count == 1) {
                        secondHint = appContext.getString(R.string.kk_pk_other_side);
                    } else {
                        secondHint = appContext.getString(R.string.kk_pk_our_side);
                    }
                }
                // A count of 4 replaces the percent wording with the hide string.
                String thirdHint = roomItem.count == 4 ? appContext.getString(R.string.kk_hide) : roomItem.count == 1 ? appContext.getString(R.string.kk_pk_gain, String.valueOf(roomItem.sortOrder) + "%") : appContext.getString(R.string.kk_pk_benefit, String.valueOf(roomItem.sortOrder) + "%");
                prop = appContext.getString(R.string.kk_pk_prop_msg, firstHint, nickName, roomItem.giftName, String.valueOf(roomItem.expireTime / 1000L), secondHint, thirdHint);
                content.append(prop);
            }
            // The span is exclusive at both ends, so text appended by a later call falls outside
            // it, and a second call adds another span across the whole builder.
            content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void bindView(ChatItemViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.content.setClickable(false);
            viewHolder.content.setText(content);
        }
    }

    @Override
    public void clear() {
        content.clear();
    }

    @Override
    public String getSummary() {
        return null;
    }
}
