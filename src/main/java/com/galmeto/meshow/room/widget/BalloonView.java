/*
 * Flies balloon images across the view along cubic Bezier paths taken from the app config.
 * addBalloon builds one ImageView per BalloonAnim and starts a ValueAnimator whose BezierEvaluator
 * moves that view each frame along a PointQuad chosen by findWay from the primary or secondary
 * path list. Running animators are kept in animators so reset can cancel them. Each balloon is
 * tracked as a BalloonNode until its move ends; RemoveViewListener then drops the view and node
 * and, once no node is left, reports onAllBalloonsStopped to the callback. When clicking is
 * enabled, a tap pulses the balloon and forwards its BalloonAnim to the callback.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.struct.BalloonAnim;
import com.galmeto.kkcommon.struct.PointQuad;
import com.galmeto.kkcommon.struct.PointQuadSet;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.galmeto.kkcommon.util.ResourceUtil;

public class BalloonView extends FrameLayout {

    /**
     * Base balloon size in pixels, scaled per balloon by its BalloonAnim scale; for example, 108
     * dp wide at scale 0.5 gives a 54 dp wide view.
     */
    public static final int balloonWidth = CommonUtil.dpToPx(108.0F);
    public static final int balloonHeight = CommonUtil.dpToPx(137.0F);
    public static final int pathWidth = CommonUtil.dpToPx(250.0F);
    public static final int pathHeight = CommonUtil.dpToPx(323.0F);
    /**
     * Move animators and click-pulse sets, kept so reset can cancel them one by one.
     */
    private List<Animator> animators;
    /**
     * One entry per balloon on screen; RemoveViewListener removes it when that balloon's move
     * ends.
     */
    private List<BalloonNode> nodes;
    /**
     * Path list picked by refreshList from the config and searched by findWay.
     */
    private List<PointQuad> balloonWays;
    private long startTime;
    private boolean animating;
    private LayoutInflater inflater;
    private PointQuadSet config;
    private ImageView imageView;
    private View view;
    private Random random;
    /**
     * Selects config.primary when true and config.secondary when false.
     */
    private boolean flagPrimary = true;
    private BalloonProducer producer;
    private boolean clickable;
    private String[] hardTexts;

    private BalloonCallback callback;

    public BalloonView(Context context) {
        super(context);
        init();
    }

    public BalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCallback(BalloonCallback callback) {
        this.callback = callback;
    }

    private void init() {
        // The config may be null; refreshList then leaves balloonWays null, and findWay returns
        // null for every type.
        config = ConfigManager.getInstance().getAppConfig().getBalloonConfig();
        animators = new ArrayList<>();
        inflater = LayoutInflater.from(getContext());
        nodes = new ArrayList<>();
        refreshList();
        random = new Random();
    }

    private void refreshList() {
        if (config != null) {
            if (flagPrimary) {
                balloonWays = config.primary;
            } else {
                balloonWays = config.secondary;
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels everything on detach so no animator keeps moving views after the window is gone.
        reset();
        Log.i("BalloonView","onDetachedFromWindow");
    }

    public int getDelay(int color) {
        return 0;
    }

    /**
     * Runs on the UI thread, because producers post it there. It skips a missing anim or a path
     * that reports itself incomplete, since createMoveAnimator reads all four of its corners.
     */
    private void addBalloon(final BalloonAnim anim, PointQuad quad) {
        if (anim == null || quad == null || quad.isIncomplete()) {
            return;
        }

        int w = (int) (balloonWidth * anim.scale());
        int h = (int) (balloonHeight * anim.scale());

        final ImageView view = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        // Gravity only sets the initial layout position; the move animator sets x and y on every
        // frame.
        params.gravity = Gravity.BOTTOM;
        view.setImageResource(getDelay(anim.color));
        view.setLayoutParams(params);

        // Taps are ignored unless setCanClick(true) is in effect; the flag is read at tap time, so
        // a later toggle also affects balloons already in flight.
        view.setOnClickListener(clickedView -> {
            if (clickable) {
                pulseView(view);
                if (callback != null) {
                    callback.onBalloonClicked(anim);
                }
            }
        });
        addView(view);

        ValueAnimator animator = createMoveAnimator(view, anim.duration, quad);
        // On Android, onAnimationEnd also fires after cancel, so a reset removes views and nodes
        // through this listener too.
        animator.addListener(new RemoveViewListener(view));
        animators.add(animator);
        animator.start();

        BalloonNode node = new BalloonNode();
        node.id = anim.id;
        node.anim = anim;
        node.way = quad;
        node.view = view;
        node.animator = animator;
        nodes.add(node);
    }

    /**
     * Enabling clicks also loads four string resources into hardTexts; disabling keeps whatever
     * was loaded before.
     */
    public void setCanClick(boolean clickable) {
        this.clickable = clickable;
        if (clickable) {
            hardTexts = new String[4];
            hardTexts[0] = ResourceUtil.getFormattedString(R.string.kk_balloon_hard_1);
            hardTexts[1] = ResourceUtil.getFormattedString(R.string.kk_balloon_hard_2);
            hardTexts[2] = ResourceUtil.getFormattedString(R.string.kk_balloon_hard_3);
            hardTexts[3] = ResourceUtil.getFormattedString(R.string.kk_balloon_hard_4);
        }
    }

    /**
     * Returns the first path whose type equals the argument, or null when nothing matches or no
     * list is loaded; addBalloon then ignores the balloon.
     */
    private PointQuad findWay(int type) {
        PointQuad quad = null;
        if (balloonWays != null) {
            for (PointQuad p : balloonWays) {
                if (p.type == type) {
                    quad = p;
                    break;
                }
            }
        }
        return quad;
    }

    /**
     * Scales the balloon up to 1.8 times and back within 300 ms on both axes. The set is tracked
     * so reset can cancel it, and it removes itself from the list when it ends.
     */
    private void pulseView(final ImageView view) {
        if (view == null) {
            return;
        }
        final AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0F, 1.8F, 1.0F);
        animator.setDuration(300);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0F, 1.8F, 1.0F);
        scaleYAnimator.setDuration(300);
        set.play(animator).with(scaleYAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(set);
            }
        });
        set.start();
        animators.add(set);
    }

    public void reset() {
        if (producer != null) {
            // Stops the producer loop before its next balloon.
            producer.stop();
        }
        // Drops any pending cleanup and view-removal tasks so they cannot run after the reset.
        removeCallbacks(cleanupTask);
        removeCallbacks(removeViewTask);
        removeAllViews();
        // Cancelling can fire end listeners that change this list (a pulse set removes itself). So
        // the loop always takes index 0 and removes it again, which does nothing if it is already
        // gone, instead of iterating.
        while (animators.size() > 0) {
            Animator animator = animators.get(0);
            animator.cancel();
            animators.remove(animator);
        }
        animators.clear();
        onAllStopped();
        startTime = 0;
    }

    /**
     * Moves from quad.topLeft to quad.topRight, bent by bottomRight and then bottomLeft as control
     * points. A duration of zero or less falls back to 10 seconds.
     */
    private ValueAnimator createMoveAnimator(View view, int duration, PointQuad quad) {
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(quad.bottomRight, quad.bottomLeft), quad.topLeft, quad.topRight);
        animator.addUpdateListener(new PositionUpdateListener(view));
        animator.setTarget(view);
        if (duration > 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(10 * 1000);
        }
        return animator;
    }

    /**
     * Hook for subclasses, called when the last balloon ends, on reset and from cleanupTask; it is
     * empty here.
     */
    protected void onAllStopped() {

    }

    private Runnable removeViewTask = new Runnable() {
        @Override
        public void run() {
            if (BalloonView.this.view != null) {
                BalloonView.this.removeView(BalloonView.this.view);
            }
        }
    };

    private Runnable cleanupTask = () -> {
        onAllStopped();
        if (BalloonView.this.imageView != null) {
            BalloonView.this.removeView(BalloonView.this.imageView);
        }
        if (BalloonView.this.view != null) {
            postDelayed(removeViewTask, 1000);
        }
    };

    private class RemoveViewListener extends AnimatorListenerAdapter {

        private View view;

        public RemoveViewListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            removeView(view);
            // Finds the node by its view, since one listener is made per balloon; only the first
            // match is removed.
            for (int i = 0; i < nodes.size(); ++i) {
                BalloonNode node = nodes.get(i);
                if (view.equals(node.view)) {
                    nodes.remove(i);
                    Log.i("BalloonView","remove anim node id => " + node.id);
                    break;
                }
            }
            // The run counts as finished only when the last node is gone.
            if (nodes.size() == 0) {
                animating = false;
                if (callback != null) {
                    callback.onAllBalloonsStopped();
                }
                Log.i("BalloonView","all balloon stop");
                onAllStopped();
            }
        }
    }

    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View view;

        public PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The value is a PointF from BezierEvaluator; setX and setY place the view's top-left
            // corner there, relative to this layout.
            PointF value = (PointF) animation.getAnimatedValue();
            view.setX(value.x);
            view.setY(value.y);
        }
    }

    // Cubic Bezier path from start to end through two control points.
    public class BezierEvaluator implements TypeEvaluator {

        private PointF control1;
        private PointF control2;

        public BezierEvaluator(PointF c1, PointF c2) {
            control1 = c1;
            control2 = c2;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return bezierPoint(fraction, (PointF) startValue, (PointF) endValue);
        }

        /**
         * Cubic Bernstein form with t2 = 1 - t. At t = 0.5 the weights are 0.125, 0.375, 0.375 and
         * 0.125, so start (0,0), controls (0,100) and (100,100), and end (100,0) give (50, 75).
         */
        public PointF bezierPoint(float t, PointF start, PointF end) {
            float t2 = (1.0F - t);
            PointF point = new PointF();
            point.x = t2 * t2 * t2 * start.x + 3.0F * t2 * t2 * t * control1.x + 3.0F * t2 * t * t * control2.x + t * t * t * end.x;
            point.y = t2 * t2 * t2 * start.y + 3.0F * t2 * t2 * t * control1.y + 3.0F * t2 * t * t * control2.y + t * t * t * end.y;
            return point;
        }
    }

    /**
     * Bookkeeping for one live balloon, matched by its view in RemoveViewListener; the id is only
     * logged.
     */
    private static class BalloonNode {
        public String id;
        public BalloonAnim anim;
        public PointQuad way;
        public ImageView view;
        public Animator animator;
    }

    public interface BalloonCallback {
        void onAllBalloonsStopped();
        void onBalloonClicked(BalloonAnim anim);
    }

    /**
     * For each non-null anim in order, it resolves a path, posts addBalloon to the UI thread and
     * sleeps one second, so balloons appear a second apart and the calling thread is blocked
     * meanwhile. stop() ends the loop before the next anim.
     */
    private class BalloonProducer implements Runnable {
        BalloonView owner;
        private List<BalloonAnim> anims;
        private boolean running;

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            if (anims != null && anims.size() > 0) {
                for (int i = 0; running && i < anims.size(); i++) {
                    final BalloonAnim anim = anims.get(i);
                    if (anim != null) {
                        final PointQuad quad = owner.findWay(anim.wayNum);
                        owner.post(() -> owner.addBalloon(anim, quad));
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.i("BalloonView", "生产结束");
        }
    }
}
