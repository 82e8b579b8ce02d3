/*
 * Vertical text ticker: an optional icon followed by a RelativeLayout holding two overlapping
 * LoopTextViews. setList copies the strings, appends the first one again, and starts the flips.
 * scrollRunnable reposts itself every delay ms while running; each run writes the current and next
 * strings into the two views and moves both up by scrollDistance over 500 ms, so one leaves as the
 * other enters. The leaving view stops its horizontal scroll when its animation starts, and the
 * entering view restarts it when its animation ends. Detaching stops the flips, and attaching
 * resumes them if they were running.
 */
package com.galmeto.kkcommon.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends LinearLayout {

    /**
     * textColor and textSize stay 0 unless set by attributes, and 0 means leave the text view's
     * own value.
     */
    private int textColor;
    private float textSize;
    private Drawable icon;
    private Handler handler;
    private Runnable scrollRunnable;
    /**
     * Milliseconds between flips, including the first one after start.
     */
    private int delay = 5000;

    /**
     * Which view enters: true means textView2 comes up from below while textView1 leaves upward;
     * false is the reverse.
     */
    private boolean toggle = false;
    /**
     * Position in list of the string written to the leaving view on the next flip.
     */
    private int index = 0;

    private LoopTextView textView1, textView2;


    private int startY1, startY2, endY1, endY2;
    /**
     * Pixels each flip moves the views; fixed, not tied to the view height.
     */
    private int scrollDistance = 100;

    private boolean running = false;
    private boolean resumeOnAttach = false;
    /**
     * Left padding of both text views in pixels; lv_margin_left overrides the default.
     */
    private int marginLeft = 25;

    private ImageView iconView;
    private RelativeLayout container;

    private List<String> list;


    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        list = new ArrayList<>();
        readAttributes(context, attrs);
        initViews();

    }


    private void readAttributes(Context context, AttributeSet attrs) {
        // Only attributes present in the set are visited, so any not given keep their field
        // defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoopView);
        if (ta != null) {
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.LoopView_lv_text_color) {
                    textColor = ta.getColor(attr, 0);

                } else if (attr == R.styleable.LoopView_lv_text_size) {
                    textSize = ta.getDimension(attr, 1.0F);

                } else if (attr == R.styleable.LoopView_lv_text_icon) {
                    icon = ta.getDrawable(attr);
                } else if (attr == R.styleable.LoopView_lv_margin_left) {
                    marginLeft = (int) ta.getDimension(attr, 25);
                }
            }
            ta.recycle();
        }
    }

    private void initViews() {
        // Order matters: attributes are read first so createIcon and createTextView see them, and
        // both text views exist before createContainer adds them.
        iconView = createIcon();
        textView1 = createTextView();
        textView2 = createTextView();
        container = createContainer();

        if (iconView != null) {
            addView(iconView);
        }
        addView(container);

        // Bound to the constructing thread's looper, so construct on the UI thread.
        handler = new Handler();

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    toggle = !toggle;
                    // Example with [A,B,C] stored as [A,B,C,A]: the runs show A→B, B→C, C→A; then
                    // index 3 is the last slot, so it resets to 0 and shows A→B. The appended copy
                    // makes the wrap look seamless.
                    if(index == list.size()-1){
                        index = 0;
                    }
                    if (toggle) {
                        textView1.setText(list.get(index++));
                        textView2.setText(list.get(index));
                        Logger.info("cc", "true tv1 =" + textView1.getText() + "tv2 = " + textView2.getText());
                    } else {
                        textView2.setText(list.get(index++));
                        textView1.setText(list.get(index));
                        Logger.info("cc", "false tv1 =" + textView1.getText() + "tv2 = " + textView2.getText());
                    }
                    // Example with toggle true: textView1 goes from 0 to -100 and leaves, while
                    // textView2 goes from 100 to 0 and enters.
                    startY1 = toggle ? 0 : scrollDistance;
                    endY1 = toggle ? -scrollDistance : 0;

                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(textView1, "translationY", startY1, endY1).setDuration(500);
                    animator1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Start offset 0 marks the leaving view.
                            if (startY1 == 0) {
                                textView1.stopScroll();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A positive start offset marks the entering view, which is now in
                            // place.
                            if (startY1 > 0) {
                                textView1.restart();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });


                    startY2 = toggle ? scrollDistance : 0;
                    endY2 = toggle ? 0 : -scrollDistance;


                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(textView2, "translationY", startY2, endY2).setDuration(500);
                    animator2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (startY2 == 0) {
                                textView2.stopScroll();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (startY2 > 0) {
                                textView2.restart();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator1.start();
                    animator2.start();

                    // The runnable reposts itself, so flips continue until stop clears running or
                    // removes the callback.
                    handler.postDelayed(scrollRunnable, delay);
                }
            }
        };

    }

    private ImageView createIcon() {
        if (icon == null) {
            return null;
        } else {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = CommonUtil.dpToPx(10.0F);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setImageDrawable(icon);
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }
    }

    private RelativeLayout createContainer() {
        RelativeLayout view = new RelativeLayout(getContext());
        // As a match-parent child of this horizontal layout, it takes the width left after the
        // icon.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(lp);
        // No layout rules are set, so both text views overlap and only their translationY
        // separates them.
        view.addView(textView1);
        view.addView(textView2);
        return view;
    }


    private LoopTextView createTextView() {
        LoopTextView loopTextView = new LoopTextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        loopTextView.setLayoutParams(layoutParams);
        loopTextView.setGravity(Gravity.CENTER_VERTICAL);
        loopTextView.setSingleLine();
        // textSize is in pixels, as read from the dimension attribute. Size and colour apply only
        // when given; otherwise the text view keeps its own.
        if (textSize > 0) {
            loopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != 0) {
            loopTextView.setTextColor(textColor);
        }
        // Right padding is a fixed 25 px.
        loopTextView.setPadding(marginLeft, 0, 25, 0);
        return loopTextView;
    }


    public void setDelayTime(int delay) {
        this.delay = delay;
    }

    public List<String> getList() {
        return list;
    }

    /**
     * Resets to the initial layout: textView1 in place and textView2 one distance above. The
     * caller's list is copied, not kept. An empty list leaves the views' current text and starts
     * nothing. A single entry is shown and scrolled horizontally but never flipped.
     */
    public void setList(List<String> list) {
        stop();
        toggle = false;
        textView1.setTranslationY(0);
        textView2.setTranslationY(-scrollDistance);
        textView2.stopScroll();
        textView1.stopScroll();
        this.list.clear();
        this.list.addAll(list);
        if (this.list.size() == 1) {
            index = 0;
            textView1.setText(this.list.get(0));
            textView1.restart();
        }

        if (list.size() > 1) {

            // A copy of the first entry goes at the end for the wrap shown in scrollRunnable.
            this.list.add(list.get(0));
            index = 0;
            textView1.setText(this.list.get(0));
            textView1.restart();
            start();
        }

    }

    public void start() {
        // Needs at least two stored entries. Removing any queued run first keeps repeated starts
        // from posting two loops.
        if(list.size()>1){
            handler.removeCallbacks(scrollRunnable);
            running = true;
            handler.postDelayed(scrollRunnable, delay);
        }

    }

    public void stop() {
        handler.removeCallbacks(scrollRunnable);
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records running before stop clears it, so onAttachedToWindow can resume.
        resumeOnAttach = running;
        stop();
        super.onDetachedFromWindow();
    }
}
