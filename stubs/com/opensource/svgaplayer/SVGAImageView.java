package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA player's view (SVGAImageView): isAnimating() tells whether it plays,
 * startAnimation() starts and stopAnimation() stops. Nothing is drawn: a started animation
 * finishes on the next turn of the main loop and tells its callback.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private boolean animating;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            animating = false;
            if (clearsAfterStop) {
                setImageDrawable(null);
            }
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Whether an animation is playing. */
    public boolean isAnimating() {
        return animating;
    }

    /** Starts the animation of the drawable set on this view. */
    public void startAnimation() {
        animating = true;
        handler.removeCallbacks(finish);
        handler.post(finish);
    }

    /** Stops the animation. */
    public void stopAnimation() {
        handler.removeCallbacks(finish);
        animating = false;
        if (clearsAfterStop) {
            setImageDrawable(null);
        }
    }
}
