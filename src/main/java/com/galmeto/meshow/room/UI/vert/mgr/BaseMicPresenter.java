package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

/**
 * Base of the mic presenters: holds the room, the mic area view and the callback that asks the
 * room for login and permissions. setEnabled shows or hides the mic area.
 */
public abstract class BaseMicPresenter extends BaseManager {
    protected Context context;
    protected View rootView;
    protected long roomId;
    protected RoomCallbacks.MicControlCallback controller;
    protected boolean isHost;
    protected boolean enabled = true;
    /**
     * The mic area; null when the presenter has no root view.
     */
    protected MicView micView;

    public BaseMicPresenter(Context context, View rootView, long roomId, int topOffset,
                            RoomCallbacks.MicControlCallback controller, boolean isHost) {
        super();
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.controller = controller;
        this.isHost = isHost;
        if (rootView != null) {
            micView = new MicView(rootView);
            micView.setTopOffset(topOffset);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (micView != null) {
            micView.setVisible(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller = null;
    }

    /**
     * The mic area: its content starts topOffset pixels below its top edge.
     */
    public static class MicView {
        private final View view;

        public MicView(View view) {
            this.view = view;
        }

        public void setTopOffset(int topOffset) {
            view.setPadding(view.getPaddingLeft(), topOffset, view.getPaddingRight(), view.getPaddingBottom());
        }

        public void setVisible(boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
