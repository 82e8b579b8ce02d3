/*
 * Shows and hides the SVGA loading animation in the video_loading view as video load progress
 * changes. Each call to startLoading starts a new asynchronous parse of loading.svga. The parse
 * callback plays the animation only if stopLoading has not marked the state as stopped since then.
 * The state field, guarded by lock, is shared by these calls. Value 0 means loading was asked for
 * but nothing is shown yet, 1 means the animation was started, and 2 means it was stopped. View
 * changes made by stopLoading and adjustLayout are posted to the main looper. release stops
 * loading and clears any posts still pending.
 */
package com.galmeto.kkcommon.room;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class VideoLoadingManager {

    /**
     * 0 means requested but not shown, 1 means playing and 2 means stopped. Read and written only
     * inside synchronized(lock), because the parse callback may run at a different time from start
     * and stop calls.
     */
    int state = 0;
    Object lock = new Object();

    /**
     * If the root view has no video_loading view, loadingView is null and the view work in every
     * method is skipped.
     */
    public VideoLoadingManager(View rootView) {
        loadingView = (SVGAImageView) rootView.findViewById(R.id.video_loading);
    }

    protected SVGAImageView loadingView;

    /**
     * Stops first and then clears the drawable. Removing callbacks afterwards also drops the hide
     * runnable that stopLoading has just posted, so the view's visibility may be left unchanged.
     */
    public void release() {
        stopLoading();
        if (loadingView != null) {
            loadingView.setImageDrawable(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Bound to the main looper, so posted visibility and layout changes run on the UI thread
     * whichever thread made the call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void startLoading() {
        Logger.info("VideoLoadingManager", "start ");
        if (loadingView != null) {
            synchronized (lock) {
                // A playing animation keeps state 1, so a later stop still hides it. Any other
                // state, including 2 after a stop, is reset to 0 so the new parse is allowed to
                // play.
                if (state != 1) {
                    state = 0;
                }
            }
            SVGAParser parser = new SVGAParser(loadingView.getContext());
            parser.parse("loading.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    synchronized (lock) {
                        // stopLoading ran after this parse began, so the result is dropped and
                        // nothing is shown.
                        if (state == 2) {
                            return;
                        }
                        state = 1;
                    }
                    Logger.info("VideoLoadingManager", "play ");
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setImageDrawable(drawable);
                        loadingView.startAnimation();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void stopLoading() {
        Logger.info("VideoLoadingManager", "stop");
        synchronized (lock) {
            // Nothing has been shown yet, so setting 2 is enough: the pending parse callback sees
            // it and does not play. No UI work is posted.
            if (state == 0) {
                state = 2;
                return;
            }
            state = 2;
        }
        if (loadingView != null && handler != null) {
            handler.post(() -> {
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                // The drawable is cleared only when an animation is actually running. A view that
                // is hidden but not animating keeps its drawable.
                if (loadingView.isAnimating()) {
                    loadingView.stopAnimation();
                    loadingView.setImageDrawable(null);
                }
            });
        }
    }

    /**
     * Every value below 100 calls startLoading again. For example, 30 and then 60 start two
     * parses, and 100 stops the animation.
     */
    public void onPercentChanged(int percent) {
        Logger.info("VideoLoadingManager", "percentLoading percent = " + percent);
        if (percent < 100) {
            startLoading();
        } else {
            stopLoading();
        }
    }
    /**
     * true centres the view vertically with a top margin of 0. false removes the centring rule (an
     * addRule value of 0 removes it) and sets a 155 dp top margin. The layout params must be
     * RelativeLayout params, or the cast throws when the runnable runs.
     */
    public void adjustLayout(boolean isAlternative) {
        if (loadingView != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                    if (layoutParams != null) {
                        if (isAlternative) {
                            layoutParams.topMargin = 0;
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        } else {
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                            layoutParams.topMargin = CommonUtil.dpToPx(155.0F);
                        }
                        loadingView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }
}
