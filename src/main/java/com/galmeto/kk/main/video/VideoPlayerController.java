/*
 * Draws an overlay of playback controls on top of a video player inherited from BaseVideoView, and
 * maps player state changes onto its views. onPlayStateChanged() is the central switch. It starts
 * and stops a progress timer, which every 50 ms posts to the main thread to update the seek bar
 * and time labels. It also starts a 3 s timer that hides the overlay, and a tap on the view shows
 * the overlay again. Back presses and playback completion are passed to an optional
 * ControllerListener. The overlay's state lives in shared fields: the current timers and the last
 * duration read.
 */
package com.galmeto.kk.main.video;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.BaseVideoView;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The player field is inherited and may be null; most handlers check it before use.
 */
public class VideoPlayerController extends BaseVideoView implements android.view.View.OnClickListener {


    private Context context;
    private RelativeLayout bodyLayout;
    private ImageView bodyBg;
    private ImageView backBtn;
    private ImageView centerBtn;
    private ProgressBar loadingProgress;
    private ImageView bottomBtn;
    protected TextView leftTimeView;
    private SeekBar bottomProgress;
    protected TextView rightTimeView;

    /**
     * A TimerTask cannot be scheduled again after it is cancelled, so cancelProgressTimer() nulls
     * both fields and startProgressTimer() builds new ones each time.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private Handler mainHandler;
    private CountDownTimer hideTimer;
    /**
     * Holds the last duration read by updateProgress(); when playback completes it is shown as the
     * elapsed time.
     */
    private long duration;
    private ControllerListener controllerListener;

    public VideoPlayerController(Context context) {
        super(context);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_skill_video_player_detail_controller, this, true);
        bodyLayout = (RelativeLayout) findViewById(R.id.body_rl);
        bodyBg = (ImageView) findViewById(R.id.body_bg);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        centerBtn = (ImageView) findViewById(R.id.center_btn);
        centerBtn.setBackgroundResource(R.drawable.kk_skill_detail_play_icon);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        bottomBtn = (ImageView) findViewById(R.id.bottom_btn);
        leftTimeView = (TextView) findViewById(R.id.left_time_tv);
        bottomProgress = (SeekBar) findViewById(R.id.bottom_progress);
        rightTimeView = (TextView) findViewById(R.id.right_time_tv);

        // A tap anywhere on the controller toggles the overlay through onClick() below.
        setOnClickListener(this);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null)
                    player.release();
                if (controllerListener != null)
                    controllerListener.onBackClicked();
            }
        });
        centerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same state chain is used for the center and bottom buttons. Idle starts,
                // playing or buffering-while-playing pauses, and paused resumes. Completed or
                // error releases the player and starts it again from the beginning.
                if (player != null) {
                    if (player.isIdle()) {
                        player.start();
                    } else if (player.isPlaying() || player.isBufferingPlaying()) {
                        player.pause();
                    } else if (player.isPaused()) {
                        player.restart();
                    } else if (player.isCompleted() || player.isError()) {
                        player.release();
                        player.start();
                    }
                }
            }
        });

        bottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isIdle()) {
                        player.start();
                    } else if (player.isPlaying() || player.isBufferingPlaying()) {
                        player.pause();
                    } else if (player.isPaused()) {
                        player.restart();
                    } else if (player.isCompleted() || player.isError()) {
                        player.release();
                        player.start();
                    }
                }
            }
        });

        bottomProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Converts the bar's 0–100 percent into milliseconds. For example, progress 25
                    // on a 120000 ms video seeks to 30000 ms. The 100f keeps the division in
                    // floating point.
                    player.seekTo((long) (player.getDuration() * seekBar.getProgress() / 100f));
                    resetControllerState();
                }
            }
        });
    }

    /**
     * Called after every seek the user makes; subclasses can reset their own views here.
     */
    protected void resetControllerState() {
        // empty by default; subclasses may override
    }

    private void startHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            // One 3000 ms countdown whose tick does nothing, so only onFinish() matters. It is
            // kept and restarted, and cancelling first means each call begins a full 3 s again.
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    bodyLayout.setVisibility(View.INVISIBLE);
                }
            };
        }
        hideTimer.start();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public void resetProgress() {
        bottomProgress.setProgress(0);
    }

    private void cancelProgressTimer() {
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
     * Delay 0 and period 50 ms, so the first update runs at once. TimerTask runs on the Timer's
     * own thread, so the work is posted to mainHandler because views must be changed on the main
     * thread.
     */
    public void startProgressTimer() {
        cancelProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * Percent is position over duration. For example, 30000 of 120000 ms gives 25. With duration 0
     * the float division gives NaN or infinity, which the int cast turns into 0 or
     * Integer.MAX_VALUE.
     */
    private void updateProgress() {
        if (player == null) {
            return;
        }
        long curDuration = player.getCurrentPosition();
        duration = player.getDuration();
        int percent = (int) (100.0F * curDuration / duration);
        bottomProgress.setProgress(percent);
        setLeftTime(curDuration);
        // The right label shows whichever is larger, position or duration, so it never reads less
        // than the elapsed time; it is left unchanged while the duration is not yet known.
        if (duration > 0) {
            if (curDuration > duration) {
                setDuration(curDuration);
            } else {
                setDuration(duration);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playerType, int playState) {
        super.onPlayStateChanged(playerType, playState);
        // Every playerType goes to the default branch, so only playState chooses the view changes.
        switch (playerType) {
            default:
                switch (playState) {
                    // Stops progress updates; no views are changed for this state.
                    case -1:
                        cancelProgressTimer();
                        break;
                    case 0:
                        bodyBg.setVisibility(View.VISIBLE);
                        centerBtn.setVisibility(VISIBLE);
                        resetProgress();
                        break;
                    case 1:  // 显示封面并加载缓冲中
                        resetProgress();
                        bodyBg.setVisibility(View.VISIBLE); // 显示封面
                        centerBtn.setVisibility(View.GONE); // 不显示中间播放按钮
                        loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        resetProgress();
                        loadingProgress.setVisibility(View.GONE);
                        centerBtn.setVisibility(View.GONE);
                        // Progress polling starts in this state and runs until state -1, state 7
                        // or onReset() cancels it.
                        startProgressTimer();
                        break;
                    case 3:
                        loadingProgress.setVisibility(View.GONE);
                        centerBtn.setVisibility(View.GONE);
                        bodyBg.setVisibility(View.GONE);
                        // The drawable names and the getter names cross over; this getter returns
                        // the pause drawable, shown while the video plays.
                        bottomBtn.setBackgroundResource(getBottomBtnPlayIcon());
                        // The overlay fades after 3 s once playback runs.
                        startHideTimer();
                        break;
                    case 4:
                        loadingProgress.setVisibility(View.GONE);
                        centerBtn.setVisibility(View.VISIBLE);
                        bottomBtn.setBackgroundResource(getBottomBtnPauseIcon());
                        break;
                    case 5:
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomBtn.setBackgroundResource(getBottomBtnPlayIcon());
                        break;
                    case 6:
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomBtn.setBackgroundResource(getBottomBtnPauseIcon());
                        centerBtn.setVisibility(View.VISIBLE);
                        startHideTimer();
                        break;
                    case 7:
                        loadingProgress.setVisibility(View.GONE);
                        centerBtn.setVisibility(View.VISIBLE);
                        // The overlay is forced visible and stays so, since no hide timer is
                        // started here.
                        bodyLayout.setVisibility(VISIBLE);
                        bottomBtn.setBackgroundResource(getBottomBtnPauseIcon());
                        cancelProgressTimer();
                        // Uses the duration stored by the last updateProgress() call, so elapsed
                        // time shows the full length.
                        leftTimeView.setText(CommonUtil.formatDurationMillis(duration));
                        if (controllerListener != null && player != null) {
                            controllerListener.onPlaybackCompleted(player.getDuration());
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Subclasses can override these two getters to change the bottom button's drawables.
     */
    protected int getBottomBtnPlayIcon() {
        return R.drawable.kk_skill_video_player_detail_pause_icon;
    }

    protected int getBottomBtnPauseIcon() {
        return R.drawable.kk_skill_video_player_detail_play_icon;
    }

    /**
     * Glide loads the image asynchronously and center-crops it into the cover view; null bodyBg is
     * skipped.
     */
    public void setBodyBg(String url) {
        if (bodyBg != null) {
            Glide.with(context).load(url).asBitmap().centerCrop().into(bodyBg);
        }
    }

    public void setLeftTime(long time) {
        if (leftTimeView != null) {
            leftTimeView.setText(CommonUtil.formatDurationMillis(time));
        }
    }

    public void setDuration(long duration) {
        if (rightTimeView != null) {
            rightTimeView.setText(CommonUtil.formatDurationMillis(duration));
        }
    }

    public void setCenterBtnBg(int resId) {
        if (centerBtn != null) {
            centerBtn.setBackgroundResource(resId);
        }
    }

    public void hideBackButton() {
        if (backBtn != null) {
            backBtn.setVisibility(GONE);
        }
    }

    /**
     * Returns the views to their idle look: cover and center button shown, progress zeroed,
     * polling stopped. The overlay is GONE, so the next tap in onClick() counts it as not visible
     * and shows it.
     */
    @Override
    public void onReset() {
        super.onReset();
        if (bodyBg != null)
            bodyBg.setVisibility(View.VISIBLE);

        cancelProgressTimer();
        bodyLayout.setVisibility(View.GONE);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        loadingProgress.setVisibility(View.GONE);
        centerBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        if (bodyLayout.getVisibility() == View.VISIBLE) {
            bodyLayout.setVisibility(INVISIBLE);
        } else {
            bodyLayout.setVisibility(VISIBLE);
            // When the overlay is shown while the player is playing or buffering, it
            // hides again after 3 s.
            if (player.isPlaying() || player.isBufferingPlaying()) {
                startHideTimer();
            }
        }
    }

    /**
     * Both callbacks run on the main thread, from a click handler or from the state switch.
     */
    public interface ControllerListener {

        public void onBackClicked();

        /**
         * Receives the player's total duration, read when playback completes.
         */
        public void onPlaybackCompleted(long position);
    }
}
