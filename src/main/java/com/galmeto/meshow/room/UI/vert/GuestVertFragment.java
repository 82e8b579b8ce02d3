/*
 * Builds the guest-facing vertical room screen on top of VertFragment: it inflates its own layout
 * and supplies guest-specific rank, content-scroll and gift managers through its create overrides.
 * Socket traffic goes through one cached wrapper around the base handler. That wrapper feeds
 * artist fan counts and artist info into the rank manager and artist gifts into the gift manager.
 * A recharge click reloads the rank manager and hides the player.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.GuestRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.ContentViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.sns.dispatch.ArtistMessageListener;
import com.galmeto.meshow.room.sns.parser.ArtistMessage;
import com.galmeto.kkcommon.sns.socket.MessageListener;

public class GuestVertFragment extends VertFragment {

    /**
     * The artist message listener, built on the first getSocketHandler call.
     */
    private MessageListener mMessageListener;

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_guest_vert_fragment, container, false);
    }

    @Override
    protected void initSubModules() {
        super.initSubModules();
    }

    @Override
    @NonNull
    protected RoomRunwayManager createRankMgr() {
        return new GuestRankManager(getRoomInfo(), rootView, getRoomUserId(), getRoomState(), roomEventListener);
    }

    @Override
    protected BaseRoomComponent createScrollMgr(View contentView) {
        // The top-line callback ignores room actions. When it executes, it asks again for the
        // current room user's room info, so the content view can trigger a refresh of this room.
        TopLineCallback topLineCallback = new TopLineCallback(createTaskCallback())
        {
            @Override
            public void onRoomAction() {
            }

            @Override
            public void execute() {
                requestRoomInfo(getRoomUserId());
            }

        };
        // getRoom() must return a RoomControl here, or the cast throws.
        return new ContentViewManager((RoomControl) getRoom(), getActivity(), contentView, topLineCallback);
    }

    @Override
    protected GiftPanelController createGiftMgr() {
        return new RoomGiftManager(getRoomInfo(), rootView, createSeatListener(), roomListener, activeDialog, getRoomUserId(), getRoomState(), getRoom());
    }

    @Override
    public MessageListener getSocketHandler() {
        // The wrapper is built once and cached. Later calls return the same object, and
        // super.getSocketHandler() is consulted only on the first call, as the delegate for events
        // this wrapper does not override.
        if (mMessageListener == null) {
            MessageListener listener = super.getSocketHandler();
            mMessageListener = new ArtistMessageListener(listener) {
                @Override
                public void onArtistEarnUpdated(long roleId, long fansCount) {
                    rankMgr.updateFans(roleId, fansCount);
                }

                @Override
                public void onArtistInfo(ArtistMessage message) {
                    // Null artist messages are dropped before they reach the rank manager.
                    if (message != null){
                        rankMgr.updateArtist(message);
                    }
                }

                @Override
                public void onArtistReceiverInfo(ArtistMessage message) {
                    // The cast relies on createGiftMgr having produced a RoomGiftManager. The
                    // artist gift is skipped while the gift manager is not yet built.
                    if (giftMgr != null){
                        ((RoomGiftManager)giftMgr).addArtistGift(message.data);
                    }
                }


            };
        }
        return mMessageListener;
    }

    @Override
    protected void onRechargeClick() {
        // Reloads the rank data and hides the player before the recharge flow continues.
        rankMgr.reload();
        playerMgr.hide();
    }
}
