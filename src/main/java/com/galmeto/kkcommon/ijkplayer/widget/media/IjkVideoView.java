/*
 * A FrameLayout that plays a stream through a swappable media player and a swappable render view,
 * and sizes itself from a ScreenLayout derived from the video's dimensions. A URI from
 * setVideoPath or setVideoUri is opened only once a render surface exists, so openVideo runs
 * either right away or later from onSurfaceCreated. playState tracks what the player is doing,
 * while targetState records what the caller asked for. handlePrepared uses targetState to decide
 * whether to call start(). Player callbacks update that state, send statistics to
 * StreamStatReporter and fan out to VideoStateListener instances. start() also arms a five-second
 * retry that reopens the same URI until a first frame is rendered.
 */
package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.ijkplayer.PlayerConfig;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.screen.ScreenLayout;
import com.galmeto.kkcommon.util.ListenerDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.StreamStatReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.KkAndroidMediaPlayer;
import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;
import tv.danmaku.ijk.media.player.KkTextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.KkITrackInfo;

/**
 * 类描述：IJK播放器封装
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl, ListenerDispatcher.VisibilityListener {

    /**
     * The source to open; while it is null openVideo does nothing. stopPlayback clears it, so a
     * later setVideoPath with the same path opens again instead of being skipped.
     */
    protected Uri videoUri;
    /**
     * Request headers passed to setDataSource only on API levels above ICE_CREAM_SANDWICH;
     * setVideoUri always stores null here.
     */
    private Map<String, String> headers;
    // 视频尺寸
    protected int videoWidth;
    /**
     * Video dimensions read back from the player in handlePrepared and handleVideoSizeChanged.
     * They stay 0 until known, and setRenderView copies them to a new render view only when both
     * are positive.
     */
    protected int videoHeight;
    // 视频旋转角度
    private int videoRotation;
    // SAR
    protected int videoSarNum;
    /**
     * Sample aspect ratio, refreshed only by handleVideoSizeChanged and forwarded to a new render
     * view only when both parts are positive.
     */
    protected int videoSarDen;

    // 播放状态
    protected static final int STATE_ERROR = -1;
    /**
     * Only PREPARED, PLAYING, PAUSED and COMPLETED count for isInPlaybackState; ERROR, IDLE and
     * PREPARING make start, seekTo and the queries defer or return defaults.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_PLAYING = 3;
    protected static final int STATE_PAUSED = 4;
    protected static final int STATE_COMPLETED = 5;
    //回调
    protected List<VideoStateListener> stateListeners;
    /**
     * playState is what the player is actually doing. targetState is what the caller last
     * requested, and openVideo keeps it across a reopen so that a start() issued before
     * preparation still takes effect.
     */
    protected int playState = STATE_IDLE;
    protected int targetState = STATE_IDLE;

    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; openVideo refuses to run while it
     * is null.
     */
    private RenderView.RenderSurface renderSurface = null;
    protected KkIMediaPlayer mediaPlayer = null;

    /**
     * Last percentage from the buffering callback, reset to 0 on each open; getBufferPercentage
     * reports it only while a player exists.
     */
    private int bufferPercent;

    /**
     * Nothing in this class reassigns these flags, so the MediaPlayerControl queries return true.
     */
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;
    /**
     * Application context, used for audio focus, resources, data sources and the player
     * configuration, so the view does not hold the creating context through these calls.
     */
    private Context appContext;
    protected MediaControls mediaControls;
    /**
     * External completion callback. Besides normal completion it is also invoked for an error that
     * errorListener does not consume while the view is attached to a window.
     */
    private KkIMediaPlayer.OnCompletionListener completionListener;
    private KkIMediaPlayer.OnErrorListener errorListener;
    private KkIMediaPlayer.OnInfoListener infoListener;

    /**
     * Pending seek in milliseconds, stored by seekTo while the player cannot seek yet. It is
     * replayed by handlePrepared or onSurfaceChanged, and a new URI resets it to 0.
     */
    protected int seekPosition;
    protected RenderView renderView;
    protected PlayerConfig playerConfig;
    /**
     * Wall-clock start of a stall being timed; 0 means no stall is being measured.
     */
    private long bufferStartTime;
    private AudioManager audioManager;
    private boolean audible = true;

    /**
     * The callback's size arguments are ignored; handleVideoSizeChanged reads the values back from
     * the player itself.
     */
    KkIMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new KkIMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(KkIMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            handleVideoSizeChanged(mp);
        }
    };

    KkIMediaPlayer.OnPreparedListener preparedListener = new KkIMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(KkIMediaPlayer mp) {
            handlePrepared(mp);
        }
    };
    /**
     * Marks both states COMPLETED; COMPLETED still counts as a playback state, so a later start()
     * can restart the player directly.
     */
    private KkIMediaPlayer.OnCompletionListener internalCompletionListener = new KkIMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(KkIMediaPlayer mp) {
            Logger.info("IjkVideoView", "onCompletion");
            playState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            if (mediaControls != null) {
                mediaControls.hide();
            }

            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };
    /**
     * Reset on every openVideo and set by the rendering-start info. It decides whether start()
     * arms the retry, whether stalls are timed, and whether an error reports a failed first
     * screen.
     */
    private boolean firstFrameRendered;
    /**
     * The external info listener sees every event first; the switch below then handles the codes
     * whose names appear in its log lines, and the method returns true for every code, listed or
     * not.
     */
    private KkIMediaPlayer.OnInfoListener internalInfoListener = new KkIMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(KkIMediaPlayer mp, int arg1, int arg2) {
            if (infoListener != null) {
                infoListener.onInfo(mp, arg1, arg2);
            }
            switch (arg1) {
                // First frame: reports a successful first screen with the player's first-picture
                // time, clears any stall timer, and through notifyFirstFrame shows the view and
                // cancels the pending retry.
                case 3:
                    firstFrameRendered = true;
                    bufferStartTime = 0;
                    long firstPicTime = mediaPlayer.getFirstPicTime();
                    Logger.info("IjkVideoView", "pvd getmessage MEDIA_INFO_VIDEO_RENDERING_START: TIME = " + firstPicTime);
                    Logger.debug("IjkVideoView", "MEDIA_INFO_VIDEO_RENDERING_START:");
                    StreamStatReporter.reportFirstScreen(getContext(), videoUri.toString(), firstPicTime, 0, 1, 1);
                    notifyFirstFrame();
                    break;
                case 700:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                // Stalls are timed only after the first frame, so buffering during startup never
                // produces a break or buffer report. For example, a stall starting at 1000 ms and
                // ending at 2500 ms reports a duration of 1500.
                case 701:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_BUFFERING_START:");
                    if (firstFrameRendered) {
                        StreamStatReporter.reportBreakCheck(videoUri.toString());
                        bufferStartTime = System.currentTimeMillis();
                    } else {
                        bufferStartTime = 0;
                    }
                    break;
                case 702:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_BUFFERING_END:");
                    // A buffering end with no timed start, such as one during startup, is ignored.
                    if (bufferStartTime > 0) {
                        StreamStatReporter.reportBufferCheck(videoUri.toString(), System.currentTimeMillis() - bufferStartTime);
                        bufferStartTime = 0;
                    }
                    break;
                case 703:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                    break;
                case 800:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case 10001:
                    // The rotation is kept in a field so that setRenderView can apply it to a
                    // render view created later.
                    videoRotation = arg2;
                    Logger.debug("IjkVideoView", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                    if (renderView != null) {
                        renderView.setVideoRotation(arg2);
                    }
                    break;
                case 10002:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case 705:
                    Logger.debug("IjkVideoView", "MEDIA_INFO_SNAP:");
                    // Forwards the current value of snapshotRequest, which starts at -1, to every
                    // state listener.
                    notifySnapshot(snapshotRequest);
                    break;
            }
            return true;
        }
    };

    private void notifySnapshot(int requestCode) {
        if (stateListeners != null && stateListeners.size() > 0) {
            for (VideoStateListener listener : stateListeners) {
                listener.onSnapshot(requestCode);
            }
        }
    }


    private KkIMediaPlayer.OnErrorListener internalErrorListener = new KkIMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(KkIMediaPlayer mp, int framework_err, int impl_err) {
            Logger.debug("IjkVideoView", "Error: " + framework_err + "," + impl_err);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaControls != null) {
                mediaControls.hide();
            }
            // The failure variant of the first-screen report is sent only if this open has not yet
            // reported a first frame through the rendering-start info.
            if (!firstFrameRendered) {
                StreamStatReporter.reportFirstScreen(getContext(), videoUri.toString(), mediaPlayer.getFirstPicTime(), 0, 0, 0);
            }
            // A true result from errorListener consumes the error. Otherwise, and only while
            // attached to a window, the completion listener runs first and then each state
            // listener's onError.
            if (errorListener == null || !errorListener.onError(mediaPlayer, framework_err, impl_err)) {
                if (getWindowToken() != null) {
                    Resources resources = appContext.getResources();
                    int messageId = (framework_err == 200) ?
                            R.string.VideoView_error_text_invalid_progressive_playback :
                            R.string.VideoView_error_text_unknown;
                    if (completionListener != null) {
                        completionListener.onCompletion(mediaPlayer);
                    }
                    notifyError();
                }
            }
            return true;
        }
    };
    private KkIMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new KkIMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(KkIMediaPlayer mp, int percent) {
            // The value is stored before listeners are told, so getBufferPercentage already
            // returns it inside their callbacks.
            bufferPercent = percent;
            notifyBufferingUpdate(percent);
        }
    };

    /**
     * Each callback first drops events whose surface belongs to a render view other than the
     * current one, which can happen after setRenderView swaps views.
     */
    RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {

        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderSurface surface, int format, int w, int h) {
            Logger.info("IjkVideoView", "onSurfaceChanged\n w=" + w + ",h=" + h);
            if (surface.getRenderView() != renderView) {
                Logger.error("IjkVideoView", "onSurfaceChanged: unmatched render callback\n");
                return;
            }
            // A pending seek is replayed only when playback was requested and the surface already
            // matches the video. For a 720x1280 video and a 720x1280 surface that is true; render
            // views that do not wait for a resize skip the size check.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || ((videoWidth == w && videoHeight == h));
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekPosition != 0) {
                    seekTo(seekPosition);
                }
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderSurface surface, int width, int height) {
            Logger.info("IjkVideoView", "onSurfaceCreated\n");

            if (surface.getRenderView() != renderView) {
                Logger.error("IjkVideoView", "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            renderSurface = surface;
            // An existing player, for example one adopted from the background service or kept
            // after a surface was destroyed, is rebound to the new surface. Without a player, this
            // is the deferred openVideo call.
            if (mediaPlayer != null) {
                bindSurface(mediaPlayer, surface);
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderSurface surface) {
            Logger.info("IjkVideoView", "onSurfaceDestroyed\n");
            if (surface.getRenderView() != renderView) {
                Logger.error("IjkVideoView", "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            // Only the display is detached; the player keeps its state, so a recreated surface can
            // be rebound in onSurfaceCreated.
            renderSurface = null;
            releaseWithoutStop();
        }
    };

    /**
     * 记录屏幕的尺寸与位置
     */
    ScreenLayout videoType;
    /**
     * Set by setType to the layout in use before the latest change.
     */
    ScreenLayout previousType;
    /**
     * Defaults to fill-parent. Index 0 of ASPECT_RATIOS is fit-parent and index 1 is fill-parent;
     * the layout code selects ratios by these indices.
     */
    protected int aspectRatio = ASPECT_RATIOS[1];
    protected static final int[] ASPECT_RATIOS = new int[]{RenderView.AR_ASPECT_FIT_PARENT, RenderView.AR_ASPECT_FILL_PARENT,
            RenderView.AR_ASPECT_WRAP_CONTENT, RenderView.AR_MATCH_PARENT, RenderView.AR_16_9_FIT_PARENT, RenderView.AR_4_3_FIT_PARENT};
    /**
     * Candidate render codes built by initRenders (1 surface, 2 texture, 0 none); renderIndex
     * picks the one passed to setRender.
     */
    protected List<Integer> renderOrder = new ArrayList<>();
    protected int renderIndex = 0;
    protected int currentRender = 0;
    private boolean backgroundPlay = false;
    private int gameHeight;

    /**
     * Every constructor ends in initVideoView, so all of them start with the same render view,
     * handler and IDLE states.
     */
    public IjkVideoView(Context context) {
        super(context);
        Logger.info("IjkVideoView", "IjkVideoView 1");
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.info("IjkVideoView", "IjkVideoView 2");
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.info("IjkVideoView", "IjkVideoView 3");
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Logger.info("IjkVideoView", "IjkVideoView 4");
        initVideoView(context);
    }

    /**
     * The handler and playerConfig must exist first, because initBackground and initRenders read
     * the config. The render view created by initRenders later delivers the surface that triggers
     * openVideo.
     */
    public void initVideoView(Context context) {
        Logger.info("IjkVideoView", "initVideoView");
        mainHandler = new Handler(context.getMainLooper());
        appContext = context.getApplicationContext();
        playerConfig = new PlayerConfig(appContext);

        //注册
        registerLifecycle();


        initBackground();
        //初始化render
        initRenders();

        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = STATE_IDLE;
        targetState = STATE_IDLE;

    }

    public void setRenderView(RenderView renderView) {
        Logger.info("IjkVideoView", "setRenderView");
        // The old view's callback is removed and the field cleared before the view leaves the
        // hierarchy, so surface events from the old view are not handled by this class.
        if (this.renderView != null) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);
            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        // A null view only removes the current one, which is how render code 0 plays without a
        // view.
        if (renderView == null)
            return;

        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);
        if (videoSarNum > 0 && videoSarDen > 0)
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        View renderUIView = this.renderView.getView();
        // The render view is centred and wrap-content, so its own measurement, driven by video
        // size and aspect ratio, decides its bounds inside this frame.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);

        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    /**
     * A portrait or square box (height >= width, e.g. 1080x1920) gets fill-parent, and a landscape
     * one gets fit-parent. The frame then takes the ScreenLayout's size and offsets, which
     * requires a RelativeLayout parent and a non-null videoType.
     */
    public void updateLayout() {
        if (videoType.height >= videoType.width) {
            renderView.setAspectRatio(ASPECT_RATIOS[1]);
        } else {
            renderView.setAspectRatio(ASPECT_RATIOS[0]);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = videoType.topOffset;
        layoutParams.width = videoType.width;
        layoutParams.height = videoType.height;
        layoutParams.leftMargin = videoType.inset;
        setLayoutParams(layoutParams);
    }

    /**
     * Codes match renderOrder: 0 removes the view, 1 uses a SurfaceRenderView, 2 a
     * TextureRenderView. The texture view is bound to an existing player and given its geometry
     * before it is attached; any other code is only logged.
     */
    public void setRender(int render) {
        Logger.info("IjkVideoView", "setRender");
        switch (render) {
            case 0:
                setRenderView(null);
                break;
            case 1: {
                SurfaceRenderView renderView = new SurfaceRenderView(getContext());
                renderView.setBackgroundResource(R.color.transparent);
                setRenderView(renderView);
                break;
            }
            case 2: {
                TextureRenderView renderView = new TextureRenderView(getContext());
                renderView.setBackgroundResource(R.color.transparent);
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                setRenderView(renderView);
                break;
            }

            default:
                Logger.error("IjkVideoView", String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }

    /**
     * Only TYPE_VERT_FULL and TYPE_VERT_GAME select fill-parent, the other listed types select
     * fit-parent, and an unlisted type keeps the previous ratio. setType runs first, so the later
     * PK check on videoType tests the new type.
     */
    public void applyVideoType(ScreenLayout type, boolean animate) {
        Logger.verbose("jkm", "type---" + type);
        setType(type);
        if (type.equals(ScreenLayout.TYPE_PROGRAM)) {
            aspectRatio = ASPECT_RATIOS[0];
        } else if (type.equals(ScreenLayout.TYPE_VERT_FULL) || type.equals(ScreenLayout.TYPE_VERT_GAME)) {
            aspectRatio = ASPECT_RATIOS[1];
        } else if (type.equals(ScreenLayout.TYPE_VERT_TOP_DOWN) || type.equals(ScreenLayout.TYPE_HORI)) {
            aspectRatio = ASPECT_RATIOS[0];
        } else if (type.equals(ScreenLayout.TYPE_VERT_LEFT_RIGHT) || type.equals(ScreenLayout.TYPE_VERT_VR) || type.equals(ScreenLayout.TYPE_VERT_PK)) {
            aspectRatio = ASPECT_RATIOS[0];
        }
        if(renderView != null)
        renderView.setAspectRatio(aspectRatio);
        // PK布局始终使用固定位置
        if ((animate && !type.equals(ScreenLayout.TYPE_HORI)) || ScreenLayout.TYPE_VERT_PK.equals(videoType)) {
            applyTypeLayout();
            updateRenderSize();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.bottomMargin = 0;
            if (!type.equals(ScreenLayout.TYPE_HORI) && !type.equals(ScreenLayout.TYPE_PROGRAM)) {
                // The left margin pushes the view right by almost the screen's short side;
                // notifyFirstFrame restores the margin to videoType.inset once a frame arrives.
                layoutParams.leftMargin = AppEnvironment.screenMinSide - 2;
            }
            layoutParams.topMargin = 0;
        }

        Logger.debug("IjkVideoView", "onPrepared Default");
    }

    /**
     * Program layouts reuse updateLayout, and the others copy offsets and size from videoType.
     * Both paths end by passing the box size to the current room fragment.
     */
    private void applyTypeLayout() {
        if (videoType == null) {
            return;
        }
        if (videoType.isProgram()) {
            updateLayout();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = videoType.topOffset;
            if (videoType.height > (AppEnvironment.screenMaxSide * 0.7)) {
                layoutParams.topMargin = 0;
            }
            layoutParams.topMargin = videoType.topOffset;
            layoutParams.bottomMargin = 0;
            layoutParams.leftMargin = videoType.inset;
            layoutParams.height = videoType.height;
            layoutParams.width = videoType.width;
            setLayoutParams(layoutParams);
        }
        notifyRenderSize(videoType.width, videoType.height);
    }

    //fragment的view未创建时，等创建后再通知
    private void notifyRenderSize(final int width, final int height) {
        // When no current fragment exists, the size is dropped.
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
        if (fragment != null) {
            if (fragment.isViewCreated())
                fragment.onKeyboardHidden(width, height);
            else
                fragment.addViewCreatedCallback(() -> fragment.onKeyboardHidden(width, height));
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each event twice.
     */
    public void addStateListener(VideoStateListener listener) {
        if (stateListeners == null)
            stateListeners = new ArrayList<>();
        stateListeners.add(listener);
    }

    public void clearStateListeners() {
        if (stateListeners != null) {
            stateListeners.clear();
        }
    }

    private void notifyError() {
        if (stateListeners != null && stateListeners.size() > 0) {
            for (VideoStateListener listener : stateListeners) {
                listener.onError();
            }

        }
    }

    private void notifyBufferingUpdate(int percent) {
        if (stateListeners != null && stateListeners.size() > 0) {
            for (VideoStateListener listener : stateListeners) {
                listener.onBufferingUpdate(percent);
            }

        }
    }

    /**
     * Called from openVideo before the player is created, so listeners hear of an open even if
     * creating the player then fails.
     */
    private void notifyOpen() {
        if (stateListeners != null && stateListeners.size() > 0) {
            for (VideoStateListener listener : stateListeners) {
                listener.onOpen();
            }
        }
    }

    protected void notifyFirstFrame() {
        Logger.debug("qtr", "room time node stream ready " + System.currentTimeMillis() % 100000);
        Logger.debug("qtr", "qtr>>> 2 true");
        // A view opened with the retry flag stays INVISIBLE after its first frame; otherwise it
        // becomes VISIBLE.
        setVisibility(retryFlag ? INVISIBLE : VISIBLE);
        if (videoType != null && getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Restores the left margin set aside by applyVideoType or setFixSurfaceVisible, moving
            // the view back into its layout box.
            layoutParams.leftMargin = videoType.inset;
        }
        if (stateListeners != null && stateListeners.size() > 0) {
            for (VideoStateListener listener : stateListeners) {
                listener.onFirstFrame();
            }
        }
        Logger.debug("qtr", "retry 1v1 remove");
        // Removing the retry here stops the five-second reopen once a picture has been rendered.
        mainHandler.removeCallbacks(retryRunnable);
    }

    /**
     * Holds the boolean last given to setVideoUri (setVideoPath passes its second argument).
     * retryRunnable reuses it, and notifyFirstFrame reads it to choose the visibility.
     */
    private boolean retryFlag;

    public void setVideoPath(String path, boolean animate) {
        // Repeating the current path is a no-op, so the player is neither reopened nor restarted.
        if (videoUri == null || !TextUtils.equals(path, videoUri.toString())) {
            setVideoUri(Uri.parse(path), animate);
            // Before preparation start() only records STATE_PLAYING as the target; handlePrepared
            // starts playback.
            start();
        }
    }

    public void setVideoUri(Uri uri, boolean isRetry) {
        setVideoUriWithHeaders(uri, null, isRetry);
    }


    //这个方法要进行起播处理
    private void setVideoUriWithHeaders(Uri uri, Map<String, String> headers, boolean isRetry) {
        // A new URI clears any pending seek. openVideo does nothing until a surface exists, in
        // which case onSurfaceCreated opens it later.
        Logger.info("IjkVideoView", "setVideoURI: " + videoUri);
        videoUri = uri;
        retryFlag = isRetry;
        this.headers = headers;
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private int startCount = 0;

    public void stopPlayback() {
        Logger.info("IjkVideoView", "stopPlayback");
        // Acts only when a player exists. It stops, releases and forgets the URI, but leaves
        // player listeners set and does not cancel the retry; hangup also cancels the retry.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            targetState = STATE_IDLE;
            videoUri = null;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Hangs up the room's video: the first-frame retry is cancelled and the player stopped and
     * released, as in stopPlayback.
     */
    public void hangup() {
        Logger.info("IjkVideoView", "hangup");
        mainHandler.removeCallbacks(retryRunnable);
        stopPlayback();
    }

    public void mute() {
        // Needs a player. openVideo sets audible back to true for every new player, so a mute does
        // not carry over to a reopened stream.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
            audible = false;
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            AudioManager audioManager = getAudioManager();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1.0f, 1.0f);
            audible = true;
        }
    }

    public boolean isAudible() {
        return audible;
    }

    /**
     * Cached on first use from the application context.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private void openVideo() {
        Logger.info("IjkVideoView", "openVideo: " + videoUri);
        if (videoUri == null || renderSurface == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Passing false keeps targetState, so a start() requested before the reopen still takes
        // effect in handlePrepared.
        release(false);
        // Audio focus is requested without a focus-change listener; release and stopPlayback
        // abandon it with null to match.
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            notifyOpen();
            // create mediaPlayer according to config
            Logger.info("IjkVideoView", "openVideo: before createPlayer");
            // Listeners are attached before setDataSource and prepareAsync, so no prepare, size or
            // error callback of the new player is missed.
            mediaPlayer = createPlayer(playerConfig.getPlayerType());
            getContext();

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);

            bufferPercent = 0;

            firstFrameRendered = false;
            // Headers are sent only on newer API levels; older ones get the URI as a plain string.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(appContext, videoUri, headers);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            bindSurface(mediaPlayer, renderSurface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            playState = STATE_PREPARING;
            attachMediaControls();

            audible = true;


        } catch (IOException ex) {
            // Open failures go through internalErrorListener with codes 1 and 0, so they follow
            // the same reporting and listener path as player errors. Other exception types are not
            // caught here.
            Logger.errorWithThrowable("IjkVideoView", "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            Logger.errorWithThrowable("IjkVideoView", "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, 1, 0);
        }
    }

    public void setMediaController(MediaControls controller) {
        if (mediaControls != null) {
            mediaControls.hide();
        }
        mediaControls = controller;
        attachMediaControls();
    }

    /**
     * Requires both a player and controls. The anchor is the parent when the parent is a View, and
     * the controls stay disabled until handlePrepared enables them.
     */
    private void attachMediaControls() {
        if (mediaPlayer != null && mediaControls != null) {
            mediaControls.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            mediaControls.setAnchorView(anchorView);
            mediaControls.setEnabled(isInPlaybackState());
        }
    }

    protected void handleVideoSizeChanged(KkIMediaPlayer mp) {
        Logger.info("IjkVideoView", "onVideoSizeChanged");
        // All four values are re-read from the player. A zero width or height leaves the layout
        // untouched, since no ScreenLayout can be derived from it.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        videoSarNum = mp.getVideoSarNum();
        videoSarDen = mp.getVideoSarDen();
        Logger.info("IjkVideoView", "onVideoSizeChanged w=" + videoWidth + ",h=" + videoHeight);
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                refreshVideoSize();
            }
            requestLayout();
        }
    }

    private void updateRenderSize() {
        // The aspect ratios of the video and the box are compared by cross-multiplication with a
        // tolerance of 10. A 720x1280 video in a 1080x1920 box gives 720*1920 - 1080*1280 = 0, so
        // the render view gets the box size. A 1280x720 video gives a large difference, so it
        // keeps the video size. renderView must be non-null.
        if (videoType != null && Math.abs((videoWidth * videoType.height) - (videoType.width * videoHeight)) <= 10) {
            Logger.debug("qtr", "render view 1= w=" + videoType.width + ",h=" + videoType.height);
            renderView.setVideoSize(videoType.width, videoType.height);
        } else {
            Logger.debug("qtr", "render view 0= w=" + videoWidth + ",h=" + videoHeight);
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
    }

    /**
     * Order matters: the state is set first so that the seekTo below is applied instead of stored,
     * layout and render size follow the new dimensions, and only then does playback start if it
     * was requested.
     */
    protected void handlePrepared(KkIMediaPlayer mp) {
        playState = STATE_PREPARED;
        if (mediaControls != null) {
            mediaControls.setEnabled(true);
        }
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        Logger.info("IjkVideoView", "onPrepared w=" + videoWidth + ",h=" + videoHeight);
        refreshVideoSize();
        if (videoType != null) {
            ScreenLayout mLastType = this.videoType;
            Logger.info("IjkVideoView", "onPrepared " +
                    "  mLastType.isDefault = " + ScreenLayout.dirty +
                    " mLastType.w = "+ this.videoType.width +
                    " mLastType.h = " + this.videoType.height);
        }

        int seekToPosition = seekPosition;  // seekPosition may be changed after seekTo() call
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        updateRenderSize();

        // Without a pending start() the player stays PREPARED and waits.
        if (targetState == STATE_PLAYING) {
            start();
        }

    }

    private void refreshVideoSize() {
        updateTypeFromSize(false);
    }


    /**
     * @param fromObserver 是否来自可见性监听回调
     */
    private void updateTypeFromSize(boolean fromObserver) {
        boolean animate = false;
        if ((videoType != null && ScreenLayout.dirty) || fromObserver)
            animate = true;
        ScreenLayout type = ScreenLayout.computeLayout(videoHeight, videoWidth, fromObserver);
        if (ScreenLayout.TYPE_VERT_GAME.equals(videoType)) {
            applyVideoType(videoType, true);
        } else if (this.videoType != null && ScreenLayout.TYPE_PROGRAM.equals(type)) {
            updateLayout();
            notifyRenderSize(this.videoType.width, this.videoType.height);
        } else if (this.videoType != null && type != null && !this.videoType.equals(type)) {
            applyVideoType(type, true);
        } else if (animate) {
            applyVideoType(videoType, true);
        }
    }

    public void setType(ScreenLayout type) {
        // Keeps the outgoing layout in previousType before replacing it.
        if (this.videoType != null) {
            previousType = this.videoType;
        }
        this.videoType = type;
    }

    public void setGameHeight(int height) {
        this.gameHeight = height;
    }

    @Override
    public void onHidden() {
        if (videoType != null) {
            if (!videoType.isHorizontal() && !videoType.isKGameSmall() && !videoType.isProgram()) {
                if (playState != STATE_IDLE) {
                    updateTypeFromSize(true);
                }
            }
        }
    }

    @Override
    public void onShown() {
        if (videoType != null) {
            if (!videoType.isKGameSmall() && !videoType.isHorizontal() && !videoType.isProgram()) {
                if (playState != STATE_IDLE) {
                    updateTypeFromSize(true);
                }
            }
        }
    }

    /**
     * The registration is undone only by unregisterLifecycle.
     */
    public void registerLifecycle() {
        ListenerDispatcher.registerListener(this);
    }

    public void setOnCompletionListener(KkIMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(KkIMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(KkIMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    private void bindSurface(KkIMediaPlayer mediaPlayer, RenderView.RenderSurface surface) {
        Logger.info("IjkVideoView", "bindSurfaceHolder");
        // With no player nothing happens; a null surface detaches the display instead of binding.
        if (mediaPlayer != null) {
            if (surface == null)
                mediaPlayer.setDisplay(null);
            else
                surface.bindToMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Only detaches the display; the player is neither stopped nor released, and its state fields
     * are unchanged.
     */
    public void releaseWithoutStop() {
        Logger.info("IjkVideoView", "releaseWithoutStop");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Hides with GONE, which removes the render view from layout rather than just making it
     * invisible.
     */
    public void setSurfaceVisible(boolean visible) {
        Logger.debug("qtr", "qtr>>> " + visible);
        if (renderView != null)
            renderView.getView().setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The parameter means hide. The left margin is also pushed nearly off screen, and params are
     * edited in place until notifyFirstFrame restores the inset.
     */
    public void setFixSurfaceVisible(boolean hide) {
        Logger.debug("qtr", "qtr>>> 1");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = AppEnvironment.screenMinSide - 2;
        renderView.getView().setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Detached before reset and release, so a player being torn down cannot call back into this
     * view.
     */
    private void clearPlayerListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
        }
    }

    /**
     * Passing false keeps targetState, which is how openVideo preserves a pending start across a
     * reopen.
     */
    public void release(boolean cleartargetstate) {
        Logger.info("IjkVideoView", "release");
        if (mediaPlayer != null) {
            clearPlayerListeners();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Returns false, so the touch is never consumed and parents still receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaControls != null) {
            toggleMediaControls();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaControls != null) {
            toggleMediaControls();
        }
        return false;
    }

    private void toggleMediaControls() {
        if (mediaControls.isShowing()) {
            mediaControls.hide();
        } else {
            mediaControls.show();
        }
    }

    Handler mainHandler;
    /**
     * Posted by start() on the main looper and removed by notifyFirstFrame, hangup and every later
     * start().
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("qtr", "retry 1v1");
            // The retry reopens the same URI with the stored retry flag. setVideoUri resets
            // seekPosition to 0, and openVideo releases the current player first. targetState is
            // left as it was, so handlePrepared restarts playback only if start() had been requested.
            setVideoUri(videoUri, retryFlag);
        }
    };

    /**
     * Before preparation only targetState is recorded. Otherwise each call replaces any pending
     * retry with a new five-second one while no frame has appeared. A retry reopens,
     * handlePrepared calls start() again, and the cycle repeats until a first frame arrives or
     * hangup runs.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
            // 5秒内没有首帧则重新打开
            mainHandler.removeCallbacks(retryRunnable);
            if (!firstFrameRendered) {
                mainHandler.postDelayed(retryRunnable, 5000L);
            }
            Logger.debug("qtr", "retry 1v1 add " + this);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        Logger.info("IjkVideoView", "pause");
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks are also applied in the COMPLETED and PAUSED states, since both count as playback
        // states.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // Applied seeks clear the pending position. Otherwise it is kept and replayed in
            // handlePrepared or onSurfaceChanged.
            seekPosition = 0;
        } else {
            seekPosition = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Reports the last buffering callback value only while a player exists.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    protected boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                playState != STATE_ERROR &&
                playState != STATE_IDLE &&
                playState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    /**
     * Always 0; no audio session is exposed.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }


    /**
     * Candidates are added in the order surface, texture (API 14 and up), none, with surface as
     * the fallback when none is enabled. renderIndex starts at 0, so texture plus none gives [2,
     * 0] and selects texture.
     */
    protected void initRenders() {
        Logger.info("IjkVideoView", "initRenders");
        renderOrder.clear();
        if (playerConfig.isSurfaceViewEnabled())
            renderOrder.add(1);
        if (playerConfig.isTextureViewEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            renderOrder.add(2);
        if (playerConfig.isNoViewEnabled())
            renderOrder.add(0);
        if (renderOrder.isEmpty())
            renderOrder.add(1);

        currentRender = renderOrder.get(renderIndex);
        setRender(currentRender);
    }

    /**
     * Android and Exo players are built directly. The default IJK player is built and configured
     * only when a URI is set, which openVideo guarantees before calling. Any result is wrapped in
     * KkTextureMediaPlayer when that option is on.
     */
    public KkIMediaPlayer createPlayer(int playerType) {
        Logger.info("IjkVideoView", "createPlayer");
        KkIMediaPlayer mediaPlayer = null;

        switch (playerType) {
            case PlayerConfig.PLAYER_ANDROID_MEDIA:
                mediaPlayer = new KkAndroidMediaPlayer();
                break;
            case PlayerConfig.PLAYER_IJK_EXO:
                mediaPlayer = new IjkExoMediaPlayer(appContext);
                break;
            default: {
                KkIjkMediaPlayer ijkMediaPlayer = null;
                if (videoUri != null) {
                    ijkMediaPlayer = new KkIjkMediaPlayer();

                    KkIjkMediaPlayer.native_setLogLevel(RuntimeConfig.isDebug ? 3 : 8);
                    // Hardware decoding and its auto-rotate option follow the config, and
                    // auto-rotate is set only when hardware decoding is on.
                    if (playerConfig.isMediaCodecEnabled()) {
                        ijkMediaPlayer.setOption(4, "mediacodec", 1);
                        if (playerConfig.isMediaCodecAutoRotateEnabled()) {
                            ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", 1);
                        } else {
                            ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", 0);
                        }
                    } else {
                        ijkMediaPlayer.setOption(4, "mediacodec", 0);
                    }
                    if (playerConfig.isOpenSlesEnabled()) {
                        ijkMediaPlayer.setOption(4, "opensles", 1);
                    } else {
                        ijkMediaPlayer.setOption(4, "opensles", 0);
                    }
                    String pixelFormat = playerConfig.getPixelFormat();
                    // An empty configured pixel format falls back to the fixed overlay format
                    // below.
                    if (TextUtils.isEmpty(pixelFormat)){
                        // RV32
                        ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
                    }else {
                        ijkMediaPlayer.setOption(4, "overlay-format", pixelFormat);
                    }

                    // Set to 0 so the player does not start by itself when prepared;
                    // handlePrepared starts it through start() only when targetState is PLAYING.
                    ijkMediaPlayer.setOption(4, "start-on-prepared", 0);
                    ijkMediaPlayer.setOption(1, "http-detect-range-support", 0);
                    ijkMediaPlayer.setOption(4, "framedrop", 8);
                    // Probe sizes are passed to the player as decimal strings.
                    int probsize = 10240;
                    ijkMediaPlayer.setOption(1, "probesize", probsize + "");
                    int formatProbeSize = 4096;
                    ijkMediaPlayer.setOption(1, "formatprobesize", formatProbeSize + "");
                    ijkMediaPlayer.setOption(1, "fflags", "flush_packets");
                    ijkMediaPlayer.setOption(3, "sws_flags", "fast_bilinear");
                    ijkMediaPlayer.setOption(2, "skip_loop_filter", 0);

                    //限制预缓存大小
                    ijkMediaPlayer.setOption(4, "max_cached_duration", 5 * 1000);//5秒
                }
                mediaPlayer = ijkMediaPlayer;
                break;
            }
        }

        if (playerConfig.isTextureMediaPlayerEnabled()) {
            mediaPlayer = new KkTextureMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;

    }


    /**
     * Runs before initRenders. With background play enabled it adopts the service's player, so the
     * first surface callback rebinds that player instead of opening a new one.
     */
    private void initBackground() {
        Logger.info("IjkVideoView", "initBackground");
        backgroundPlay = playerConfig.isBackgroundPlayEnabled();
        if (backgroundPlay) {
            MediaPlayerService.start(getContext());
            mediaPlayer = MediaPlayerService.getMediaPlayer();
        }
    }

    /**
     * Hands the current player to the service; stopBackgroundPlay clears the service's reference
     * without touching this view's player.
     */
    public void enterBackground() {
        Logger.info("IjkVideoView", "enterBackground");
        MediaPlayerService.setMediaPlayer(mediaPlayer);
    }

    public void stopBackgroundPlay() {
        Logger.info("IjkVideoView", "stopBackgroundPlay");
        MediaPlayerService.setMediaPlayer((KkIMediaPlayer) null);
    }

    public KkITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null)
            return null;

        return mediaPlayer.getTrackInfo();
    }

    /**
     * Starts at -1 and is passed to listeners by notifySnapshot for each snapshot info event.
     */
    private int snapshotRequest = -1;

    /**
     * Callbacks fire on open (before the player is created), on each buffering percentage, on
     * snapshot info, on the first rendered frame, and on errors not consumed by errorListener.
     */
    public interface VideoStateListener {
        void onError();

        void onBufferingUpdate(int percent);

        void onOpen();

        void onSnapshot(int type);

        void onFirstFrame();
    }


    /**
     * Detaches player callbacks, state listeners and the visibility registration, but does not
     * stop or release the player.
     */
    public void unregisterLifecycle() {
        clearPlayerListeners();
        if (stateListeners != null)
            stateListeners.clear();
        ListenerDispatcher.removeListener(this);
    }

    /**
     * Only logs the size change after the superclass handles it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug("qtr", "IJKVideoSize from w=" + oldw + ",h=" + oldh + " to w=" + w + ",h=" + h);
    }

}
