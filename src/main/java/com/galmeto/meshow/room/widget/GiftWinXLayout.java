/*
 * Shows a gift win multiplier as a badge and fades it away. Counts of 500, 1000 and 1500 use a
 * dedicated image; any other count is shown as text with a background that alternates between two
 * drawables on each call. fadeOut keeps the badge visible for 1200 ms, fades it over 300 ms, then
 * hides it at full alpha, ready for the next call.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class GiftWinXLayout extends FrameLayout {
    TextView levelLow;
    ImageView levelHigh;
    private ObjectAnimator fadeAnimator;

    public GiftWinXLayout(Context context) {
        this(context, null);
    }

    public GiftWinXLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.kk_gift_win_x_layout, this);
        levelLow = (TextView) findViewById(R.id.level_low);
        levelHigh = (ImageView) findViewById(R.id.level_high);
    }

    /**
     * Inflates the children; showCount needs levelLow and levelHigh from it.
     */
    public GiftWinXLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.kk_gift_win_x_layout, this);
        levelLow = (TextView) findViewById(R.id.level_low);
        levelHigh = (ImageView) findViewById(R.id.level_high);
    }

    /**
     * Returns this so a fade can be chained, as the banner's setWin does.
     */
    public GiftWinXLayout showCount(int xCount) {
        if (xCount == 500) {
            levelLow.setVisibility(INVISIBLE);
            levelHigh.setVisibility(VISIBLE);
            levelHigh.setImageResource(R.drawable.kk_gift_win_500);
        } else if (xCount == 1000) {
            levelLow.setVisibility(INVISIBLE);
            levelHigh.setVisibility(VISIBLE);
            levelHigh.setImageResource(R.drawable.kk_gift_win_1000);
        } else if (xCount == 1500) {
            levelLow.setVisibility(INVISIBLE);
            levelHigh.setVisibility(VISIBLE);
            levelHigh.setImageResource(R.drawable.kk_gift_win_1500);
        }else {

            // The tag records which background was used last. Null or 2 selects x_2 and sets the
            // tag to 1; 1 selects x_1 and sets it to 2. Calls therefore go x_2, x_1, x_2, and so
            // on.
            if (levelLow.getTag() != null && ((int)levelLow.getTag()) == 1) {
                levelLow.setTag(2);
                levelLow.setBackgroundResource(R.drawable.kk_gift_win_x_1);
            } else {
                levelLow.setBackgroundResource(R.drawable.kk_gift_win_x_2);
                levelLow.setTag(1);
            }
            levelLow.setVisibility(VISIBLE);
            // Example: 3 shows "3" followed by the kk_times string.
            levelLow.setText("" + xCount + ResourceUtil.getStringRes(R.string.kk_times));

            levelHigh.setVisibility(INVISIBLE);
        }

        return this;
    }

    /**
     * Reuses one animator. A second win while fading restarts the full 1200 ms hold instead of
     * stacking fades.
     */
    public GiftWinXLayout fadeOut() {

        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            fadeAnimator.setDuration(300);
            fadeAnimator.setStartDelay(1200);

            fadeAnimator.addListener(new GiftComboLayout.CancelAwareAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.INVISIBLE);
                    setAlpha(1f);
                }
            });
        }

        if (fadeAnimator.isRunning()) {
            // Cancel also fires onAnimationEnd, which hides the badge and restores alpha; the next
            // line makes it visible again before the restart.
            fadeAnimator.cancel();
        }

        setVisibility(View.VISIBLE);
        fadeAnimator.start();

        return this;
    }

}
