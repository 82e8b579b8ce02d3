/*
 * Shows the two sides of a PK contest in a bottom popup. Each side is a Side object that holds its
 * player, its views and its fan list. The setters store the title and the two players, and
 * initView must run once before updateRank, which binds each stored player to its side and does
 * nothing until then. Taps go out through PkViewCallback: a name goes to onUserClick and a follow
 * button to onRefreshUser, both with that side's player id. onFollowChanged then hides or shows
 * the matching follow button, and a tap outside the two sides dismisses the popup.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.UserItem;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;

/**
 * Contribution ranks of the two sides of a PK: each side's player with their score and follow
 * button, and below them the fans who gave to that side, most recent giver last. A tap on a
 * player's name goes to the PK listener as a name click, the follow button as a follow click.
 */
public class PkRankPopWindow extends BasePopWindow {

    private final Context context;
    private final long roomId;
    private final RoomCallbacks.PkViewCallback callbacks;
    /**
     * Stored so that initView can set the title when setPortraitPrefix ran before the views were
     * looked up.
     */
    private String portraitPrefix;
    private Badge leftPlayer;
    private Badge rightPlayer;
    /**
     * Set by initView. It gates the view access in setPortraitPrefix and updateRank, because the
     * Side views are null before init.
     */
    private boolean viewReady;
    private final Side leftSide = new Side();
    private final Side rightSide = new Side();

    public PkRankPopWindow(Context context, long roomId, RoomCallbacks.PkViewCallback callbacks) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_pop, null));
        this.context = context;
        this.roomId = roomId;
        this.callbacks = callbacks;
    }

    /**
     * The PK's title, shown above the two sides.
     */
    public void setPortraitPrefix(String title) {
        this.portraitPrefix = title;
        // Before initView the title is only stored.
        if (viewReady) {
            ((TextView) getContentView().findViewById(R.id.pk_rank_title)).setText(title);
        }
    }

    public void setLeftPlayer(Badge player) {
        leftPlayer = player;
    }

    public void setRightPlayer(Badge player) {
        rightPlayer = player;
    }

    public long getRoomId() {
        return roomId;
    }

    /**
     * Looks the views up once; later calls do nothing.
     */
    public void initView() {
        if (viewReady) {
            return;
        }
        View contentView = getContentView();
        // Clicks on the content outside the two sides dismiss the popup; each side root consumes
        // its own clicks in Side.init.
        contentView.setOnClickListener(v -> dismiss());
        ((TextView) contentView.findViewById(R.id.pk_rank_title)).setText(portraitPrefix);
        leftSide.init(contentView.findViewById(R.id.pk_rank_left));
        rightSide.init(contentView.findViewById(R.id.pk_rank_right));
        // Set last, after both sides hold their views.
        viewReady = true;
    }

    public void updateRank() {
        // Players set before initView are kept and bound on the first call after it.
        if (!viewReady) {
            return;
        }
        leftSide.bind(leftPlayer);
        rightSide.bind(rightPlayer);
    }

    /**
     * Names and follow states again, for example after the room's data was refreshed.
     */
    public void updateUserInfo() {
        updateRank();
    }

    public void onFollowChanged(boolean followed, long userId) {
        // Each side is checked against userId on its own. A follow hides that side's button and an
        // unfollow shows it again.
        if (leftPlayer != null && leftPlayer.userId == userId) {
            leftSide.showFollow(!followed);
        }
        if (rightPlayer != null && rightPlayer.userId == userId) {
            rightSide.showFollow(!followed);
        }
    }

    public void show(View parent) {
        if (!isShowing()) {
            // The guard keeps a second call from showing the window again while it is already up.
            showAtBottom(parent);
        }
    }

    /**
     * One side of the contest. init must run before bind, which reaches the views without a null
     * check.
     */
    private class Side {
        private TextView nameText;
        private TextView scoreText;
        private TextView followButton;
        /**
         * This is the same list object the adapter reads, so bind changes it in place and then
         * notifies the adapter.
         */
        private final ArrayList<UserItem> fans = new ArrayList<>();
        private final FansAdapter adapter = new FansAdapter(fans);
        private Badge player;

        void init(View root) {
            // The empty listener consumes the click, so taps inside a side never reach the content
            // view's dismiss.
            root.setOnClickListener(v -> {
            });
            nameText = (TextView) root.findViewById(R.id.pk_rank_name);
            scoreText = (TextView) root.findViewById(R.id.pk_rank_score);
            followButton = (TextView) root.findViewById(R.id.pk_rank_follow);
            ((ListView) root.findViewById(R.id.pk_rank_fans)).setAdapter(adapter);
            nameText.setOnClickListener(v -> {
                if (player != null && callbacks != null) {
                    callbacks.onUserClick(player.userId);
                }
            });
            followButton.setOnClickListener(v -> {
                if (player != null && callbacks != null) {
                    callbacks.onRefreshUser(player.userId);
                }
            });
        }

        void bind(Badge player) {
            this.player = player;
            // Old fans are dropped even when the new player is null, so an empty side shows no
            // list.
            fans.clear();
            if (player == null) {
                nameText.setText("");
                scoreText.setText("");
                followButton.setVisibility(View.GONE);
            } else {
                nameText.setText(player.nickname);
                scoreText.setText(String.valueOf(player.score));
                // The follow button is hidden on the current user's own entry and on a player who
                // is already followed.
                showFollow(player.userId != AppSettings.getInstance().getCurrentUserId()
                        && !AppSettings.getInstance().isFollowed(player.userId));
                if (player.fans != null) {
                    fans.addAll(player.fans);
                }
            }
            // Needed after every rebind, because the adapter's list was changed in place.
            adapter.notifyDataSetChanged();
        }

        void showFollow(boolean visible) {
            // followButton is null before init, so a call that comes earlier does nothing.
            if (followButton != null) {
                followButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class FansAdapter extends BaseAdapter {
        private final ArrayList<UserItem> fans;

        FansAdapter(ArrayList<UserItem> fans) {
            this.fans = fans;
        }

        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public UserItem getItem(int position) {
            return fans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the fan's user id, not the row position.
            return fans.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only for new rows; a recycled row keeps its views and gets new text
                // below.
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_gift_rank_pop_item, parent, false);
            }
            // The rank shown is the position plus one, so the first fan reads 1. The name falls
            // back to the fan's id when empty and is followed by two spaces and the count. For
            // example, id 42 with no name and a count of 5 reads "42  5".
            UserItem fan = fans.get(position);
            ((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.name)).setText(
                    (TextUtils.isEmpty(fan.name) ? String.valueOf(fan.id) : fan.name) + "  " + fan.count);
            // No row here ever shows the selected look, including a recycled row that had it.
            convertView.setSelected(false);
            return convertView;
        }
    }
}
