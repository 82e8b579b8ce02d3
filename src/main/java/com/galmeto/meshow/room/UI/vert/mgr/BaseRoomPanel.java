package com.galmeto.meshow.room.UI.vert.mgr;

/**
 * Base for the room panels that follow the room's own life: a new room coming, login and logout,
 * the room being hidden, the content area resizing. Every hook does nothing here; a panel
 * overrides the ones it needs and chains to super.
 */
public abstract class BaseRoomPanel extends BaseManager {

    /**
     * Runs before the next room's info is delivered.
     */
    public void beforeNewRoom() {
    }

    public void onKKLogin() {
    }

    public void onKKLogout() {
    }

    /**
     * @param isShow       whether the room is on show
     * @param coinAbleTime time from which coins can be taken, in ms
     */
    public void onShowStateChanged(boolean isShow, long coinAbleTime) {
    }

    public void onRoomHidden() {
    }

    /**
     * The room's content area changed to conW by conH pixels.
     */
    public void onContentSizeChanged(int conW, int conH) {
    }

    public void onInvisible() {
    }

    public void onTimedVisibility(boolean visible, long time) {
    }
}
