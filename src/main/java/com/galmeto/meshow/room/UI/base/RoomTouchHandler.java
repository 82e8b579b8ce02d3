package com.galmeto.meshow.room.UI.base;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.galmeto.kkcommon.util.ScreenWatcher;

/**
 * Touch handler of the room's root view. It tells taps from horizontal scrolls and hands both to
 * its TouchListener. A fast horizontal fling clears the screen (the clearable layer slides out)
 * or brings it back; the ScreenListener hears each change. Nothing is handled while touch is
 * disabled, locked or paused.
 */
public class RoomTouchHandler implements View.OnTouchListener {

    public interface TouchListener {
        /**
         * A horizontal scroll may start, distance px from the touch point (positive to the right).
         * Returning true makes the next moves go to onScrollX.
         */
        boolean onScrollXKeyDown(float distance);

        void onScrollX(float distance);

        /**
         * The finger left after a horizontal scroll of distance px.
         */
        void onScrollXKeyUp(float distance);

        void onClick(float x, float y);
    }

    private static final int FLING_VELOCITY = 1000;

    private final View clearView;
    private final TouchListener listener;
    private ScreenWatcher.ScreenListener screenListener;
    private final int touchSlop;

    private boolean touchEnabled = true;
    private boolean flingEnabled = true;
    private boolean locked;
    private boolean paused;
    /**
     * True while the screen is cleared.
     */
    private boolean panelOpen;

    private float downX;
    private float downY;
    private boolean moved;
    private boolean scrolling;
    private VelocityTracker velocityTracker;

    public RoomTouchHandler(View clearView, TouchListener listener) {
        this.clearView = clearView;
        this.listener = listener;
        touchSlop = ViewConfiguration.get(clearView.getContext()).getScaledTouchSlop();
    }

    public void setScreenListener(ScreenWatcher.ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPanelOpen() {
        return panelOpen;
    }

    public void setPanelOpen(boolean panelOpen) {
        this.panelOpen = panelOpen;
    }

    /**
     * Brings a cleared screen back.
     */
    public void restoreScreen() {
        if (panelOpen) {
            panelOpen = false;
            clearView.scrollTo(0, 0);
            notifyScreen(true);
        }
    }

    private void clearScreen(boolean toRight) {
        if (!panelOpen) {
            panelOpen = true;
            clearView.scrollTo(toRight ? -clearView.getWidth() : clearView.getWidth(), 0);
            notifyScreen(false);
        }
    }

    private void notifyScreen(boolean show) {
        if (screenListener != null) {
            screenListener.onScreenChanged(show);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchEnabled || locked || paused) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                }
                if (moved && Math.abs(dx) > Math.abs(dy)) {
                    if (scrolling) {
                        listener.onScrollX(dx);
                    } else {
                        scrolling = listener.onScrollXKeyDown(dx);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    listener.onClick(event.getX(), event.getY());
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    if (flingEnabled && !scrolling && Math.abs(vx) > FLING_VELOCITY && Math.abs(dx) > Math.abs(dy)) {
                        // A fling away from the cleared side brings the screen back.
                        if (panelOpen) {
                            restoreScreen();
                        } else {
                            clearScreen(vx > 0);
                        }
                    }
                    listener.onScrollXKeyUp(dx);
                }
                recycle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    listener.onScrollXKeyUp(dx);
                }
                recycle();
                return true;
            default:
                return true;
        }
    }

    private void recycle() {
        moved = false;
        scrolling = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
