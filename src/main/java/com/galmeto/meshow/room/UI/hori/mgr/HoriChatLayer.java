/*
 * Looks up the danmaku view and the input bar in the room's root view once, in the constructor,
 * and afterwards only toggles their visibility. A tap on the input bar is forwarded to the send
 * listener's onChatClick.
 */
package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The chat layer of the horizontal room: the chat input bar and the danmaku view above the video.
 */
public class HoriChatLayer extends BaseManager {
    private final View rootView;
    private final RoomListeners.ChatSendListener sendListener;
    private View danmakuView;
    private View chatView;

    public HoriChatLayer(Context context, View rootView, RoomListeners.ChatSendListener sendListener) {
        super(context);
        this.rootView = rootView;
        this.sendListener = sendListener;
        // A null root leaves both views null, and every method below then does nothing.
        if (rootView != null) {
            danmakuView = rootView.findViewById(R.id.sv_danmaku);
            chatView = rootView.findViewById(R.id.input_layout);
        }
        if (chatView != null) {
            // The lambda reads the final field, so a null listener turns taps into no-ops.
            chatView.setOnClickListener(v -> {
                if (this.sendListener != null) {
                    this.sendListener.onChatClick();
                }
            });
        }
    }

    public void showDanmaku() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDanmaku() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    public void setChatVisible(boolean visible) {
        if (chatView != null) {
            chatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
