package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.MicUserInfo;
import com.galmeto.meshow.room.R;

/**
 * The mic seat of the room. It keeps the user on the seat; a tap on the seat sends that user a
 * gift, or applies for the mic when the seat is empty. Taps are ignored while touch is disabled.
 */
public class SeatManager extends BaseManager {
    private final View seatView;
    private final RoomPopup popup;
    private final RoomListeners.SeatListener seatListener;
    private boolean touchEnabled = true;
    private long roomId;
    private MicUserInfo micUser;

    public SeatManager(Context context, View rootView, RoomPopup popup, RoomListeners.SeatListener seatListener) {
        super(context);
        this.popup = popup;
        this.seatListener = seatListener;
        this.seatView = rootView != null ? rootView.findViewById(R.id.seat) : null;
        if (seatView != null) {
            seatView.setOnClickListener(v -> onSeatClick());
        }
    }

    private void onSeatClick() {
        if (!touchEnabled || seatListener == null || seatListener.checkLogin()) {
            return;
        }
        if (micUser != null) {
            seatListener.onSendGift(roomId, micUser);
        } else {
            seatListener.onApplyMic();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * A null info clears the seat. Only the current room shows the seat.
     */
    public void onMicInfo(long roomId, MicUserInfo info, boolean currentRoom) {
        this.roomId = roomId;
        boolean hadUser = micUser != null;
        micUser = info;
        if (seatView != null) {
            seatView.setVisibility(currentRoom ? View.VISIBLE : View.GONE);
        }
        if (seatListener != null) {
            if (info != null) {
                seatListener.onSeatOpen(info);
            } else if (hadUser) {
                seatListener.onSeatClear();
            }
        }
    }

    public MicUserInfo getMicUser() {
        return micUser;
    }
}
