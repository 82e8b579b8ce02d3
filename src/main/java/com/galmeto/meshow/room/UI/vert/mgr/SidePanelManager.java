/*
 * Tracks whether the room's side panel is shown with one flag that show and hide set, so a back
 * press can close an open panel.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

/**
 * The side panel of the room, shown from the chat panel and closed by back.
 */
public class SidePanelManager extends BaseManager {
    private final View rootView;
    private final long roomId;
    private boolean shown;

    public SidePanelManager(View rootView, Context context, long roomId) {
        super(context);
        this.rootView = rootView;
        this.roomId = roomId;
    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Returns true only when the panel was open and has now been hidden, which marks the back
     * press as handled; the full flag does not change the result.
     */
    @Override
    public boolean handleBack(boolean full) {
        if (shown) {
            hide();
            return true;
        }
        return false;
    }
}
