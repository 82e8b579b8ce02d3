/*
 * Plays one rain at a time. play loads every image URL through Glide at a fixed size and, once the
 * last load has answered, starts the rain with whatever bitmaps arrived. startRain places a fixed
 * number of drops with a random column, delay and speed, then runs a linear 0-to-1 animator whose
 * value onDraw turns into each drop's height. playing is set at the start of play and cleared when
 * all loads fail or the animator ends, so calls made during a rain are ignored.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.meshow.struct.TagListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The expression rain: the images of a rain fall from the top of the room to the bottom, each
 * from its own place and at its own time, for the rain's duration (its flag, in milliseconds).
 */
public class FlutterView extends View {
    /** Size of one falling image, in pixels. */
    public static final int IMAGE_WIDTH = 120;
    public static final int IMAGE_HEIGHT = 120;
    /**
     * Number of drops per rain; bitmaps are reused in turn when fewer than this loaded.
     */
    private static final int DROP_COUNT = 24;
    /**
     * Used when the rain's flag is 0 or negative.
     */
    private static final long DEFAULT_DURATION = 4000L;

    private static class Drop {
        Bitmap bitmap;
        float x;
        /**
         * Fraction of the animation, from 0 to 0.5, that passes before this drop appears.
         */
        float startFraction;
        /**
         * Multiple of the full fall distance covered per unit of animation fraction.
         */
        float speed;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final List<Drop> drops = new ArrayList<>();
    private final Random random = new Random();
    private ValueAnimator animator;
    private float fraction;
    private boolean playing;

    public FlutterView(Context context) {
        super(context);
    }

    public FlutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Loads the rain's images and lets them fall.
     */
    public void play(TagListBean rain) {
        if (rain == null || rain.names == null || rain.names.isEmpty() || playing) {
            return;
        }
        playing = true;
        final long duration = rain.flag > 0 ? rain.flag : DEFAULT_DURATION;
        final List<Bitmap> bitmaps = new ArrayList<>();
        final int total = rain.names.size();
        // A one-element array lets the anonymous targets increment a shared counter. Successes and
        // failures both count toward total, so the rain starts once every URL has answered.
        final int[] finished = {0};
        for (String url : rain.names) {
            // The application context keeps these loads from being tied to an activity's
            // lifecycle.
            Glide.with(getContext().getApplicationContext()).load(url).asBitmap()
                    .into(new SimpleTarget<Bitmap>(IMAGE_WIDTH, IMAGE_HEIGHT) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            bitmaps.add(bitmap);
                            // Only the answer that completes the count starts the rain. For 3 URLs
                            // with one failure, the third answer starts it with 2 bitmaps.
                            if (++finished[0] == total) {
                                startRain(bitmaps, duration);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                            if (++finished[0] != total) {
                                return;
                            }
                            // If every load failed, playing is reset so a later play call is
                            // accepted, and no animation starts.
                            if (bitmaps.isEmpty()) {
                                playing = false;
                            } else {
                                startRain(bitmaps, duration);
                            }
                        }
                    });
        }
    }

    private void startRain(List<Bitmap> bitmaps, long duration) {
        drops.clear();
        // Leaves room for one image width at the right edge. On a view narrower than an image, or
        // not yet laid out, the bound becomes 1, so nextInt still gets a positive bound and every
        // drop sits at x 0.
        int width = Math.max(getWidth() - IMAGE_WIDTH, 1);
        for (int i = 0; i < DROP_COUNT; i++) {
            Drop drop = new Drop();
            // With 5 bitmaps, drops 0 to 23 use images 0, 1, 2, 3, 4, 0, 1 and so on.
            drop.bitmap = bitmaps.get(i % bitmaps.size());
            drop.x = random.nextInt(width);
            drop.startFraction = random.nextFloat() * 0.5f;
            // The floor 1/(1-start) makes a late drop fall fast enough to leave the view by
            // fraction 1. A start of 0.5 needs speed 2, which overrides a random 1.5 to 2.5. A
            // start of 0.1 needs only 1.11, so the random part wins.
            drop.speed = Math.max(1.5f + random.nextFloat(), 1f / (1f - drop.startFraction));
            drops.add(drop);
        }
        // Made visible only here, after the images have loaded and the drops exist.
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // Each frame stores the progress and redraws; onDraw derives every drop's position
            // from this one value.
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing drops leaves onDraw nothing to draw, and invalidate wipes the last
                // frame; the view itself stays visible.
                drops.clear();
                playing = false;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // On a ValueAnimator, cancel also triggers onAnimationEnd, so drops are cleared and
            // playing is reset when the view leaves the window.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fall distance is the view height plus one image, so y runs from -IMAGE_HEIGHT, just
        // above the top, down to the bottom edge.
        int height = getHeight() + IMAGE_HEIGHT;
        for (Drop drop : drops) {
            float t = fraction - drop.startFraction;
            // A drop whose start fraction has not been reached is not drawn yet.
            if (t < 0) {
                continue;
            }
            // For a view 1000 high (distance 1120), speed 2 and t 0.25, y = 0.25*2*1120-120 = 440.
            float y = t * drop.speed * height - IMAGE_HEIGHT;
            // Once its top passes the bottom edge, the drop is skipped rather than drawn off
            // screen.
            if (y < getHeight()) {
                canvas.drawBitmap(drop.bitmap, drop.x, y, paint);
            }
        }
    }
}
