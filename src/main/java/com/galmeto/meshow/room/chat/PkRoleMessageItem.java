/*
 * Formats a PK prop announcement for a landlord-or-farmer match into one coloured chat line at
 * construction, with badge names marking the side the result applies to. appendRolePkInfo turns
 * the three optional badges into plain names. It then picks the acting role and the result side
 * from nowLandLord and roomItem.count, and fills the shared six-argument prop template. bindView
 * shows the builder, clear empties it, and no summary is given.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.meshow.room.R;

public class PkRoleMessageItem implements ChatItem<ChatItemViewHolder> {

    private SpannableStringBuilder content = new SpannableStringBuilder();
    private Context appContext;

    public PkRoleMessageItem(Context appContext, long userId, String nickName, RoomItem roomItem, long myUserId, boolean isLandlord, Badge leftBadge, Badge rightBadge, Badge myBadge) {
        this.appContext = appContext.getApplicationContext();
        appendRolePkInfo(userId, nickName, roomItem, myUserId, isLandlord, leftBadge, rightBadge, myBadge);
    }

    public void appendRolePkInfo(long userId, String nickName, RoomItem roomItem, long myUserId,
                                 boolean nowLandLord, Badge leftBadge, Badge rightBadge, Badge myBadge) {
        if (roomItem != null && roomItem.giftName != null && nickName != null) {
            // A null badge, or one with an empty name, contributes an empty string, so the
            // concatenations below never add "null".
            String leftBadgeStr = "";
            if (leftBadge != null && !TextUtils.isEmpty(leftBadge.getName())) {
                leftBadgeStr = leftBadge.getName();
            }

            String rightBadgeStr = "";
            if (rightBadge != null && !TextUtils.isEmpty(rightBadge.getName())) {
                rightBadgeStr = rightBadge.getName();
            }

            String myBadgeStr = "";
            if (myBadge != null && !TextUtils.isEmpty(myBadge.getName())) {
                myBadgeStr = myBadge.getName();
            }

            String role;
            String result;
            if (nowLandLord) {
                role = appContext.getString(R.string.kk_pk_landlord_path);
                // A count of 1 keeps the result on the actor's own side, and any other count names
                // the opposite side.
                if (roomItem.count == 1) {
                    result = appContext.getString(R.string.kk_pk_landlord_path);
                    result += leftBadgeStr;
                } else {
                    result = appContext.getString(R.string.kk_pk_farmer_path);
                    // Both farmer badges are joined by a comma even when empty, so right "A" with
                    // no own badge gives the farmer label followed by "A,".
                    result += rightBadgeStr + "," + myBadgeStr;
                }
            } else {
                role = appContext.getString(R.string.kk_pk_farmer_path);
                if (roomItem.count == 1) {
                    result = appContext.getString(R.string.kk_pk_farmer_path);
                    // Only the badge whose userId equals myUserId is added, checking the right
                    // badge first. If neither matches, the farmer label stands alone.
                    if (rightBadge != null && rightBadge.userId == myUserId) {
                        result += rightBadgeStr;
                    } else if (myBadge != null && myBadge.userId == myUserId) {
                        result += myBadgeStr;
                    }
                } else {
                    result = appContext.getString(R.string.kk_pk_landlord_path);
                    result += leftBadgeStr;
                }
            }
            // A count of 1 picks the gain wording and other counts the benefit wording. sortOrder
            // becomes a percent, and expireTime is cut to whole seconds by integer division, so
            // 9999 gives "9".
            String thirdHint = roomItem.count == 1 ? appContext.getString(R.string.kk_pk_gain, String.valueOf(roomItem.sortOrder) + "%") : appContext.getString(R.string.kk_pk_benefit, String.valueOf(roomItem.sortOrder) + "%");
            String prop = appContext.getString(R.string.kk_pk_prop_msg, role, nickName, roomItem.giftName, String.valueOf(roomItem.expireTime / 1000L), result, thirdHint);
            content.append(prop);
            // The span is exclusive at both ends, so anything appended later stays uncoloured.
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
