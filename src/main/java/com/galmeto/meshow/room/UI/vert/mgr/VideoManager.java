package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The video area of the room: it follows the finger while the room is slid to the next one,
 * holds the rooms a slide can go to, and counts the gifts shown on the video.
 */
public class VideoManager extends BaseManager {
    private final View rootView;
    private final long roomId;
    private final int extraFlag;
    private final RoomListeners.RoomStateProvider stateProvider;
    private final boolean slideEnabled;
    private final List<RoomNode> slideRooms = new ArrayList<>();
    private boolean touchEnabled = true;
    private int giftHits;

    public VideoManager(Context context, View rootView, long roomId, int extraFlag,
                        RoomListeners.RoomStateProvider stateProvider, boolean slideEnabled) {
        super(context);
        this.rootView = rootView;
        this.roomId = roomId;
        this.extraFlag = extraFlag;
        this.stateProvider = stateProvider;
        this.slideEnabled = slideEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Keeps the rooms that a slide goes through.
     */
    public void slideTo(List<RoomNode> rooms) {
        slideRooms.clear();
        if (rooms != null) {
            slideRooms.addAll(rooms);
        }
    }

    public List<RoomNode> getSlideRooms() {
        return slideRooms;
    }

    /**
     * Moves the video with the finger while sliding is allowed.
     */
    public void onSlipping(float distance) {
        if (slideEnabled && rootView != null) {
            rootView.setTranslationY(distance);
        }
    }

    public void resetSlip() {
        if (rootView != null) {
            rootView.setTranslationY(0f);
        }
    }

    /**
     * Counts the gifts shown on the video of the current room.
     */
    public void onGiftHit(GiftMessageParser gift) {
        if (gift != null && (stateProvider == null || stateProvider.isCurrentRoom())) {
            giftHits++;
        }
    }

    public int getGiftHits() {
        return giftHits;
    }
}
