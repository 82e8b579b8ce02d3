/*
 * Builds its two content rows in code and moves the whole bar by animating translationX. showItem
 * puts an item up at once and schedules its own slide-out, while showAnimated and hideAnimated
 * slide the bar in and out and accept listeners that stay on the shared animators until they are
 * removed. showing and shownItem track what is on screen. When the hide animator ends, it clears
 * showing, hides the view and calls the reach-bottom listener. destroy cancels both animators,
 * drops their listeners and quits the attached queue.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.room.chat.UserEnterItem;

/**
 * The bar above the chat list that announces a user entering the room. An entry item fills its
 * views (a plain line, or the sponsor's or potential user's line) and the bar slides in from the
 * left, stays, and slides out again; its queue decides when.
 */
public class UserInLayout extends FrameLayout {
    /**
     * Told when the bar has slid out and is down again.
     */
    public interface OnReachBottomListener {
        void onReachBottom();
    }

    /**
     * Length of each slide, both in and out.
     */
    private static final long ANIM_DURATION = 300L;
    /** How long an item shown without the queue stays. */
    private static final long SHOW_DURATION = 2000L;

    /**
     * Public final views, so bindView, which gets the whole layout, can set or toggle any of them.
     */
    public final LinearLayout normalLayout;
    public final ImageView starIcon;
    public final LinearLayout medalLayout;
    public final ImageView markIcon;
    public final ImageView medalIcon;
    public final ImageView levelIcon;
    public final TextView normalText;
    public final ImageView carIcon;
    public final LinearLayout potentialLayout;
    public final TextView potentialTitle;
    public final TextView potentialText;
    public final ImageView potentialCarIcon;

    /**
     * Both animators are reused for every show, and their values are set again just before each
     * start.
     */
    private final ObjectAnimator showAnimator;
    private final ObjectAnimator hideAnimator;
    private UserInMessageQueue manager;
    private OnReachBottomListener reachBottomListener;
    /**
     * True from a show call until the hide animation ends or destroy runs.
     */
    private boolean showing;
    /** The item on the bar now, shown directly or by the queue. */
    private UserEnterItem shownItem;

    public UserInLayout(Context context) {
        this(context, null);
    }

    public UserInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int iconSize = dp(16);

        normalLayout = new LinearLayout(context);
        normalLayout.setOrientation(LinearLayout.HORIZONTAL);
        normalLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The order of the addView calls is the left-to-right order: star, then the medal group
        // (mark, medal, level), then the text, then the car.
        starIcon = addIcon(normalLayout, iconSize);
        medalLayout = new LinearLayout(context);
        medalLayout.setOrientation(LinearLayout.HORIZONTAL);
        medalLayout.setGravity(Gravity.CENTER_VERTICAL);
        normalLayout.addView(medalLayout);
        markIcon = addIcon(medalLayout, iconSize);
        medalIcon = addIcon(medalLayout, iconSize);
        levelIcon = addIcon(medalLayout, iconSize);
        normalText = addText(normalLayout);
        carIcon = addIcon(normalLayout, dp(24));
        addView(normalLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        potentialLayout = new LinearLayout(context);
        potentialLayout.setOrientation(LinearLayout.HORIZONTAL);
        potentialLayout.setGravity(Gravity.CENTER_VERTICAL);
        potentialTitle = addText(potentialLayout);
        potentialText = addText(potentialLayout);
        potentialCarIcon = addIcon(potentialLayout, dp(24));
        addView(potentialLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Only the normal row is visible at first.
        potentialLayout.setVisibility(GONE);

        setPadding(dp(8), dp(2), dp(8), dp(2));
        // INVISIBLE, unlike GONE, keeps the bar laid out, so getWidth can give the slide distance.
        setVisibility(INVISIBLE);

        // Placeholder values from 0 to 0, which showAnimated and hideAnimated replace before
        // starting.
        showAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f);
        showAnimator.setDuration(ANIM_DURATION);
        hideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f);
        hideAnimator.setDuration(ANIM_DURATION);
        // Runs on a normal end and also on a cancel of a running hide, since cancel ends the
        // animation too, so cancelling a hide clears showing and calls onReachBottom as well.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
                setVisibility(INVISIBLE);
                if (reachBottomListener != null) {
                    reachBottomListener.onReachBottom();
                }
            }
        });
    }

    /**
     * Converts dp to pixels and truncates, for example 2 dp at density 2.625 is 5.25, which
     * becomes 5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Icons start GONE and take no room until something makes them visible.
     */
    private ImageView addIcon(LinearLayout parent, int size) {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = dp(2);
        parent.addView(icon, params);
        return icon;
    }

    private TextView addText(LinearLayout parent) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setSingleLine(true);
        parent.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setManager(UserInMessageQueue manager) {
        this.manager = manager;
    }

    public void setReachBottomListener(OnReachBottomListener reachBottomListener) {
        this.reachBottomListener = reachBottomListener;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows item at once, outside the queue, and slides it out after a while unless the queue
     * has taken the bar meanwhile.
     */
    public void showItem(final UserEnterItem item) {
        item.bindView(this);
        // The cancel comes before showing and visibility are set because a cancelled hide runs its
        // end callback, which sets showing false and makes the bar invisible; done in the other
        // order, that callback would undo this show.
        hideAnimator.cancel();
        // Snaps the bar to its resting place with no slide.
        setTranslationX(0f);
        setVisibility(VISIBLE);
        showing = true;
        shownItem = item;
        // Runs on the view's thread SHOW_DURATION (2 s) later.
        postDelayed(() -> {
            // Skipped if the bar was hidden in the meantime, another item replaced this one
            // (compared by reference), or a slide-in is running.
            if (showing && shownItem == item && !showAnimator.isRunning()) {
                hideAnimated(null);
            }
        }, SHOW_DURATION);
    }

    /**
     * Fills the bar from item and slides it in; listener hears the end of the slide.
     */
    public void showAnimated(UserEnterItem item, Animator.AnimatorListener listener) {
        item.bindView(this);
        hideAnimator.cancel();
        showing = true;
        shownItem = item;
        setVisibility(VISIBLE);
        // Starts off-screen to the left by at least 200 dp: a width of 300 px at density 2 gives
        // max(300, 400) = 400, so the slide starts at -400, and a width of 0 before layout also
        // gives 400.
        float from = -Math.max(getWidth(), dp(200));
        showAnimator.setFloatValues(from, 0f);
        // The listener joins the shared animator and is heard on later shows too, until
        // removeShowListener or destroy removes it.
        if (listener != null) {
            showAnimator.addListener(listener);
        }
        showAnimator.start();
    }

    /**
     * Slides the bar out to the left; listener hears the end of the slide.
     */
    public void hideAnimated(Animator.AnimatorListener listener) {
        // Starts from the current translation, so a hide that begins during a slide-in moves on
        // from where the bar is.
        hideAnimator.setFloatValues(getTranslationX(), -Math.max(getWidth(), dp(200)));
        if (listener != null) {
            hideAnimator.addListener(listener);
        }
        hideAnimator.start();
    }

    public void removeShowListener(Animator.AnimatorListener listener) {
        showAnimator.removeListener(listener);
    }

    public void removeHideListener(Animator.AnimatorListener listener) {
        hideAnimator.removeListener(listener);
    }

    /**
     * Stops the bar's animations and its queue.
     */
    public void destroy() {
        // Cancelling a running hideAnimator fires its end callback before the listeners are
        // removed below, so onReachBottom can still be called here.
        showAnimator.cancel();
        hideAnimator.cancel();
        showAnimator.removeAllListeners();
        hideAnimator.removeAllListeners();
        // The reference is cleared, so a second destroy does not quit the queue again.
        if (manager != null) {
            manager.quit();
            manager = null;
        }
        showing = false;
        setVisibility(INVISIBLE);
    }
}
