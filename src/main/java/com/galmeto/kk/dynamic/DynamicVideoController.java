/*
 * Drives the on-screen controls of a video player view: it reacts to player state changes, swaps a
 * bottom bar against a thin progress strip, and forwards button taps to a PlayerActionListener.
 * The player given through setDynamicVideoPlayer is queried by onClick, the progress updates and
 * setTopBottomVisible, so it must be set before the view is tapped or played. Once playback is
 * prepared, a java.util.Timer reposts progress updates to the view every 50 ms and queues a
 * GetUserInfoReq after five seconds of play, at most once in a row per roomId. A 3 second
 * CountDownTimer hides the controls while playing, and on completion a looping side-panel hint may
 * run while the guide setting is on. onReset tears down the timers and the hint and returns the
 * widgets to their idle layout.
 */
package com.galmeto.kk.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.UserDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.sns.req.GetUserInfoReq;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicVideoController extends BaseVideoView implements View.OnClickListener {

    public static final String TAG = DynamicVideoController.class.getSimpleName();

    /**
     * Feed entry whose validity (CommonUtil.isInfoValid) keeps tap toggling enabled and keeps the
     * frame cover shown, and whose roomId drives the play-time request.
     */
    private UserDetail userNews;

    public void setUserNews(UserDetail userNews) {
        this.userNews = userNews;
    }

    /**
     * Callbacks for the controller's buttons and gestures; every call site checks for a null
     * listener first, so an unset listener silently drops them.
     */
    public interface PlayerActionListener {
        void onBackClick();

        void onFirstActionClick();

        void onSecondActionClick();

        void onThirdActionClick();

        void onFourthActionClick();

        void onNextClick();

        void onControlsVisibilityChanged(boolean visible);

        void onDoubleTap();
    }

    private Context context;
    /**
     * Must be set before any click or state callback, since onClick, updateProgressUi and
     * setTopBottomVisible dereference it without a null check.
     */
    private VideoPlayer player;

    public DynamicVideoController(Context context) {
        super(context);
        this.context = context;
    }

    // UI Components
    private RelativeLayout bottomBar;
    private LinearLayout shareLayout;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView playPauseButton;
    private ImageView playButton;
    private ProgressBar loadingProgress;
    private LinearLayout replayLayout;
    private ImageView restartButton;
    private ImageView nextButton;
    private ImageView frameImage;
    public TextView closeView;

    private RelativeLayout sidePanel;
    private ImageView sideIconThree;
    private ImageView sideIconTwo;
    private LinearLayout firstActionLayout;
    private LinearLayout secondActionLayout;
    private LinearLayout thirdActionLayout;
    private LinearLayout fourthActionLayout;
    private ImageView sideIconOne;

    /**
     * Single reusable countdown; cancelHideTimer stops it but keeps the instance, so
     * startHideTimer restarts the same object.
     */
    private CountDownTimer hideTimer;
    /**
     * Both are discarded on cancel, because a cancelled java.util.Timer or TimerTask cannot be
     * scheduled again.
     */
    private TimerTask progressTask;
    private Timer progressTimer;

    /**
     * Mirrors whether bottomBar is shown; onClick toggles against it, so it should only change
     * through setTopBottomVisible or onReset.
     */
    private boolean controlsVisible;
    private PlayerActionListener listener;
    /**
     * Room id last reported by recordPlayTime; starts at 0 and blocks a repeat report for the same
     * roomId.
     */
    private long lastRecordedId;

    /**
     * Built lazily once by startSidePanelAnimation and kept for reuse, even after onReset drops
     * hintAnimatorSet.
     */
    private ObjectAnimator centerIconFadeIn, sideIconTwoFadeIn, sideIconOneFadeIn, panelSlide, centerIconFadeOut,
            sideIconTwoFadeOut, sideIconOneFadeOut;
    private AnimatorSet hintAnimatorSet;

    public void setListener(PlayerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the cover as a bitmap with Glide; a null or empty URL, or a missing frameImage, leaves
     * the current image as it is.
     */
    public void setFrameImg(String frameImg) {
        if (frameImage != null && !TextUtils.isEmpty(frameImg)) {
            Glide.with(context).load(frameImg).asBitmap().into(frameImage);
        }
    }

    /**
     * Set only by setShareLayoutVisible; setTopBottomVisible shows shareLayout opposite to the
     * controls only while this is true.
     */
    private boolean shareVisible;

    /**
     * Hiding lifts closeView by its own height; before layout getHeight() returns 0, so the shift
     * then has no effect.
     */
    public void setShareLayoutVisible(boolean visible) {
        if (visible) {
            shareVisible = true;
            shareLayout.setVisibility(VISIBLE);
            closeView.setTranslationY(0);
        } else {
            shareVisible = false;
            shareLayout.setVisibility(GONE);
            closeView.setTranslationY(-closeView.getHeight());
        }
    }

    /**
     * Dispatches by identity against the child views and the controller itself; player buttons act
     * on the player directly, the rest forward to the listener.
     */
    @Override
    public void onClick(View view) {
        if (view == closeView) {
            if (listener != null) {
                listener.onBackClick();
            }
        } else if (view == playButton) {
            // An idle player is started and a paused one gets restart(); in any other state the
            // tap does nothing.
            if (player.isIdle()) {
                player.start();
            } else if (player.isPaused()) {
                player.restart();
            }
        } else if (view == restartButton) {
            // The player is released before start() is called, then a page-log event is reported
            // for the replay button.
            player.release();
            player.start();
            RemarkReporter.insertNormalPageLogged("197", "19712");
        } else if (view == nextButton) {
            if (listener != null) {
                listener.onNextClick();
            }
        } else if (view == playPauseButton) {
            // Buffering states count with their playing or paused counterpart, so the button
            // toggles the same way during a stall.
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            } else if (player.isPaused() || player.isBufferingPaused()) {
                player.restart();
            }
        } else if (view == this) {
            // Taps on the view toggle the controls only once playback is in a playing, paused or
            // buffering state, or when userNews is valid; every accepted tap also feeds the
            // double-tap detector.
            if (player.isPlaying() || player.isPaused() || player.isBufferingPlaying() || player.isBufferingPaused() || CommonUtil.isInfoValid(userNews)) {
                setTopBottomVisible(!controlsVisible);
                handleTap();
            }
        } else if (view == firstActionLayout) {
            if (listener != null) {
                listener.onFirstActionClick();
            }
        } else if (view == secondActionLayout) {
            if (listener != null) {
                listener.onSecondActionClick();
            }
        } else if (view == thirdActionLayout) {
            if (listener != null) {
                listener.onThirdActionClick();
            }
        } else if (view == fourthActionLayout) {
            if (listener != null) {
                listener.onFourthActionClick();
            }
        }
    }

    /**
     * Time of the first tap of a possible pair, or 0 when no tap is pending.
     */
    long lastTapTime;

    // Two taps within 350 ms count as a double tap
    private void handleTap() {
        // A tap more than 1000 ms after the pending one starts a new pair; a second tap within
        // 1000 ms always clears the pair but fires onDoubleTap only within 350 ms. E.g. taps at 0
        // and 300 ms fire it; taps at 0 and 600 ms do not, and a third tap at 700 ms starts fresh.
        if (lastTapTime == 0 || System.currentTimeMillis() - lastTapTime > 1000) {
            lastTapTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastTapTime <= 350 && listener != null) {
                listener.onDoubleTap();
            }
            lastTapTime = 0;
        }
    }

    /**
     * Stores the player that the click handlers, progress updates and auto-hide logic query.
     */
    @Override
    public void setDynamicVideoPlayer(VideoPlayer player) {
        this.player = player;
        if (this.player.isIdle()) {

        }
    }

    /**
     * oldState is not examined: the outer switch has only a default branch, so every change is
     * handled by newState alone. Each case's meaning follows the log tag written in its branch.
     */
    @Override
    public void onPlayStateChanged(int oldState, int newState) {
        switch (oldState) {

            default:
                switch (newState) {
                    // This state logs nothing; it only stops progress polling and hides the
                    // controls.
                    case -1:
                        cancelProgressTimers();
                        setTopBottomVisible(false);
                        break;
                    case 0:
                        // Idle and preparing both show the cover image and zero the bars;
                        // preparing also shows the spinner.
                        frameImage.setVisibility(VISIBLE);
                        resetProgress();
                        AppLog.logDebug(TAG, "idle");
                        break;
                    case 1:
                        AppLog.logDebug(TAG, "preparing");
                        resetProgress();
                        frameImage.setVisibility(VISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        AppLog.logDebug(TAG, "prepared");
                        resetProgress();
                        replayLayout.setVisibility(GONE);
                        loadingProgress.setVisibility(View.GONE);
                        // Polling starts once prepared and stops only through cancelProgressTimers
                        // on completion, state -1 or onReset.
                        startProgressTimer();
                        break;
                    case 3:
                        AppLog.logDebug(TAG, "playing");
                        // Playing drops the cover (unless userNews is valid) and arms the 3 second
                        // auto-hide.
                        hideFrameCover();
                        loadingProgress.setVisibility(GONE);
                        replayLayout.setVisibility(GONE);
                        playButton.setVisibility(View.GONE);
                        startHideTimer();
                        break;
                    case 4:
                        AppLog.logDebug(TAG, "paused");
                        loadingProgress.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        // Paused states cancel auto-hide, so controls shown while paused stay up.
                        cancelHideTimer();
                        break;
                    case 5:
                        AppLog.logDebug(TAG, "buffering_playing");
                        loadingProgress.setVisibility(View.VISIBLE);
                        startHideTimer();
                        break;
                    case 6:
                        AppLog.logDebug(TAG, "buffering_paused");
                        loadingProgress.setVisibility(View.VISIBLE);
                        cancelHideTimer();
                        break;
                    case 7:
                        // Completion stops polling, hides the controls and the progress strip, and
                        // shows the replay layout.
                        AppLog.logDebug(TAG, "completed");
                        loadingProgress.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        cancelProgressTimers();
                        setTopBottomVisible(false);
                        progressBar.setVisibility(GONE);
                        replayLayout.setVisibility(View.VISIBLE);

                        // The hint starts only if it is not already running, so repeated
                        // completion callbacks do not restart it mid-cycle.
                        if ((hintAnimatorSet == null || !hintAnimatorSet.isRunning())
                                && CommonSetting.getInstance().isDynamicVideoGuide()) {
                            startSidePanelAnimation();
                        }

                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Keeps the cover visible whenever userNews is valid; otherwise hides it.
     */
    private void hideFrameCover() {
        if (frameImage != null && !CommonUtil.isInfoValid(userNews)) {
            frameImage.setVisibility(GONE);
        }
    }

    /**
     * Runs only while the guide setting is on; animators are created on first call. Timeline:
     * sideIconThree fades in over 270 ms, sideIconTwo over 200 ms, sideIconOne over 130 ms, the
     * panel slides left in 400 ms, then all three icons fade out together in 330 ms, 1330 ms in
     * total.
     */
    public void startSidePanelAnimation() {
        if (CommonSetting.getInstance().isDynamicVideoGuide()) {
            sidePanel.setVisibility(View.VISIBLE);

            if (centerIconFadeIn == null) {
                centerIconFadeIn = ObjectAnimator.ofFloat(sideIconThree, "alpha", 0f, 1f);
                centerIconFadeIn.setDuration(270);
            }
            if (sideIconTwoFadeIn == null) {
                sideIconTwoFadeIn = ObjectAnimator.ofFloat(sideIconTwo, "alpha", 0f, 1f);
                sideIconTwoFadeIn.setDuration(200);
            }
            if (sideIconOneFadeIn == null) {
                sideIconOneFadeIn = ObjectAnimator.ofFloat(sideIconOne, "alpha", 0f, 1f);
                sideIconOneFadeIn.setDuration(130);
            }

            if (panelSlide == null) {
                // The 120 dp slide is converted to pixels so it covers the same physical length on
                // every screen density.
                panelSlide = ObjectAnimator.ofFloat(sidePanel, "translationX", 0f, -CommonUtil.dpToPx(120f));
                panelSlide.setDuration(400);
            }

            if (centerIconFadeOut == null) {
                centerIconFadeOut = ObjectAnimator.ofFloat(sideIconThree, "alpha", 1f, 0f);
                centerIconFadeOut.setDuration(330);
            }
            if (sideIconTwoFadeOut == null) {
                sideIconTwoFadeOut = ObjectAnimator.ofFloat(sideIconTwo, "alpha", 1f, 0f);
                sideIconTwoFadeOut.setDuration(330);
            }
            if (sideIconOneFadeOut == null) {
                sideIconOneFadeOut = ObjectAnimator.ofFloat(sideIconOne, "alpha", 1f, 0f);
                sideIconOneFadeOut.setDuration(330);
            }

            if (hintAnimatorSet == null) {
                hintAnimatorSet = new AnimatorSet();
                // playSequentially chains the fade-ins, the slide and centerIconFadeOut;
                // playTogether then pins the other two fade-outs to start with centerIconFadeOut.
                hintAnimatorSet.playSequentially(centerIconFadeIn, sideIconTwoFadeIn, sideIconOneFadeIn, panelSlide,
                        centerIconFadeOut);
                hintAnimatorSet.playTogether(centerIconFadeOut, sideIconTwoFadeOut, sideIconOneFadeOut);
                // Added once with the set. At the end it resets the panel and calls back into this
                // method, so the hint repeats until the guide setting turns off or onReset
                // cancels it, then stays hidden.
                hintAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sidePanel.setTranslationX(0);
                        sidePanel.setVisibility(View.GONE);
                        startSidePanelAnimation();
                    }
                });
            }
            // Also reached from the end listener, so each run after the first reuses the same set.
            hintAnimatorSet.start();
        }
    }

    /**
     * Zeroes both bars and shows the progress strip; secondary progress and the time labels are
     * left unchanged.
     */
    public void resetProgress() {
        seekBar.setProgress(0);
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Any running timer is cancelled and nulled first, so both null checks below always create new
     * instances. The task fires at once and then every 50 ms.
     */
    public void startProgressTimer() {
        cancelProgressTimers();

        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread must not touch widgets, so each tick posts the UI update
                    // and play-time check to the view.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressUi();
                            recordPlayTime();
                        }
                    });
                }
            };
        }

        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * Percent is computed in float: 30,000 ms of 120,000 ms gives 25. With duration 0 the division
     * yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    private void updateProgressUi() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int progress = (int) (100f * position / duration);
        progressBar.setProgress(progress);
        seekBar.setProgress(progress);
        currentTimeText.setText(CommonUtil.formatDurationMillis(position));
        // If the position passes the duration, the total label shows the position, so the current
        // time never reads past the total.
        if (position > duration) {
            durationText.setText(CommonUtil.formatDurationMillis(position));
        } else {
            durationText.setText(CommonUtil.formatDurationMillis(duration));
        }
    }

    /**
     * After 5000 ms of play, a valid userNews whose roomId differs from the last one reported gets
     * a GetUserInfoReq queued, and its id is remembered.
     */
    private void recordPlayTime() {
        if (CommonUtil.isInfoValid(userNews) && player != null && lastRecordedId != userNews.roomId) {
            if (player.getCurrentPosition() >= 5000) {
                lastRecordedId = userNews.roomId;
                TaskQueue.getInstance().add(new GetUserInfoReq(context, userNews.roomId));
                AppLog.logInfo(TAG, "recordPlayTime");
            }
        }
    }

    private void cancelProgressTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Cancel then start restarts the full 3000 ms countdown; with the interval equal to the total
     * there is one deadline, at which onFinish hides the controls.
     */
    private void startHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    /**
     * Shows bottomBar and hides the progress strip, or the reverse; shareLayout, when enabled, is
     * hidden while controls show. Showing arms auto-hide, hiding cancels it, and the listener is
     * told either way.
     */
    private void setTopBottomVisible(boolean visible) {
        if (shareVisible) {
            shareLayout.setVisibility(visible ? GONE : VISIBLE);
        }
        progressBar.setVisibility(visible ? GONE : VISIBLE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        controlsVisible = visible;
        if (visible) {
            // Auto-hide is skipped while player.isPaused() or player.isBufferingPaused() is true, so the controls stay up
            // until toggled.
            if (!player.isPaused() && !player.isBufferingPaused()) {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
        if (listener != null) {
            listener.onControlsVisibilityChanged(visible);
        }
    }

    /**
     * Stops a pending countdown but keeps the instance; does nothing before the first
     * startHideTimer.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * Returns the controller to its idle layout for a new item.
     */
    @Override
    public void onReset() {

        hideFrameCover();

        controlsVisible = false;
        cancelProgressTimers();
        cancelHideTimer();
        // Listeners are removed before cancel because cancel would call onAnimationEnd, which
        // would restart the hint loop. Nulling the set lets the next completion rebuild it.
        if (hintAnimatorSet != null) {
            hintAnimatorSet.removeAllListeners();
            hintAnimatorSet.cancel();
            hintAnimatorSet = null;
            sidePanel.setTranslationX(0);
            sidePanel.setVisibility(View.GONE);
        }
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        // Runs after controlsVisible was cleared; it cancels the hide timer again and notifies the
        // listener with false.
        setTopBottomVisible(false);
        thirdActionLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        replayLayout.setVisibility(GONE);
        playButton.setVisibility(GONE);
        replayLayout.setVisibility(GONE);
        loadingProgress.setVisibility(View.GONE);
        cancelProgressTimers();
    }

    /**
     * Passes a null Context to the superclass and leaves the context field null.
     */
    protected DynamicVideoController() {
        super(null);
    }

}
