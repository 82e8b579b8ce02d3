/*
 * Runs queued runway items across a translucent GL surface, one at a time, each moving from the
 * right edge to the left edge. The main thread feeds the queue and picks the next item in
 * showNext. The GL thread draws and moves the current item in onDrawFrame. Once an item has fully
 * left the view, the GL thread posts showNext back to the main thread. The queue, current and
 * currentX are shared between the two threads under lock. Visibility changes always go through
 * setShown, which runs on the main thread.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The room's runway: draws its items one after another, each crossing from the right edge to
 * the left, with OpenGL. Items of higher priority go first; the layout around it is shown while
 * an item runs and hidden when the queue is empty.
 */
public class MarqueeView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** Height of one item, in pixels. */
    public static float CH = 30 * Resources.getSystem().getDisplayMetrics().density;
    /** How far an item moves each frame, in pixels. */
    private static final float SPEED = 2.5f * Resources.getSystem().getDisplayMetrics().density;

    /**
     * When set, this listener replaces the view's own showing and hiding of the layout.
     */
    public interface RunwayListener {
        void onShow();

        void onHide();
    }

    /**
     * Asked before an item is shown; while it answers false the runway waits.
     */
    public interface ShowCondition {
        boolean canShow();
    }

    /**
     * Guarded by lock and kept in order of descending priority; the head is shown next.
     */
    private final List<BaseRunway> queue = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Volatile because addItem and resume read it without the lock, from the main thread.
     */
    private volatile BaseRunway current;
    /**
     * Left edge of the current item in pixels; the GL thread lowers it by SPEED each frame.
     */
    private float currentX;
    private int viewWidth;
    private int viewHeight;
    private int marqueeType;
    private boolean paused;
    /**
     * Read and written only inside posts to the main thread, so it needs no lock.
     */
    private boolean shown;
    private View layout;
    private ImageView flowView;
    private ShowCondition showCondition;
    private RunwayListener runwayListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RGBA with 8 bits per channel and a translucent surface on top, so that the room shows
        // through around the text.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(this);
        // Frames are drawn only on request until an item runs; showNext then switches to
        // continuous rendering.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setMarqueeType(int marqueeType) {
        this.marqueeType = marqueeType;
    }

    public int getMarqueeType() {
        return marqueeType;
    }

    /**
     * The view around the runway, shown and hidden with it.
     */
    public void setLayout(View layout) {
        this.layout = layout;
    }

    public void setShowByHoriOrVert(ShowCondition showCondition) {
        this.showCondition = showCondition;
    }

    public void setRunwayListener(RunwayListener runwayListener) {
        this.runwayListener = runwayListener;
    }

    /**
     * The light that runs over the runway while an item is shown.
     */
    public void setFlowView(ImageView flowView) {
        this.flowView = flowView;
    }

    /**
     * Queues item after those of the same or higher priority; with play set the runway starts
     * at once when it is idle.
     */
    public void addItem(BaseRunway item, boolean play) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            // The new item goes before the first item of lower priority. With priorities [5, 3, 3,
            // 1], a new 3 lands at index 3, after the existing 3s.
            int index = queue.size();
            for (int i = 0; i < queue.size(); i++) {
                if (item.priority > queue.get(i).priority) {
                    index = i;
                    break;
                }
            }
            item.position = index;
            queue.add(index, item);
        }
        // Without play, or while an item is running, the item waits for the current item to finish
        // or for resume.
        if (play && current == null) {
            showNext();
        }
    }

    public BaseRunway getFlyWayMarqueeCurItem() {
        return current;
    }

    public void pause() {
        // While paused, showNext does nothing, and any frame still drawn leaves currentX where it
        // is.
        paused = true;
        onPause();
    }

    public void resume() {
        paused = false;
        onResume();
        if (current == null) {
            showNext();
        } else {
            requestRender();
        }
    }

    /**
     * Drops the queue and the running item.
     */
    public void clear() {
        // Done under lock so that the GL thread never draws an item after it has been released.
        synchronized (lock) {
            for (BaseRunway item : queue) {
                item.release();
            }
            queue.clear();
            if (current != null) {
                current.release();
                current = null;
            }
        }
        setShown(false);
    }

    public void release() {
        // Drops pending showNext and visibility posts before clearing; clear then posts a fresh
        // hide.
        mainHandler.removeCallbacksAndMessages(null);
        clear();
    }

    private void showNext() {
        if (paused) {
            return;
        }
        // When the condition refuses, the runway goes idle with items still queued, until the next
        // addItem with play or resume.
        if (showCondition != null && !showCondition.canShow()) {
            setShown(false);
            return;
        }
        BaseRunway next = null;
        synchronized (lock) {
            if (!queue.isEmpty()) {
                next = queue.remove(0);
            }
            current = next;
            // Before onSurfaceChanged has set viewWidth, the view's own width is used as the
            // start.
            currentX = viewWidth > 0 ? viewWidth : getWidth();
        }
        if (next == null) {
            setShown(false);
            return;
        }
        setShown(true);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        requestRender();
    }

    private void setShown(final boolean show) {
        // Posting lets the GL thread call this method. The check on shown skips repeated calls
        // that change nothing.
        mainHandler.post(() -> {
            if (shown == show) {
                return;
            }
            shown = show;
            if (flowView != null) {
                flowView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            // INVISIBLE keeps the layout's space, so the views around it don't move.
            if (layout != null && runwayListener == null) {
                layout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
            if (runwayListener != null) {
                if (show) {
                    runwayListener.onShow();
                } else {
                    runwayListener.onHide();
                }
            }
            setRenderMode(show ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_BLEND);
        // Blends colours that are already multiplied by alpha, over a transparent clear colour.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        synchronized (lock) {
            // Textures of the old surface are gone.
            if (current != null) {
                // A new surface has lost every texture, so the running item must upload its bitmap
                // again on its next draw.
                current.invalidateTexture();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One unit is one pixel, with the origin at the bottom left and y going up.
        gl.glOrthof(0, width, 0, height, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        BaseRunway item;
        boolean finished = false;
        synchronized (lock) {
            item = current;
            if (item == null) {
                return;
            }
            gl.glPushMatrix();
            // Centres the item in the view's height; with viewHeight 90 and CH 60, the item is
            // drawn at y 15.
            gl.glTranslatef(currentX, (viewHeight - CH) / 2f, 0f);
            item.draw(gl);
            gl.glPopMatrix();
            if (!paused) {
                currentX -= SPEED;
            }
            // The item ends once its right edge passes the left edge; for example, an item 200
            // wide ends at x -201.
            if (currentX + item.getWidth() < 0) {
                item.release();
                current = null;
                finished = true;
            }
        }
        if (finished) {
            // The next item is picked on the main thread, outside this frame's lock, where
            // showNext expects to run.
            mainHandler.post(this::showNext);
        }
    }
}
