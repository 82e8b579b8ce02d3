/*
 * Manages a room's video cover area: it sizes two cover layers, shows up to two follow cards for
 * room members, and schedules the cover to close. Results arrive through RequestDispatcher under
 * the key registered in the constructor. onResult puts a member on the first free card, or on the
 * second card when the first holds someone else, and for other results it removes a card and
 * promotes the second one. Follow results update both cards, while resume and new room info hide
 * them. onDestroy unregisters the key and clears the listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class VideoCoverManager extends BaseManager implements ResultCallback,VertRoomCallback.VisibilityCallback,VertRoomCallback.LifecycleCallback {

    @Override
    public void onResume() {
        hideFollowCards();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onVisibilityChanged(int isVisible) {
    }


    @Override
    public void onResult(final ResponseParser parser) throws Exception {
        try {
            if (parser instanceof ParseResultHolder) {
                if (parser.getState() == -65415) {
                    boolean isOwner = ((ParseResultHolder) parser).getFlag();
                    int status = ((ParseResultHolder) parser).getStatus();

                    if (status == 1) {
                        hideFollowCards();
                    } else if (status == 0) {
                        mainHandler.removeCallbacks(hideCoverTask);
                        mainHandler.postDelayed(hideCoverTask, 5000);
                    }

                    if (isOwner) {
                        RoomMember member = (RoomMember) ((ParseResultHolder) parser).getExtra();
                        // No card is shown for a missing member or for the current user.
                        if (member == null || member.getUserId() == AppSettings.getInstance().getOwnUserId()) {
                            return;
                        }
                        // Cards are created on first use; a ViewStub can be inflated only once, so
                        // the card object is kept and reused.
                        if (ownFollowCard == null) {
                            ownFollowCard = new FollowCard();
                            ownFollowCard.bind(((ViewStub) coverView.findViewById(R.id.follow_vs1)).inflate(),listener);
                        }
                        // A hidden first card always takes the new member. When the first card is
                        // visible with the same user, nothing changes, and a visible second card
                        // is never replaced.
                        if (ownFollowCard.isHidden()) {
                            ownFollowCard.setData(member);
                            ownFollowCard.show();
                        } else if (ownFollowCard.member.getUserId() != member.getUserId()) {
                            // the first card shows someone else, use the second card
                            if (otherFollowCard == null) {
                                otherFollowCard = new FollowCard();
                                otherFollowCard.bind(((ViewStub) coverView.findViewById(R.id.follow_vs2)).inflate(),listener);
                            }
                            if (otherFollowCard.isHidden()) {
                                otherFollowCard.setData(member);
                                otherFollowCard.show();
                            }
                        }
                    } else {
                        // Removal example: card one shows user A and card two shows B, then A's id
                        // arrives. Card one hides, takes B and shows again, and card two hides.
                        // The second hideIfSameUser call below then finds card two hidden and
                        // holding B, so it returns false.
                        Long inviteRequestId = ((ParseResultHolder) parser).getTime();
                        if (ownFollowCard != null && ownFollowCard.hideIfSameUser(inviteRequestId)){
                            if (otherFollowCard != null && !otherFollowCard.isHidden()){
                                ownFollowCard.setData(otherFollowCard.member);
                                ownFollowCard.show();
                                otherFollowCard.hide();
                            }
                        }
                        if (otherFollowCard != null) {
                            otherFollowCard.hideIfSameUser(inviteRequestId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
    @Override
    public void onFollowResult(boolean isFollow,long toActorId){
        if (ownFollowCard != null){
            ownFollowCard.updateFollowState(isFollow,toActorId);
        }
        if (otherFollowCard != null){
            otherFollowCard.updateFollowState(isFollow,toActorId);
        }
    }
    public interface CoverListener {
        void onProfileClick(long uId);
        void onFollowClick(long uId);
        void onClose();
        void onLayoutChanged(RelativeLayout.LayoutParams layoutParams);
    }


    public View cleanableLayer;
    public View coverLayer;
     FollowCard ownFollowCard;
     FollowCard otherFollowCard;
    public CoverListener listener;
    private View coverView;
    private long lastUserId;
    /**
     * Key returned by RequestDispatcher; onDestroy uses it to unregister this callback.
     */
    String coverRequestKey;
    public VideoCoverManager(View rootView, int coverMarginTopPx, CoverListener listener) {
        this.listener = listener;
        this.coverView = rootView;
        this.cleanableLayer = rootView.findViewById(R.id.video_cover_layer_cleanable);
        this.coverLayer=rootView.findViewById(R.id.video_cover_layer);
        coverRequestKey = RequestDispatcher.getInstance().registerForKey(this,"videoCover");
        // A zero top margin falls back to 83 dp. The cover height is three quarters of the short
        // screen side, for example 810 px on a 1080 px side.
        if (coverMarginTopPx == 0) {
            setCoverLayout(0, (int) (AppEnvironment.screenMinSide * 3f / 4), CommonUtil.dpToPx(83));
        } else {
            setCoverLayout(0, (int) (AppEnvironment.screenMinSide * 3f / 4), coverMarginTopPx);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener turns a hideCoverTask that fires after destruction into a no-op.
        RequestDispatcher.getInstance().unregister(coverRequestKey);
        listener = null;
    }

    static class FollowCard {
        View rootView;
        TextView name;
        View followButton;
        public RoomMember member;
        /**
         * Starts true, so a newly bound card counts as free for the first member.
         */
        boolean hidden = true;
        CoverListener listener;

        /**
         * Both click handlers read member and listener at click time, so clicks before setData do
         * nothing.
         */
        public void bind(View inflate,CoverListener coverListener) {
            this.listener=coverListener;
            this.rootView = inflate;
            name = (TextView) rootView.findViewById(R.id.name);
            followButton = rootView.findViewById(R.id.follow);
            followButton.setOnClickListener(v->{
                if (member != null && listener != null){
                    listener.onFollowClick(member.getUserId());
                }
            });
            name.setOnClickListener(v->{
                if (member != null && listener != null){
                    listener.onProfileClick(member.getUserId());
                }
            });
        }

        public void show(){
            hidden = false;
            rootView.setVisibility(View.VISIBLE);
        }

        public void hide(){
            hidden = true;
            rootView.setVisibility(View.GONE);
        }

        /**
         * Hides the follow button when AppSettings already records this user as followed.
         */
        public void setData(RoomMember member) {
            this.member = member;
            this.name.setText(member.getNickname());
            if(AppSettings.getInstance().isFollowed(member.getUserId())){
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
        public void updateFollowState(boolean isFollow,long toActorId){
            if (this.member == null){
                return;
            }
            if (member.getUserId() == toActorId){
                followButton.setVisibility(isFollow ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Compares the user id with the unboxed uid; it returns true only when this card hid
         * itself, which lets onResult promote the second card.
         */
        public boolean hideIfSameUser(Long uid) {
            if (member == null || member.getUserId() != uid){
                return false;
            }
            hide();
            return true;
        }

        public boolean isHidden(){
            return hidden;
        }
    }

    /**
     * Posted by onResult on status 0; it asks the listener to close the cover if a listener is
     * still attached.
     */
    Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null){
                listener.onClose();
            }
        }
    };

    /**
     * Returns early when seatHeight is zero or the layer is missing. Both layers receive the same
     * LayoutParams object, so they share height and top margin, and the listener is then given
     * those params.
     */
    public void setCoverLayout(int marginTop, int coverHeight, int seatHeight) {
        if (seatHeight == 0 || cleanableLayer == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanableLayer.getLayoutParams();
        layoutParams.height = coverHeight;
        layoutParams.topMargin = seatHeight;
        cleanableLayer.setLayoutParams(layoutParams);
        if (coverLayer != null) {
            coverLayer.setLayoutParams(layoutParams);
        }
        cleanableLayer.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLayoutChanged(layoutParams);
        }
    }
    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Card views are changed on the main thread, while lastUserId is set on the calling
        // thread.
        runOnMainThread(() -> hideFollowCards());
        lastUserId = roomInfo.getAnchorId();
    }

    private void hideFollowCards() {
        // Either card may not exist yet, because both are created on first use.
        if (ownFollowCard != null){
            ownFollowCard.hide();
        }
        if (otherFollowCard != null){
            otherFollowCard.hide();
        }
    }
}
