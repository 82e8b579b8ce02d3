/*
 * Runs the program room's info bar: the shown name and follow button, a channel avatar with the
 * user id, an online count, and a next-actor panel that replaces the info panel while the channel
 * cover slides. bind must run first, since every other method uses the views it looks up. The
 * listener must also implement MeshowVertProgramFragment.ActorActionListener, because the click
 * handlers cast it. bindUser and bindRoomInfo both set the shown name, ownerId and follow state,
 * and showingRoomInfo and nameLocked decide which one wins. showNextActorName starts a timed
 * sequence that animateChannelInfo finishes about 10.5 seconds after the first slide ends.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.animation.AnimationAdapter;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.AnimationUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class ProgramRoomInfoView implements RoomInfoListener {
    RoomCallbacks.RoomInfoCallbacks listener;
    /**
     * Last GiftListInfo from bindUser; the click handlers and resetName read it, so they need
     * bindUser to have run.
     */
    GiftListInfo userInfo;
    /**
     * Id of whoever's name is shown, set by bindUser (when it doesn't return early), bindRoomInfo
     * and resetName; the click handlers compare it with userInfo's id to pick which object goes to
     * the listener.
     */
    long ownerId;
    /**
     * Set only by bindRoomInfo and null until then, which the name click checks for.
     */
    UserBean roomInfo;
    View rootView;
    View infoPanel;
    TextView nameText;
    TextView followButton;
    View channelCover;
    ImageView channelAvatar;
    TextView roomNameText;
    TextView visitorNumText;
    View nextActorPanel;
    TextView nextTitleText;
    TextView nextActorNameText;
    /**
     * Set by lockName and cleared by resetName; while true, bindUser still updates the avatar, id
     * text and rawName but leaves the shown name, ownerId and follow state alone.
     */
    private boolean nameLocked;
    private View ownerInfoPanel;
    /**
     * Nothing in this class assigns it, so it stays 0.0f and slideInPanel ends the owner panel at
     * translation 0.
     */
    private float panelStartY;
    /**
     * Unformatted nickname from the latest bindUser, saved even when bindUser returns early so
     * that resetName can show it later.
     */
    private String rawName;
    /**
     * Set by bindRoomInfo and never cleared in this class, so after that call bindUser no longer
     * changes the shown name.
     */
    private boolean showingRoomInfo = false;

    public long getOwnerId() {
        return ownerId;
    }

    @Override
    public void bind(View rootView, RoomCallbacks.RoomInfoCallbacks listener) {
        this.listener = listener;
        this.rootView = rootView;
        infoPanel = rootView.findViewById(R.id.base_roominfo_panel);
        ownerInfoPanel = rootView.findViewById(R.id.owner_info);
        nameText = (TextView)rootView.findViewById(R.id.name);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user from bindUser when that user is the one shown or no room owner
                // is bound; otherwise passes the room owner.
                if (ownerId == userInfo.getUserId() || roomInfo == null) {
                    ((MeshowVertProgramFragment.ActorActionListener)listener).onNotEnoughMoney(userInfo);
                } else {
                    ((MeshowVertProgramFragment.ActorActionListener)listener).onNotEnoughMoney(roomInfo);
                }
            }
        });
        followButton = (TextView)rootView.findViewById(R.id.follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the same choice as the name click, but decides only by ownerId.
                if (ownerId == userInfo.getUserId()) {
                    ((MeshowVertProgramFragment.ActorActionListener)listener).onActorLongClick(userInfo);
                } else {
                    ((MeshowVertProgramFragment.ActorActionListener)listener).onActorLongClick(roomInfo);
                }
            }
        });
        channelAvatar = (ImageView)rootView.findViewById(R.id.channel_avatar);
        roomNameText = (TextView)rootView.findViewById(R.id.room_name);
        visitorNumText = (TextView)rootView.findViewById(R.id.visitor_num);
        nextActorPanel = rootView.findViewById(R.id.nextactor_panel);
        nextTitleText = (TextView)rootView.findViewById(R.id.next_title);
        nextActorNameText = (TextView)rootView.findViewById(R.id.next_actor_name);
        channelCover = rootView.findViewById(R.id.channel_cover);
    }

    @Override
    public void bindUser(GiftListInfo userInfo) {
        this.userInfo = userInfo;
        // Sex 1 picks the men's placeholder; any other value picks the women's.
        int defaultId = userInfo.getSex() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
        if (!TextUtils.isEmpty(userInfo.getPortraitUrl())) {
            ImageView channelAvatar = this.channelAvatar;
            Glide.with(KKCommonApplication.getInstance())
                    .load(userInfo.getPortraitUrl())
                    .asBitmap()
                    .placeholder(defaultId)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(channelAvatar) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> build) {
                            channelAvatar.setImageBitmap(resource);
                        }
                    });
        } else {
            // With no portrait URL, Glide.clear cancels any pending load into the avatar before
            // the image is emptied, so a late result from an earlier bindUser can't fill it.
            Glide.clear(channelAvatar);
            channelAvatar.setImageDrawable(null);
        }
        rawName = userInfo.getNickName();
        // The room name text shows the numeric user id, e.g. 12345, and it updates even when the
        // early return below skips the name.
        roomNameText.setText(String.valueOf(userInfo.getUserId()));
        // With a room owner bound or the name locked, the shown name, ownerId and follow state
        // keep their current values.
        if (showingRoomInfo || nameLocked) {
            return;
        }
        String name = formatName(userInfo.getNickName());
        nameText.setText(name);
        ownerId = this.userInfo.getUserId();
        updateFollowState(userInfo.getUserId());
    }

    /**
     * Null or empty gives ""; a name whose CommonUtil display width exceeds 10 is passed to
     * ChatItem.TextTruncator.truncate(name, 4). So a name of width 12 is cut, and one of width 10
     * is kept whole.
     */
    private String formatName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else if (!TextUtils.isEmpty(name)) {
            if (CommonUtil.getStringDisplayWidth(name) > 10) {
                name = ChatItem.TextTruncator.truncate(name, 4);
            }
        }
        return name;
    }

    @Override
    public void hideFollowButton() {
        // With the follow button gone, the name gets 14 dp margins on both sides; at density 3.0
        // each is (int)(14 * 3.0) = 42 px.
        followButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
        layoutParams.setMargins((int)(14 * AppEnvironment.screenDensity), 0, (int)(14 * AppEnvironment.screenDensity), 0);
    }

    @Override
    public void showFollowButton() {
        followButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
        // With the button shown, only the left 14 dp margin stays and the right margin drops to 0.
        layoutParams.setMargins((int)(14 * AppEnvironment.screenDensity), 0, 0, 0);
    }

    @Override
    public void setOnlineCount(int num) {
        // The count goes before the localized suffix resource, e.g. 25 followed by that text.
        visitorNumText.setText(num + ResourceUtil.getStringRes(R.string.kk_onlive_num));
    }

    public void bindRoomInfo(UserBean room) {
        showingRoomInfo = true;
        this.roomInfo = room;
        // From here on the UserBean's owner decides the clicks and the follow state, and its
        // account rather than a nickname is shown.
        ownerId = this.roomInfo.getUserId();
        String name = formatName(room.getAccount());
        nameText.setText(name);
        updateFollowState(room.getUserId());
        // Stops any cover slide still running from showNextActorName.
        channelCover.clearAnimation();
    }

    private void updateFollowState(long userId) {
        // Login is judged by a non-empty getAuthToken. Logged-out users always see the follow
        // button.
        boolean hasLogin = !TextUtils.isEmpty(AppSettings.getInstance().getAuthToken());
        // When logged in, the button hides for anyone already followed and for the user's own id.
        // Both branches also reset the name margins through hideFollowButton or showFollowButton.
        if (hasLogin &&
                (AppSettings.getInstance().isFollowing(userId)
                        || AppSettings.getInstance().getOwnUserId() == userId)) {
            hideFollowButton();
        } else {
            showFollowButton();
        }
    }

    public void showRoomInfo() {
        // Switches straight back to the info panel without moving the cover; resetChannelCover
        // also clears the animation and the margin.
        nextActorPanel.setVisibility(View.GONE);
        infoPanel.setVisibility(View.VISIBLE);
    }

    public void showNextActorName(String nextActorName) {
        Logger.info("MeshowProgramRoomInfoView", "bug 7654 showNextActorName start \u5f00\u59cb\u52a8\u753b \u540d\u5b57\u5de6\u79fb\u51fa\u6765");
        // Clears the earlier cover animation before the slide. animateChannelInfo later makes the
        // same call with 0 and -310 swapped to bring the cover back.
        channelCover.clearAnimation();
        TranslateAnimation animation = AnimationUtil.createTranslateAnimation(500, 0, -310, 0, 0);
        // A repeat count of 0 makes the slide run once.
        animation.setRepeatCount(0);
        channelCover.startAnimation(animation);
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.info("MeshowProgramRoomInfoView", "bug 7654 showNextActorName start \u5f00\u59cb\u52a8\u753b \u540d\u5b57\u5de6\u79fb\u5b8c");
                // The panels swap and the next actor's name appears only after the slide ends. The
                // return is then posted 10000 ms later on a Handler of the current thread, which
                // is the UI thread inside this callback.
                infoPanel.setVisibility(View.GONE);
                nextActorPanel.setVisibility(View.VISIBLE);
                nextTitleText.setVisibility(View.VISIBLE);
                nextActorNameText.setVisibility(View.VISIBLE);
                nextActorNameText.setText(nextActorName);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateChannelInfo();
                    }
                }, 10000);
            }
        });
    }

    private void animateChannelInfo() {
        Logger.info("MeshowProgramRoomInfoView", "bug 7654 showChannelInfoAnimation 黄条开始 ");
        // 黄条移回来
        nextTitleText.setVisibility(View.GONE);
        nextActorNameText.setVisibility(View.GONE);
        // The next-actor texts hide at once, and 500 ms later the cover slides back. The info
        // panel returns at the start of that slide, not at its end, so the end listener has
        // nothing to do.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                channelCover.clearAnimation();
                TranslateAnimation animation = AnimationUtil.createTranslateAnimation(500, -310, 0, 0, 0);
                animation.setRepeatCount(0);
                channelCover.startAnimation(animation);
                nextActorPanel.setVisibility(View.GONE);
                infoPanel.setVisibility(View.VISIBLE);
                animation.setAnimationListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                Logger.info("MeshowProgramRoomInfoView", "bug 7654 showChannelInfoAnimation 黄条结束 ");
            }
        }, 500);
    }

    /**
     * Undoes lockName: it shows the saved nickname again and makes the bound user the owner for
     * clicks and follow state. It needs bindUser to have run, since it reads userInfo.
     */
    public void resetName() {
        nameLocked = false;
        String name = formatName(rawName);
        nameText.setText(name);
        ownerId = userInfo.getUserId();
        updateFollowState(ownerId);
    }

    public void lockName() {
        nameLocked = true;
    }

    public void slideInPanel() {
        // Slides the owner panel from -500 px to panelStartY over 300 ms; slideOutPanel runs the
        // same values in reverse.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-500, panelStartY);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ownerInfoPanel.setTranslationY(value);
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    public void slideOutPanel() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(panelStartY, -500);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ownerInfoPanel.setTranslationY(value);
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Returns the bar to its resting state without animating and sets the cover's left margin to
     * 107 dp, e.g. (int)(107 * 2.0) = 214 px at density 2.0.
     */
    public void resetChannelCover() {
        channelCover.clearAnimation();
        nextActorPanel.setVisibility(View.GONE);
        infoPanel.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)channelCover.getLayoutParams();
        params.setMargins((int)(107 * AppEnvironment.screenDensity), 0, 0, 0);
    }
}
