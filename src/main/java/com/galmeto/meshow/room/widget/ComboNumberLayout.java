/*
 * Shows a combo counter made of an x label, the hit number and an optional per-count multiplier,
 * inflated from a layout by the two-argument constructor. The level picks text and shadow colors
 * from two parallel six-entry tables, and the number's text size shrinks as the number grows.
 * addCombo makes the layout visible and, when setCanShowAni allows it, plays a bouncing pop that
 * shrinks the number from double size. A single AnimatorSet is built lazily and reused, so a pop
 * is not restarted while one is running.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.StrokeTextView;
import com.galmeto.meshow.room.R;

public class ComboNumberLayout extends FrameLayout {

    /**
     * Parallel to shadowColors: the same index gives a text color and its shadow, chosen by level.
     */
    public static int[] colors = new int[]{Color.parseColor("#ffd200"), Color.parseColor("#3df7c4"), Color.parseColor("#56eff8"),
            Color.parseColor("#fe8501"), Color.parseColor("#fe1f1b"), Color.parseColor("#ff1b8c") };

    static int[] shadowColors = new int[]{Color.parseColor("#564d24"), Color.parseColor("#D7FFF4"), Color.parseColor("#a8fffc"),
            Color.parseColor("#FFE49C"), Color.parseColor("#FFD4BD"), Color.parseColor("#FFEBA7")};

    private StrokeTextView xView;
    private StrokeTextView numView;
    private TextView xPerCountView;
    private int level;

    private AnimatorSet animator;

    private boolean canShowAni;

    public ComboNumberLayout(Context context) {
        super(context);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kk_combo_number_layout, this);
        xView = (StrokeTextView) findViewById(R.id.x);
        numView = (StrokeTextView) findViewById(R.id.num);
        xPerCountView = (TextView) findViewById(R.id.x_per_count);
        setLevel(0);
        setVisibility(View.GONE);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLevel() {
        return level;
    }

    public ComboNumberLayout setLevel(int level) {
        Logger.debug("ComboNumberLayout","number color level+"+level);
        this.level = level;
        // Only the upper bound is clamped; for example, level 9 uses index 5, the last colors.
        if (level >= colors.length) {
            this.level = colors.length - 1;
        }
        xView.setColors(colors[this.level],shadowColors[this.level]);
        numView.setColors(colors[this.level],shadowColors[this.level]);
        return this;
    }

    public int getNumWidth() {
        return numView.getWidth();
    }

    public int getNumRight() {
        // Layout width minus the widths of the number and the x label; all of these are zero
        // before the first layout pass.
        return getWidth() - getNumWidth() - xView.getWidth();
    }

    public ComboNumberLayout setXCount(int xCount) {
        // A multiplier of 1 or less hides the label but keeps its space, because INVISIBLE still
        // takes up room; the text is set either way.
        if (xCount <= 1) {
            xPerCountView.setVisibility(View.INVISIBLE);
        } else {
            xPerCountView.setVisibility(View.VISIBLE);
        }
        xPerCountView.setText("x" + xCount + " ");
        return this;
    }

    public ComboNumberLayout setNumber(int number) {
        // Text size steps down with digit count: 28 for five or more digits, 30 for four, 32 for
        // three and 34 otherwise, so 1500 gets 30.
        if (number > 9999) {
            numView.setTextSize(28f);
        } else if (number > 999) {
            numView.setTextSize(30f);
        } else if (number > 99) {
            numView.setTextSize(32f);
        } else {
            numView.setTextSize(34f);
        }
        numView.setText(number + " ");
        return this;
    }

    /**
     * Shows the number of one more hit of a running combo, with its pop animation.
     */
    public void addCombo() {
        setVisibility(View.VISIBLE);
        showAnimation();
    }

    public void showAnimation(){
        if (canShowAni) {
            playPopAnimation(0);
        }
    }

    /**
     * Returns the shared set with its duration forced to 300 ms; a later pop resets it to 200 ms,
     * so callers and pops share one animator's state.
     */
    public AnimatorSet getAnimator() {
        initAnimator();
        animator.setDuration(300);
        return animator;
    }

    private void startAnimatorDelayed(int duration){
        initAnimator();
        // While a pop is running this does nothing, so rapid combos don't restart it halfway.
        if(!animator.isRunning()) {
            animator.setStartDelay(duration);
            animator.start();
        }
    }

    private void playPopAnimation(int duration){
        initAnimator();
        // Every pop runs for 200 ms, overriding the 250 ms set at creation or the 300 ms set by
        // getAnimator.
        animator.setDuration(200);
        startAnimatorDelayed(duration);
    }

    private void initAnimator(){
        // Built only on first use: numView scales from 2 to 1 on both axes with a bounce.
        if(animator == null) {
            animator = new AnimatorSet();
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(numView, "scaleX", 2f, 1f);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(numView, "scaleY", 2f, 1f);
            animator.setDuration(250);
            animator.setInterpolator(new BounceInterpolator());
            animator.playTogether(oa1,oa2);
            animator.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                    // Clears the flag at each start, so a cancel affects only the run it happened
                    // in; forcing visibility means a start through getAnimator also shows the
                    // layout.
                    cancelled = false;
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        setScaleX(1);
                        setScaleY(1);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void setCanShowAni(boolean canShowAni) {
        this.canShowAni = canShowAni;
    }

}
