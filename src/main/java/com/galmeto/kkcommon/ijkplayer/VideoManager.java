/*
 * Drives live-room video as one shared instance that plays on an IjkVideoView. Callers bind a view
 * with setupPlayer or startPlay. switchRoom, onRoomChanged and onActorChanged then clear the
 * current URLs and fetch new ones from two sources: a socket room request, and a preview-stream
 * request that RoomInfoCache serves when it can. After subscribeVideoLive registers the instance
 * with RequestDispatcher, socket-pushed address messages and pause/resume events arrive through
 * onResult. Both URL sources end in setVideoSource, which posts the player switch to the handler;
 * previewLock orders preview results against socket addresses, and urlBlocked gates both. init
 * must run first to load the native player libraries, and release undoes the subscription and the
 * view binding.
 */
package com.galmeto.kkcommon.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmeto.kkbasiclib.BasicLibUtils.TypeUtils;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.room.RoomInfoCache;
import com.galmeto.kkcommon.screen.ScreenLayout;
import com.galmeto.kkcommon.sns.parser.LiveStreamParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLiveStreamReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SocketLongReq;
import com.galmeto.kkcommon.sns.socket.parser.LiveAddressParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.UrlUtil;

import java.util.Map;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;

public class VideoManager implements ResultCallback<ResponseParser> {
    private static final String TAG = VideoManager.class.getSimpleName();
    /**
     * new Handler() binds to the Looper of the thread that first builds the instance; all view
     * work in setVideoSource, refreshPlayer and pauseDelayed is posted here, so it runs in posting
     * order.
     */
    private Handler handler = new Handler();

    /**
     * Callbacks to the room UI: onLoading fires at the start of requestRoomUri, onFinish at the
     * start of requestPreview, onUrlReady when setupPlayer sees a different room id, and the other
     * methods carry socket-response results.
     */
    public interface PlayerListener {
        void onLoading();

        void onGameSize(int type, int size);

        void onHangup(long hangupRoomId);

        void onRoomInfo(long roomId, int roomType, int screenType);

        void onUrl(String url);

        void onUrlReady();

        void onFinish();
    }

    static VideoManager instance;
    /**
     * Set only by the -65503 event in onResult; nothing in this class clears it.
     */
    private boolean interrupted;
    private IjkVideoView videoView;
    PlayerListener listener;
    Object previewLock = new Object();
    /**
     * When non-empty, onUrlFromSocket rewrites the socket URL's host using the rule at urlIndex.
     */
    private String[] urlRules;
    private int urlIndex = 0;
    private boolean playOnPrepared = true;
    /**
     * Taken from each socket address message; when true a URL already held is replaced and the
     * current playback is stopped first.
     */
    private boolean forceRefresh;
    protected String previewUrl;
    /**
     * While true, socket and preview URLs are ignored and already-posted setVideoPath runnables
     * skip their work; setupPlayer and startPlay clear it.
     */
    private boolean urlBlocked = false;
    /**
     * Set when the socket response asks for a reconnect, which makes onPreviewUrl drop later
     * preview results; onRoomChanged clears it.
     */
    private boolean urlFromSocket;
    /**
     * 14 and 17 select fixed-surface playback, 2 is passed as a flag to rewriteHost, and 0, 16 or
     * a special base type make onUrlFromSocket ignore socket addresses; release sets it to 0.
     */
    private int streamType = 2;
    public long roomId = 0L;
    /**
     * A non-empty value keeps a later preview URL from being played, and a null value lets the
     * next socket address be taken.
     */
    String videoUrl;
    String subscriptionId;
    private int roomMode;
    private int levelType;
    boolean hungUp;
    Context context;
    String lastUrl = null;
    Object urlLock = new Object();
    /**
     * onActorChanged reloads only when the person id differs from this; clearing it in
     * setupPlayer, resetState and release makes the next actor always reload.
     */
    long currentActorId = 0L;
    /**
     * Run once, then cleared, after the next preview URL is delivered from the cache or the
     * network.
     */
    PendingAction pendingCallback = null;

    private VideoManager() {

    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public static VideoManager getInstance() {
        if (null == instance) {
            synchronized (VideoManager.class) {
                if (null == instance) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must precede playback; the native profiling begun here is ended by native_profileEnd in
     * release.
     */
    public void init(Context context) {
        this.context = context;
        KkIjkMediaPlayer.loadLibrariesOnce(null);
        KkIjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Reuses the view, mode and level stored by the last setupPlayer call and passes a null-safe
     * stored view.
     */
    public void startPlay(long roomId, int streamType) {
        urlBlocked = false;
        setupPlayer(videoView, roomMode, levelType, roomId, streamType);
    }

    public void setupPlayer(IjkVideoView view, int playMode, final int levelType, long roomId, int streamType) {
        this.levelType = levelType;
        this.roomMode = playMode;
        this.urlBlocked = false;
        this.streamType = streamType;
        this.currentActorId = 0L;
        // setupPlayer never stores the new id, so this only compares against the id set by
        // switchRoom, onRoomChanged or onActorChanged.
        if (this.roomId != roomId) {
            if (null != listener) {
                listener.onUrlReady();
            }
        }
        if (view != null) {
            this.videoView = view;
            view.initVideoView(view.getContext());
        }
        subscribeVideoLive();
    }

    /**
     * Registering only while subscriptionId is null keeps repeated setupPlayer calls from
     * subscribing twice; release unregisters it and nulls it again.
     */
    private void subscribeVideoLive() {
        if (subscriptionId == null) {
            subscriptionId = RequestDispatcher.getInstance().registerForKey(this, "VideoLive");
        }
    }

    public boolean isHungUp() {
        return hungUp;
    }

    /**
     * Acts only while the view is playing; the roomId argument is only logged.
     */
    public synchronized void hangupRoom(long roomId) {
        Logger.debug("hsw", "=====> hangup roomid=" + roomId);
        if (isPlaying()) {
            hungUp = true;
            stopInternal();
        }
    }

    public synchronized void resumeFromHangup() {
        Logger.debug("hsw", "=====> resume hangup roomid=" + roomId);
        if (hungUp) {
            hungUp = false;
        }
    }


    public boolean isPlaying() {
        return (null == videoView) ? false : videoView.isPlaying();
    }

    /**
     * Picks the "level10" entry when levelType is 10 and "level7" otherwise; a missing or empty
     * entry keeps the media address. Example: levelType 10 with a map holding only level7 leaves
     * videoUrl unchanged.
     */
    private void updateUrlFromLevels(Map<String, String> addressMap) {
        if (addressMap != null && addressMap.size() > 0) {
            switch (this.levelType) {
                case 10:
                    if (!TextUtils.isEmpty(addressMap.get("level10"))) {
                        this.videoUrl = addressMap.get("level10");
                    }
                    break;
                default:
                    if (!TextUtils.isEmpty(addressMap.get("level7"))) {
                        this.videoUrl = addressMap.get("level7");
                    }
                    break;
            }
        }
    }

    @Override
    public void onResult(ResponseParser response) {
        // Responses of any other type, and states not listed below, are ignored.
        if (response != null && response instanceof ParseResultHolder) {
            ParseResultHolder result = (ParseResultHolder) response;
            switch (result.getState()) {
                // phone call state changed
                case -65514:
                    // Ringing pauses and idle resumes, while off-hook only logs, so playback
                    // paused by ringing stays paused during the call.
                    switch (((ParseResultHolder) response).getStatus()) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Logger.debug("hsw", "CALL_STATE_OFFHOOK");
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Logger.debug("hsw", "CALL_STATE_RINGING");
                            pausePlayback();
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            Logger.debug("hsw", "CALL_STATE_IDLE");
                            resumePlayback();
                            break;
                    }
                    break;
                // room video url received
                case -65535:
                    onUrlFromSocket((ParseResultHolder) response);
                    break;
                case -65512:
                    resumePlayback();
                    break;
                case -65513:
                    pausePlayback();
                    break;
                case -65503:
                    pausePlayback();
                    interrupted = true;
                    break;
            }
        }
    }

    /**
     * With no view bound, the command goes to the player held by MediaPlayerService.
     */
    public void resumePlayback() {
        if (null != videoView) {
            videoView.start();
        } else {
            MediaPlayerService.getMediaPlayer().start();
        }
    }

    public void pausePlayback() {
        if (null != videoView) {
            videoView.pause();
        } else {
            MediaPlayerService.getMediaPlayer().pause();
        }
    }

    public void setSurfaceSize(ScreenLayout screenLayout) {
        Logger.verbose("lzy", "setSurfaceSize---type = " + screenLayout);
        ScreenLayout.setCurrentType(screenLayout);
        if (videoView != null) {
            videoView.applyVideoType(screenLayout, true);
        }
    }

    public void restoreSurface(ScreenLayout type) {
        if (null != videoView) {
            videoView.applyVideoType(type, false);
        }
        ScreenLayout.setCurrentType(type);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void addStateListener(IjkVideoView.VideoStateListener stateListener) {
        if (null != this.videoView) {
            this.videoView.addStateListener(stateListener);
        }
    }

    public void clearListener() {
        this.listener = null;
        if (videoView != null)
            videoView.clearStateListeners();
    }

    /**
     * Posts a full stopVideo rather than a pause; because it is queued, in onUrlFromSocket the
     * stop runs before the setVideoSource runnable posted right after it.
     */
    public void pauseDelayed() {
        if (null != videoView) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                }
            });
        }
    }

    /**
     * Stops, releases the player, then ends background play, in that order.
     */
    public void stopVideo() {
        if (null != videoView) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
    }

    private void stopInternal() {
        if (null != videoView) {
            videoView.hangup();
        }
    }

    /**
     * URL clearing runs on the handler thread after any view work already queued.
     */
    public void refreshPlayer() {
        handler.post(() -> {
            if (null != videoView) {
                if (RuntimeConfig.videoMode == 1) {
                }
                videoView.stopPlayback();
                videoView.release(true);
                videoView.stopBackgroundPlay();
            }
            videoUrl = null;
            previewUrl = null;
        });
    }

    /**
     * pendingCallback is cleared at once so a preview arriving during the asynchronous clean-up
     * does not run it; the rest runs on TaskExecutor.
     */
    public void destroy() {
        pendingCallback = null;
        TaskExecutor.getInstance().execute(() -> {
            clearListener();
            resetState();
            if (null != videoView) {
                videoView.unregisterLifecycle();
                videoView = null;
            }
        });
    }

    /**
     * resetState runs after release, so roomId ends at -1 instead of the 0 release leaves.
     */
    public void reset() {
        clearListener();
        release();
        resetState();
    }

    private void resetState() {
        hungUp = false;
        roomId = -1L;
        currentActorId = 0L;
    }

    /**
     * Clears URLs, the pending callback, the subscription and the listener before tearing down the
     * view, so no stored state points at the old room.
     */
    public synchronized void release() {
        roomId = 0L;
        streamType = 0;
        currentActorId = 0L;
        videoUrl = null;
        previewUrl = null;
        pendingCallback = null;
        ScreenLayout.reset();
        if (null != subscriptionId) {
            RequestDispatcher.getInstance().unregister(subscriptionId);
            subscriptionId = null;
        }
        listener = null;
        if (null != videoView) {
            stopVideo();
            videoView.unregisterLifecycle();
            videoView = null;
        } else {
            // With no view bound, the service's player is cleared instead.
            MediaPlayerService.setMediaPlayer((KkIMediaPlayer) null);
        }
        KkIjkMediaPlayer.native_profileEnd();
    }

    /**
     * videoUrl is assigned immediately, so onPreviewUrl sees it at once, while the player switch
     * is posted; an empty url is only recorded.
     */
    public void setVideoSource(String url) {
        Logger.debug(TAG, "===setVideoSource = " + urlBlocked + " === url = " + url + " MainThread=" + CommonUtil.isMainThread());
        this.videoUrl = url;

        if (!TextUtils.isEmpty(url)) {
            Runnable runnable = () -> {
                synchronized (urlLock) {
                    // urlBlocked is read when the runnable runs, so setUrlBlocked(true) after
                    // posting still cancels the switch.
                    if (!urlBlocked) {
                        if (isPlaying()) {
                            stopVideo();
                        }
                        if (videoView != null) {
                            Logger.debug("hsw", "room time node setVideoPath " + System.currentTimeMillis() % 100000);
                            boolean isFixSurface = streamType == 14 || streamType == 17;
                            videoView.setFixSurfaceVisible(false);
                            videoView.setVideoPath(url, isFixSurface);
                        }
                    }
                }
            };
            handler.post(runnable);
        }

    }

    /**
     * Clears URLs and the player, asks the socket for the room URL, then requests a preview: by
     * userId for special base types, by roomId otherwise, and not at all for 13, 14, 16 and 17,
     * which rely on the socket.
     */
    public void switchRoom(long userId, long roomId, int streamType) {
        videoUrl = null;
        previewUrl = null;
        this.roomId = roomId;
        refreshPlayer();
        requestRoomUri(userId, roomId, streamType);
        onHangupRoom(roomId);
        if (TypeUtils.isSpecialBase(streamType)) {
            requestPreview(userId, streamType);
        } else {
            switch (streamType) {
                case 13:
                case 14:
                case 17:
                case 16:
                    break;
                default:
                    requestPreview(roomId, streamType);
            }
        }
    }

    /**
     * Unlike switchRoom, this does not refresh the player, requests no preview for special base
     * types, and resets urlFromSocket so a new preview result can be applied.
     */
    public void onRoomChanged(long userId, long roomId, int streamType) {
        videoUrl = null;
        previewUrl = null;
        this.roomId = roomId;
        urlFromSocket = false;
        if (streamType != 13
                && !TypeUtils.isSpecialBase(streamType)
                && streamType != 14
                && streamType != 17
                && streamType != 16
        ) {
            requestPreview(roomId, streamType);
        }
        requestRoomUri(userId, roomId, streamType);
    }

    /**
     * Preview is keyed by personId rather than roomId, and type 13 skips it.
     */
    public void onActorChanged(long personId, long roomId, int streamType) {
        Logger.info(TAG, "========== onProgRoomActorChanged");
        if (currentActorId != personId) {
            currentActorId = personId;
            this.roomId = roomId;
            videoUrl = null;
            previewUrl = null;
            refreshPlayer();
            if (streamType != 13) {
                requestPreview(personId, streamType);
            }
        }

    }

    public void onHangupRoom(long roomId) {

    }

    /**
     * Queues a socket request under "BaseKKRoom"; the callback reports either a reconnect, a game
     * size plus connection URL, or a hang-up code.
     */
    public void requestRoomUri(long userId, long roomId, int streamType) {
        Logger.debug("hsw", "room time node socket request uri " + System.currentTimeMillis() % 100000);
        if (null != listener) {
            listener.onLoading();
        }
        TaskQueue.getInstance().addToQueue(new SocketLongReq(this.context, userId, new ResultCallback<RoomSocketParser>() {
            @Override
            public void onResult(RoomSocketParser response) {
                if (response != null) {
                    Logger.debug("hsw", "room time node socket get uri " + System.currentTimeMillis() % 100000);
                }
                if (response == null) return;
                if (response.isSuccess()) {
                    // A reconnect sets urlFromSocket so pending preview results are dropped;
                    // otherwise the ws URL has its host replaced by an IP when useIpDirect is set
                    // before it goes to onUrl.
                    if (response.shouldReconnect(roomId, streamType)) {
                        urlFromSocket = true;
                        if (listener != null) {
                            listener.onRoomInfo(response.roomId, response.roomSource, response.screenType);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGameSize(response.roomSource, response.screenType);
                        }
                        if (!TextUtils.isEmpty(response.wsUrl)) {
                            if (RuntimeConfig.useIpDirect) {
                                response.wsUrl = CommonUtil.replaceHostWithIp(response.wsUrl, context);
                            }
                            if (listener != null)
                                listener.onUrl(response.wsUrl);
                        }
                    }
                } else {
                    // On failure the response code is handed to onHangup.
                    if (null != listener) {
                        listener.onHangup(response.getCode());
                    }
                }
            }

        }), "BaseKKRoom");
    }

    /**
     * Three paths: a pending cache entry defers playback until it lands, a cached entry plays now,
     * and anything else queues a GetLiveStreamReq at the current levelType.
     */
    public void requestPreview(long id, int streamType) {
        if (listener != null) {
            listener.onFinish();
        }
        Logger.debug("hsw", "room time node request preview 1" + System.currentTimeMillis() % 100000);
        if (RoomInfoCache.getInstance().isPending(id)) {
            // The callback clears itself after the first delivery, so it fires once.
            RoomInfoCache.getInstance().setCallback((roomSuperId) -> {
                playPreviewFromCache(id);
                RoomInfoCache.getInstance().clearCallback();
            });
        } else if (RoomInfoCache.getInstance().contains(id)) {
            playPreviewFromCache(id);
        } else {
            Logger.debug("hsw", "room time node request preview 2" + System.currentTimeMillis() % 100000);
            TaskQueue.getInstance().addToQueue(new GetLiveStreamReq(
                    id,
                    levelType,
                    result -> {
                        Logger.debug("hsw", "room time node request preview 2 ===got" + System.currentTimeMillis() % 100000);
                        onPreviewUrl(result, id);
                        if (pendingCallback != null) {
                            pendingCallback.run();
                            pendingCallback = null;
                        }
                    }),
                    "BaseKKRoom"
            );
        }
    }

    private void playPreviewFromCache(long id) {
        Logger.debug("hsw", "room time  request preview  from cache " + System.currentTimeMillis() % 100000);
        setVideoSource(RoomInfoCache.getInstance().get(id).name);
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    /**
     * A result is taken only when no reconnect was signalled, URLs are not blocked, and the code
     * is 0; previewUrl is then stored, but it is played only if videoUrl is still empty. Example:
     * with videoUrl already set from the socket, the preview is stored but not played.
     */
    private void onPreviewUrl(LiveStreamParser parser, long originRoomId) {
        synchronized (previewLock) {
            Logger.debug("hsw", "room time node got preview url" + System.currentTimeMillis() % 100000);
            // Won't fetch URL if already got one
            if (!urlFromSocket && !urlBlocked && parser != null && parser.getCode() == 0) {
                previewUrl = parser.getLiveStream();
                Logger.debug(TAG, "==========1202 PreviewUrl = " + previewUrl);
                if (TextUtils.isEmpty(videoUrl)) {
                    Logger.debug(TAG, "======513 ip  redirect");
                    setVideoSource(previewUrl);
                } else {
                    Logger.debug(TAG, "======513 ip already got from socket");
                }
            }
        }
    }

    /**
     * Ignores addresses while blocked, while streamType is 0 or 16, or for special base types.
     */
    private void onUrlFromSocket(ParseResultHolder parser) {
        synchronized (previewLock) {
            if (!urlBlocked && streamType != 0 && !TypeUtils.isSpecialBase(streamType)
                    && streamType != 16) {
                this.forceRefresh = parser.getFlag();
                // An existing URL is replaced only when forceRefresh is set.
                if (this.videoUrl == null || this.forceRefresh) {
                    Logger.debug("hsw", "room time node got video url from socket " + System.currentTimeMillis() % 100000);
                    LiveAddressParser liveAddressParser = (LiveAddressParser) parser.getExtra();
                    this.videoUrl = liveAddressParser.getMediaAddress();
                    Logger.debug("hsw", "VideoManager getUrl " + this.videoUrl);
                    updateUrlFromLevels(liveAddressParser.getAddressMap());
                    // The address map is cleared once it has been read.
                    liveAddressParser.clearAddressMap();
                    if (!TextUtils.isEmpty(this.videoUrl)) {
                        // The host is rewritten with urlRules[urlIndex], passing whether
                        // streamType is 2; an empty rewrite result keeps the original URL.
                        if (this.urlRules != null && this.urlRules.length > 0) {
                            String rewrittenUrl = UrlUtil.rewriteHost(this.urlRules[this.urlIndex], this.videoUrl,
                                    streamType == 2);
                            if (!TextUtils.isEmpty(rewrittenUrl)) {
                                this.videoUrl = rewrittenUrl;
                            }
                        }
                        Logger.debug(TAG, "==========1202 KKType.AppMessageType.TYPE_ROOM_URL = " + this.videoUrl);
                        if (this.forceRefresh) {
                            pauseDelayed();
                        }
                        setVideoSource(this.videoUrl);
                    }
                }
            }
        }
    }

    public void setGameHeight(int gameHeight) {
        if (null != videoView) {
            videoView.setGameHeight(gameHeight);
        }
    }

    /**
     * Also affects runnables already posted by setVideoSource, since they check this flag when
     * they run.
     */
    public void setUrlBlocked(boolean urlBlocked) {
        this.urlBlocked = urlBlocked;
    }

    public void hideSurface() {
        if (null != videoView) {
            videoView.setSurfaceVisible(false);
        }
    }

    public void showSurface() {
        if (null != videoView) {
            videoView.setSurfaceVisible(true);
        }
    }

}
