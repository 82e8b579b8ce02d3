/*
 * Wraps a scrollable child in a pull-down-to-refresh container with a header bar above it. Touches
 * go through dispatchTouchEvent to a GestureDetector. Its onScroll turns downward drags into a
 * negative offset and a state, and only tracks drags when child 1 is an AbsListView or ScrollView.
 * On release, ScrollRunnable animates offset toward a target by feeding deltas to onPull, and
 * updateLayout repositions header and content after each step. Reaching exactly the header height
 * in state 5 starts a refresh with a timeout; finishRefresh, or showResult followed by its delayed
 * hide, slides everything back to offset 0.
 */
package com.galmeto.kk.main.liveroom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * Child 0 is always the inflated header added in initViews; child 1 is the content. Only onScroll
 * does work among the gesture callbacks, and all of them return false so the detector never
 * consumes an event.
 */
public class PullToRefresh extends FrameLayout implements OnGestureListener {
    private static final String TAG = PullToRefresh.class.getSimpleName();
    /**
     * May be null; state 6 is still entered, but no timeout is armed and onRefresh is not called.
     */
    private UpdateHandle updateHandle;
    private GestureDetector gestureDetector;
    /**
     * One instance reused for every animated scroll; starting a new scroll cancels the previous
     * one's queued frame.
     */
    private ScrollRunnable scrollRunnable;

    /**
     * 是否滚动中
     */
    private boolean scrolling;

    /**
     * Y轴偏移量
     */
    private int offset;

    /**
     * 头部高度, 下拉超过此距离会触发刷新
     */
    private int headerHeight = (int) (AppEnvironment.screenDensity * 66);
    /**
     * 35 dp scaled by screen density; showNumBar scrolls until offset equals -dragDistance, so
     * part of the bar stays visible while the result number shows.
     */
    private int dragDistance = (int) (AppEnvironment.screenDensity * 35);

    /**
     * 状态 1 初始|2 下拉|3 下拉后松开|4 下拉超过头部高度|5 超过后松开|6 刷新中|8 显示刷新结果
     */
    private int state;
    private ImageView arrowView;
    private ProgressBar progressBar;
    /**
     * Tracks the arrow's current rotation so each flip animation runs only once per crossing of
     * the header height.
     */
    private boolean arrowPointingDown = true;
    private TextView titleView;
    /**
     * Rotates 0 to -180 degrees about the view's center; fillAfter keeps the end rotation after
     * the animation ends.
     */
    private RotateAnimation flipUpAnim;
    private RotateAnimation flipDownAnim;

    /**
     * 上次刷新的日期
     */
    private String updateDate;

    /**
     * 刷新+1的控件
     */
    private TextView refreshNumView;

    /**
     * Grows refreshNumView's width from 10 dp to the screen width over 200 ms; the view's layout
     * params must be RelativeLayout.LayoutParams or the cast in the listener fails.
     */
    private ValueAnimator numWidthAnimator;

    /**
     * Created lazily by initRunnables on the first showResult; finishRefresh uses null here to
     * skip result cleanup.
     */
    private Runnable showNumRunnable;

    private Runnable hideNumRunnable;

    /**
     * 正在显示刷新结果
     */
    private boolean resultShowing;

    /**
     * Replaced on each refresh start and removed when a result arrives.
     */
    private Runnable timeoutRunnable;

    /**
     * The timeout is posted 500 ms before this, so it fires after 4500 ms.
     */
    private long timeoutMillis = 5000;
    private long lastRefreshTime = 0;

    // 刷新完成
    private boolean refreshFinished = false;

    protected FrameLayout contentLayout;
    private ImageView loadingImageView;
    private AnimationDrawable animationDrawable;
    /**
     * Child 1's top padding from the last onLayout; onScroll treats the list as at its top when
     * its first child sits at this y.
     */
    private int contentPaddingTop = 0;

    /**
     * Set by the state 1 case so the fall-through into the state 2/3 code does not restart the
     * loading animation.
     */
    private boolean animationStopped = false;
    /**
     * True once a state 4 or 5 layout has run; reset by state 1, 2 and 3 layouts, and read by the
     * state 5 case.
     */
    private boolean pulledBeyond = false;

    /**
     * initViews runs first so the header becomes child 0 before any other child is added.
     */
    public PullToRefresh(Context context) {
        super(context);
        initViews();
        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initView();
    }

    /**
     * The detector sees every event first, so onScroll can update offset before children get the
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent arg0) {
        // In state 6 children never see the event, and this snapshot of scrolling is what is
        // returned.
        boolean flag = scrolling;
        gestureDetector.onTouchEvent(arg0);
        switch (arg0.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // This extra action code is handled the same way as up and cancel.
            case 0x106:
                // Release turns drag states into released ones: 2 (below header height) to 3, and
                // 4 (beyond it) to 5.
                if (state == 2)
                    state = 3;

                if (state == 4)
                    state = 5;

                handleRelease();
                break;

            case MotionEvent.ACTION_MOVE:
                // A nonzero top on child 1 means the content is pulled down, so the views are
                // re-placed to match offset.
                if (getChildCount() > 1 && getChildAt(1).getTop() != 0) {
                    updateLayout();
                }
                break;
            default:
                break;
        }

        if (state != 6)
            flag = super.dispatchTouchEvent(arg0);

        // While the content is displaced, children also get a cancel so they drop pressed or
        // scrolling state. This rewrites the action of the event object that was passed in.
        if (getChildCount() > 1 && getChildAt(1).getTop() != 0) {
            arg0.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(arg0);
            updateLayout();
        }
        return flag;
    }

    private void initView() {
        // Long press is disabled so a held finger keeps producing scroll callbacks.
        gestureDetector = new GestureDetector(this);
        scrollRunnable = new ScrollRunnable();
        state = 1;
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Positions the views to match offset with offsetTopAndBottom: child 1's top becomes -offset
     * and the header's top becomes -headerHeight - offset. For example, offset -40 with
     * headerHeight 66 puts the list top at 40 and the header top at -26. Title, arrow, progress
     * and loading animation are also set per state. State 8 and unknown states only invalidate.
     */
    private void updateLayout() {
        View headerView = getChildAt(0);
        View listView = getChildAt(1);

        if (updateDate == null)
            updateDate = "";

        switch (state) {
            // State 1 hides the header and stops the animation, then falls through. The state 2/3
            // code makes the header visible again but skips restarting the animation.
            case 1:
                if (headerView.getVisibility() != View.INVISIBLE)
                    headerView.setVisibility(View.INVISIBLE);

                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        Logger.debug(TAG, "animationDrawable.stop()");
                    }
                }

                animationStopped = true;
                // fall through
            case 2:
            case 3:
                int listTop = listView.getTop();
                // The shift needed to move the list's top from listTop to -offset.
                listView.offsetTopAndBottom(-offset - listTop);
                if (headerView.getVisibility() != View.VISIBLE)
                    headerView.setVisibility(View.VISIBLE);
                int headViewTop = headerView.getTop();
                headerView.offsetTopAndBottom(-headerHeight - offset - headViewTop);
                titleView.setText(getContext().getResources().getString(R.string.pull_to_refresh));

                progressBar.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.VISIBLE);

                if (animationDrawable != null) {
                    if (!animationDrawable.isRunning() && !animationStopped) {
                        animationDrawable.start();
                        Logger.debug(TAG, "animationDrawable.start()");
                    }
                }

                animationStopped = false;
                pulledBeyond = false;

                // Flip the arrow back down only if a state 4/5 layout had flipped it up.
                if (!arrowPointingDown) {
                    arrowPointingDown = true;
                    arrowView.setAnimation(flipDownAnim);
                    flipDownAnim.start();
                }
                break;
            // Stops the animation only if no state 4 or 5 layout has run since the last state 2/3
            // layout.
            case 5:
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning() && !pulledBeyond) {
                        animationDrawable.stop();
                        Logger.debug(TAG, "animationDrawable.stop()");
                    }
                }
                // fall through
            case 4:
                int listTop2 = listView.getTop();
                listView.offsetTopAndBottom(-offset - listTop2);
                if (headerView.getVisibility() != View.VISIBLE)
                    headerView.setVisibility(View.VISIBLE);
                int headViewTop3 = headerView.getTop();
                headerView.offsetTopAndBottom(-headerHeight - offset - headViewTop3);

                titleView.setText(getResources().getString(R.string.release_to_refresh));

                progressBar.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                if (arrowPointingDown) {
                    arrowPointingDown = false;
                    arrowView.setAnimation(flipUpAnim);
                    flipUpAnim.start();
                }

                pulledBeyond = true;
                break;
            // While refreshing, the header follows offset, the arrow is removed and its rotation
            // cleared, and the progress bar is shown.
            case 6:
                int listTop3 = listView.getTop();
                listView.offsetTopAndBottom(-offset - listTop3);
                int headViewTop4 = headerView.getTop();
                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
                if (arrowView.getVisibility() != View.INVISIBLE)
                    arrowView.setVisibility(View.INVISIBLE);

                titleView.setText(getResources().getString(R.string.kk_refreshing));
                headerView.offsetTopAndBottom(-headerHeight - offset - headViewTop4);
                if (headerView.getVisibility() != View.VISIBLE)
                    headerView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                arrowView.clearAnimation();
                break;
            default:
                break;
        }
        invalidate();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // In the layout editor no child views are created here.
        if (this.isInEditMode()) return;
        final Context ctx = getContext();

        numWidthAnimator = ValueAnimator.ofInt(CommonUtil.dpToPx(10), AppEnvironment.screenWidth);
        numWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) refreshNumView.getLayoutParams();
                params.width = (int) animation.getAnimatedValue();
               refreshNumView.setLayoutParams(params);
            }
        });
        numWidthAnimator.setDuration(200);

        flipUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setInterpolator(new LinearInterpolator());
        flipUpAnim.setDuration(200);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setInterpolator(new LinearInterpolator());
        flipDownAnim.setDuration(200);
        flipDownAnim.setFillAfter(true);

        //添加下拉刷新
        View headerView = LayoutInflater.from(ctx).inflate(R.layout.kk_room_update_bar, null);
        headerView.setVisibility(INVISIBLE);
        this.addView(headerView);

        arrowView = new ImageView(ctx);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        arrowView.setScaleType(ScaleType.FIT_CENTER);
        arrowView.setLayoutParams(imageViewParams);
        arrowView.setImageResource(R.drawable.kk_room_update_arrow_down);
        arrowView.setScaleType(ScaleType.CENTER_INSIDE);

        // Found through child 0 because the header is the only child at this point.
        contentLayout = (FrameLayout) getChildAt(0).findViewById(R.id.iv_content);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.kk_group_grey));


        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressParams.gravity = Gravity.CENTER_VERTICAL;
        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLargeInverse);
        int padding = (int) (12 * AppEnvironment.screenDensity);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setLayoutParams(progressParams);

        loadingImageView = new ImageView(ctx);
        contentLayout.addView(loadingImageView);
        FrameLayout.LayoutParams loadingImageViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingImageViewParams.topMargin = CommonUtil.dpToPx(getContext(), 10);
        loadingImageView.setLayoutParams(loadingImageViewParams);
        loadingImageView.setImageResource(R.drawable.kk_room_update_anim);
        // The cast requires the drawable resource to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        loadingImageView.setVisibility(View.VISIBLE);

        // this.findViewById can only find views inside the header here, since it is the only
        // child.
        titleView = (TextView) findViewById(R.id.tv_title);

        refreshNumView = (TextView) findViewById(R.id.refresh_num);
    }

    /**
     * Lays child 1 out shifted down by -offset, with the header just above it, shifted by child
     * 1's top padding. For example, offset -30, headerHeight 66 and padding 0 put the header at
     * -36..30 and the list top at 30. IllegalStateException from layout is swallowed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = getMeasuredHeight();
        try {
            if (isInEditMode()) {
                return;
            }
            View header = getChildAt(0);
            final View listview = getChildAt(1);
            contentPaddingTop = listview.getPaddingTop();
            int top = -headerHeight - offset;
            header.layout(0, top + contentPaddingTop, getMeasuredWidth(), -offset + contentPaddingTop);
            listview.layout(0, -offset, getMeasuredWidth(), height - offset);
        } catch (IllegalStateException e) {
            // 忽略布局异常
        }
    }

    /**
     * Ignored while a result is showing; hideNumRunnable calls it again once the result is hidden.
     * It marks the refresh done, so a still-pending timeout does nothing. It also cancels any
     * result display and stores the date.
     */
    public void finishRefresh(String date) {
        if (!resultShowing) {
            refreshFinished = true;
            if (showNumRunnable != null) {
                refreshNumView.setVisibility(View.GONE);
                numWidthAnimator.cancel();
                this.removeCallbacks(showNumRunnable);
                this.removeCallbacks(hideNumRunnable);
            }
            System.currentTimeMillis();
            this.updateDate = date;
            // If the header is displaced, go to state 1 and animate offset back to 0.
            if (offset != 0) {
                state = 1;
                scrollToRefreshing();
            }
        }
    }

    /**
     * 显示刷新操作结果(利用刷新条显示一个数字)。结果显示完毕后若尚未完成刷新则自动调用finishRefresh以便隐藏刷新条。
     *
     * @param num 刷新操作返回的结果。
     */
    public void showResult(CharSequence num) {
        // Only acts during a refresh (state 6), and ignores a null result.
        if (state == 6 && num != null) {
            resultShowing = true;
            if (timeoutRunnable != null) {
                this.removeCallbacks(timeoutRunnable);
            }
            refreshNumView.setText(num);
            // State 8 keeps onPull applying deltas, so showNumBar's scroll actually moves offset.
            state = 8;
            if (showNumRunnable == null) {
                initRunnables();
            }
            this.removeCallbacks(showNumRunnable);
            // After 50 ms the number view appears and the 2000 ms hide is scheduled, which then
            // calls finishRefresh if nothing else has.
            this.postDelayed(showNumRunnable, 50);
            showNumBar();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * distanceY is the previous y minus the current y, so a downward drag is negative. Half of it
     * is added to offset, truncated to int and clamped at 0. For example, offset -60 with
     * distanceY -14 gives -67. That is beyond headerHeight 66, so the state becomes 4. Returns
     * false so the detector consumes nothing.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View listview = getChildAt(1);
        if (this.getChildCount() == 0) {
            return false;
        }
        if (listview instanceof AbsListView) {// listView
            if (((AbsListView) listview).getChildAt(0) != null) {
                int curTop = ((AbsListView) listview).getChildAt(0).getTop();
                // Mostly horizontal movement at the top is left to the children.
                if (curTop == contentPaddingTop && Math.abs(distanceX) > Math.abs(distanceY)) {
                    return false;
                }
                // A pull is only tracked while the first visible list child is at the padded top.
                if (curTop == contentPaddingTop) {
                    if (((AbsListView) listview).getChildAt(0) == null
                            || ((AbsListView) listview).getChildAt(0).getTop() < contentPaddingTop) {
                        return false;
                    }
                    offset += distanceY / 2;
                    if (offset > 0) {
                        offset = 0;
                    }
                    if (Math.abs(offset) <= headerHeight) {
                        state = 2;
                    } else {
                        state = 4;
                    }
                    // For lists, onPull is reported only while actually pulled down; for a
                    // ScrollView it is reported on every tracked scroll.
                    if (offset < 0 && updateHandle != null) {
                        updateHandle.onPull();
                    }
                    updateLayout();
                }
            }
        } else if (listview instanceof ScrollView) {
            int scrollY = ((ScrollView) listview).getScrollY();
            if (scrollY == 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
                return false;
            }
            if (scrollY == 0) {
                if (((ScrollView) listview).getChildAt(0) == null
                        || ((ScrollView) listview).getScrollY() != 0) {
                    return false;
                }
                offset += distanceY / 2;
                if (offset > 0) {
                    offset = 0;
                }
                if (Math.abs(offset) <= headerHeight) {
                    state = 2;
                } else {
                    state = 4;
                }
                if (updateHandle != null) {
                    updateHandle.onPull();
                }
                updateLayout();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Does nothing when the content is not pulled down.
     */
    private boolean handleRelease() {
        if (offset >= 0) {
            return true;
        }

        switch (state) {
            // Released below the header height: state 1 and animate offset back to 0.
            case 3:
                if (Math.abs(offset) < headerHeight)
                    state = 1;
                scrollToRefreshing();
                break;
            // Released beyond it: animate until offset equals -headerHeight. For example, offset
            // -100 with headerHeight 66 scrolls by 34. onPull then starts the refresh when that
            // position is reached.
            case 5:
                state = 5;
                scrollToTop();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Target offset is -dragDistance. For example, offset -66 with dragDistance 35 scrolls by 31.
     */
    private void showNumBar() {
        int duration = 370;
        scrollRunnable.startScrollBy(-offset - dragDistance, duration);
    }

    /**
     * Animates offset to 0 and then notifies the handle's onReleaseScroll.
     */
    private void scrollToRefreshing() {
        int duration = 700;
        scrollRunnable.startScrollBy(-offset, duration);
        if (updateHandle != null) {
            updateHandle.onReleaseScroll();
        }
    }

    private void scrollToTop() {
        int duration = 700;
        scrollRunnable.startScrollBy(-offset - headerHeight, duration);
    }

    /**
     * Both runnables are created together, so a non-null showNumRunnable implies hideNumRunnable
     * exists too.
     */
    private void initRunnables() {
        if (showNumRunnable == null) {
            showNumRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshNumView.setVisibility(View.VISIBLE);
                    // Restart the width animation from 10 dp even if a previous run is still
                    // going.
                    numWidthAnimator.cancel();
                    numWidthAnimator.start();
                    PullToRefresh.this.removeCallbacks(hideNumRunnable);
                    PullToRefresh.this.postDelayed(hideNumRunnable, 2000);
                }
            };

            hideNumRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the flag first, so the finishRefresh call below is not ignored.
                    resultShowing = false;
                    if (!refreshFinished) {
                        PullToRefresh.this.finishRefresh("");
                    }
                }
            };
        }
    }

    /**
     * onRefresh fires once on entering state 6; onPull fires during drags; onReleaseScroll fires
     * whenever a scroll back to offset 0 starts.
     */
    public interface UpdateHandle {
        void onRefresh();

        void onPull();

        void onReleaseScroll();
    }

    /**
     * Animates offset using a Scroller's x axis. Each frame passes the change in scroller position
     * to onPull and re-lays out, reposting itself until the scroller finishes.
     */
    class ScrollRunnable implements Runnable {
        private Scroller scroller;
        private int lastOffset;

        public ScrollRunnable() {
            Context ctx = getContext();
            scroller = new Scroller(ctx);
        }

        private void stopScroll() {
            PullToRefresh.this.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Computed before this frame's delta is applied. It is false exactly when the header
            // is fully shown, which onPull takes as the refresh trigger.
            boolean needScroll = Math.abs(offset) != headerHeight;
            Scroller scroller = this.scroller;
            boolean isScrolling = scroller.computeScrollOffset();
            int curY = scroller.getCurrX();
            // Negated frame delta. For example, startScrollBy(34) runs the scroller from 0 to -34,
            // and the frames' deltas add up to +34 on offset.
            int offsetY = lastOffset - curY;
            PullToRefresh.this.onPull(offsetY, needScroll);
            updateLayout();
            if (isScrolling) {
                lastOffset = curY;
                post(this);
                return;
            }
            // After the last frame, scrolling stays true unless offset ended exactly at
            // -headerHeight.
            PullToRefresh.this.scrolling = needScroll;
            PullToRefresh.this.removeCallbacks(this);
        }

        /**
         * Asks for offset to change by the given amount; a zero distance becomes -1 so the
         * scroller has a nonzero distance to run.
         */
        public void startScrollBy(int offset, int duration) {
            if (offset == 0) {
                offset -= 1;
            }
            // Drops any queued frame of an earlier scroll before restarting the scroller from 0.
            stopScroll();
            lastOffset = 0;
            scroller.startScroll(0, 0, -offset, 0, duration);
            scrolling = true;
            PullToRefresh.this.post(this);
        }

    }

    /**
     * Applies one ScrollRunnable delta. In state 5 with triggerRefresh false, it moves to state 6
     * and, if a handle is set, arms a timeout and calls onRefresh. Deltas are added only in states
     * 3, 5 and 8, or in state 1 while scrolling is true. State 6 holds offset where it is.
     */
    public void onPull(float scrollY, boolean triggerRefresh) {
        if (state != 1) {
            if (!triggerRefresh && state == 5) {
                state = 6;
                if (updateHandle != null) {
                    refreshFinished = false;
                    lastRefreshTime = System.currentTimeMillis();
                    // Any earlier timeout is cancelled so only one is pending.
                    if (timeoutRunnable != null) {
                        removeCallbacks(timeoutRunnable);
                        timeoutRunnable = null;
                    }
                    if (timeoutRunnable == null) {
                        timeoutRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!refreshFinished) {
                                    CommonUtil.showToast(CommonSetting.getInstance().getContext().getString(R.string.kk_home_error_no_network));
                                    PullToRefresh.this.finishRefresh("");
                                }
                            }
                        };
                    }
                    // If the refresh has not finished after 4500 ms, a no-network toast is shown
                    // and finishRefresh("") hides the header.
                    postDelayed(timeoutRunnable, timeoutMillis - 500);
                    updateHandle.onRefresh();
                }
            }
            if (state == 5 || state == 3 || state == 8)
                offset += scrollY;
        } else if (scrolling) {
            this.offset += scrollY;
        }
    }


    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateHandle(UpdateHandle handle) {
        updateHandle = handle;
    }

    public UpdateHandle getUpdateHandle() {
        return this.updateHandle;
    }

}
