/*
 * Manages the optional turn button under the anchor view: it forwards clicks to the listener and
 * keeps the button hidden. Every method checks the hasButton flag fixed at construction, so none
 * of them act on a layout without the button. A video size change clears pendingHide and hides the
 * button, while hideIfPending and onCovered hide it only when pendingHide is set.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.R;

public class TurnButtonPresenter extends BaseManager implements VertRoomCallback.LifecycleCallback {
    private boolean hasButton;
    private boolean inBackground;
    private View turnButton;
    private int videoWidth;
    private int videoHeight;
    private boolean pendingHide;

    public TurnButtonPresenter(View anchorView, int width, int height,
            final RoomCallbacks.TurnListener listener) {
        turnButton = anchorView.findViewById(R.id.btn_turn);
        videoWidth = width;
        videoHeight = height;
        // Decided once at construction; later layout changes do not update it.
        hasButton = turnButton != null;

        if (hasTurnButton()) {
            turnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTurnClick();
                }
            });
            // The button starts hidden, whatever the video size.
            turnButton.setVisibility(View.GONE);
        }
    }

    private boolean hasTurnButton() {
        return hasButton;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        if (hasTurnButton()) {
            // The ratio is height over width as a float, so a width of 0 gives Infinity or NaN
            // rather than an exception. For example, 480/640 is 0.75: 0 away from 3/4 and 0.1875
            // away from 9/16.
            float threshold = (height / (float) width);
            float diffQuarter = Math.abs((3 / 4.0f) - threshold);
            float diffZHalf = Math.abs((9 / 16.0f) - threshold);
            // the button stays hidden for every aspect ratio
            if (diffQuarter < diffZHalf) {
            }
            pendingHide = false;
            turnButton.setVisibility(View.GONE);
        }
    }

    public void hideIfPending() {
        if (hasTurnButton() && pendingHide) {
            turnButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageIndexChanged(int waterfallHeight) {

    }

    public void onLayoutReady() {

    }

    @Override
    public void onEnterRoom() {
        if (hasTurnButton()) {

        }
    }

    @Override
    public void onLeaveRoom() {
        if (hasTurnButton()) {

        }
    }

    @Override
    public void onCovered(int chatFlag) {
        // Records the covered state whether or not the button exists; the button is hidden only
        // when a hide is pending and it is on screen.
        inBackground = true;
        if (hasTurnButton()) {
            if (pendingHide && turnButton.isShown())
                turnButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUncovered() {
        inBackground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasTurnButton()) {

        }
    }

    @Override
    public void onEnterRoom(GiftListInfo info) {
        if (hasTurnButton()) {

        }
    }

}
