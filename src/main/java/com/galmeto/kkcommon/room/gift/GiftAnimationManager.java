/*
 * Turns gift requests into a priority-ordered queue of play tasks and plays them one at a time,
 * either on the Cocos2d GL surface from GiftPlayCenter or in an SVGAImageView added to rootLayout.
 * GL gifts pass through the main-thread handler to an AsyncTask that downloads them, and unzips
 * them where needed, into giftCacheDir; SVGA gifts may first wait for a music download. Every
 * finished task goes through enqueueTask. enqueueTask either starts playback or waits for the
 * surface or the SVGA layout. The playing flag and the queue, guarded by queueLock, are shared by
 * all of these paths. Each end-of-animation, error or surface callback calls playNext to move on.
 */
package com.galmeto.kkcommon.room.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.download.DownloadQueue;
import com.galmeto.kkcommon.struct.RoomSvgaBean;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.GiftAnimationType;
import org.cocos2dx.lib.GiftPlayCenter;
import org.cocos2dx.lib.GiftPlayHandler;

/**
 * Registered with GiftPlayCenter as its SurfaceViewListener in initGlView, so surface creation and
 * destruction drive playNext and the reset path.
 */
public class GiftAnimationManager implements Cocos2dxRenderer.SurfaceViewListener {
    private static final String TAG = GiftAnimationManager.class.getSimpleName();

    /**
     * Maps the server gift type code to an animation type; codes 1 and 7 both map to SWF, and any
     * code other than 1, 2, 3, 4, 7 or 8 gives UNKNOWN, which playGift does not post.
     */
    public static GiftAnimationType animationTypeOf(int giftType) {
        GiftAnimationType type = GiftAnimationType.UNKNOWN;
        switch (giftType) {
            case 1:
                type = GiftAnimationType.SWF;
                break;
            case 2:
                type = GiftAnimationType.SEQUENCE;
                break;
            case 3:
                type = GiftAnimationType.GIF;
                break;
            case 4:
                type = GiftAnimationType.THREE_DIMENSION;
                break;
            case 7:
                type = GiftAnimationType.SWF;
                break;
            case 8:
                type = GiftAnimationType.SVGA;
                break;
        }
        return type;
    }

    /**
     * One queued animation; priority orders it in taskQueue, and errorResId is set to a string
     * resource only when download or unzip fails.
     */
    public static class PlayTask {

        public GiftAnimationType type;
        public int count;
        public String zipUrl;
        public long priority;
        public String message;
        public String avatarUrl;
        public String extra;
        public int errorResId;
        public Object placeHolders;
        public int loops;//svga加载次数
        public String musicUrl;//svga 音乐

        /**
         * Values compared against screenMode; SVGA tasks pick one from RoomSvgaBean.isFullScreen,
         * and every other task keeps the HALF_SCREEN default.
         */
        public static int FULL_SCREEN = 1;//全屏
        public static int HALF_SCREEN = 0;//3/4屏
        public int screenMode = HALF_SCREEN;

        /**
         * Two tasks are equal when type, count, a non-null zipUrl and extra all match; priority,
         * message and avatarUrl are ignored, and a task whose zipUrl is null equals nothing.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof PlayTask) {
                PlayTask other = (PlayTask) obj;
                if (other.type == type
                        && other.count == count
                        && other.zipUrl != null
                        && other.zipUrl.equals(zipUrl)
                        && TextUtils.equals(other.extra, extra)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "[PlayTask:type = " + type + ", count = " + count + ", zipUrl = " + zipUrl + " , " + message + "]";
        }
    }

    /**
     * Receives messages raised by the running GL animation through GiftPlayListener.onNotify.
     */
    private GiftNotifyListener notifyListener;

    public interface GiftNotifyListener {
        void onNotify(String msg);
    }

    public interface ResetListener {
        void onReset();
    }

    /**
     * Suffixes matched with endsWith against the names in an unzipped gift folder by
     * findResourcePath to pick the file handed to the engine.
     */
    private final static String[] SEQUENCE_SUFFIXES = {".xml"};
    private final static String[] SWF_SUFFIXES = {".sam"};
    private final static String[] THREE_DIMENSION_SUFFIXES = {".c3t", "c3b"};

    /**
     * Guards taskQueue; playNext holds it while calling enqueueTask, which takes it again, and
     * Java monitors allow that re-entry.
     */
    private Object queueLock = new Object();
    /**
     * Non-null only while a GL animation runs; cleared on its end callback or by pause.
     */
    private GiftPlayHandler currentPlayHandler;
    private RelativeLayout rootLayout;
    private LinearLayout glContainer;
    /**
     * Kept in descending priority order, with equal priorities in arrival order; index 0 is always
     * the next task played.
     */
    private ArrayList<PlayTask> taskQueue;
    private GiftPlayCenter.ViewModel viewModel = GiftPlayCenter.ViewModel.NORMAL;
    private Context context;
    /**
     * True from the moment a task starts until its finish, error or cancel callback; while true,
     * playNext and enqueueTask start nothing new.
     */
    private boolean playing = false;
    private int glWidth, glHeight, glTopMargin;
    private ResetListener resetListener;
    private SVGAImageView svgaView; //svga滑动动画组件
    /**
     * Set false before prepareSvgaView and true in its callback; playNext does not start an SVGA
     * task while it is false.
     */
    private boolean svgaLayoutReady;
    AsyncPlayer musicPlayer; //svga音乐播放
    ArrayList<String> pendingDownloads; //资源下载中队列

    /**
     * Width, height and topMargin size the GL view when initGlView builds it; mode decides whether
     * its container sits above or below the other children of rootLayout.
     */
    public GiftAnimationManager(Context ctx, RelativeLayout rootLayout, int width, int height, int topMargin, GiftPlayCenter.ViewModel mode) {
        this.rootLayout = rootLayout;
        this.context = ctx;
        glWidth = width;
        glHeight = height;
        viewModel = mode;
        glTopMargin = topMargin;
        taskQueue = new ArrayList<PlayTask>();
    }

    public void clearResetListener() {
        resetListener = null;
    }

    public void setNotifyListener(GiftNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setTopMargin(int margin) {
        glTopMargin = margin;
    }

    /**
     * Repeated calls do nothing until resume. The GL animation is cancelled outright and its task
     * is not requeued, the SVGA view is emptied and hidden on the main thread, and music stops;
     * queued tasks stay for resume.
     */
    public void pause() {
        if (!paused) {
            paused = true;

            // playing is reset only here, where a GL handler exists, so a later playNext can start
            // the next task.
            CloseUtil.ifNotNull(currentPlayHandler, p -> {
                currentPlayHandler.cancelGiftAnimation();
                currentPlayHandler = null;
                playing = false;
            });

            CloseUtil.ifNotNull(svgaView, g -> {
                runOnMain(() -> {
                    g.stopAnimation();
                    g.setImageDrawable(null);
                    g.setVisibility(View.GONE);
                });
            });

            CloseUtil.ifNotNull(musicPlayer, m -> {
                musicPlayer.stop();
            });
        }
    }

    /**
     * Checked by playSvga and playNext, so while true SVGA requests are dropped and no queued task
     * starts, although GL downloads still enqueue.
     */
    private boolean paused = false;

    /**
     * Shows the SVGA view again and restarts the queue from its head; does nothing unless pause
     * ran first.
     */
    public void resume() {
        if (paused) {
            paused = false;

            CloseUtil.ifNotNull(svgaView, s -> runOnMain(() -> s.setVisibility(View.VISIBLE)));

            playNext();
        }
    }

    /**
     * Unlike pause, this empties the queue, cancels pending music downloads and, when a GL view
     * exists, destroys the Cocos2d engine, so the next GL task must build the surface again.
     */
    public void clear() {
        if (taskQueue != null) taskQueue.clear();
        playing = false;

        CloseUtil.ifNotNull(svgaView, v -> {
            v.stopAnimation();
            v.setImageDrawable(null);
        });

        CloseUtil.ifNotNull(pendingDownloads, d -> {
            for (int i = 0; i < d.size(); i++) {
                DownloadQueue.getInstance().cancelDownload(d.get(i));
            }
        });

        CloseUtil.ifNotNull(musicPlayer, m -> m.stop());

        // Destroying the engine is tied to the GL view existing, so clear on a manager that never
        // played a GL gift leaves the engine untouched.
        CloseUtil.ifNotNull(GiftPlayCenter.getGLView(), g -> destroyEngine());
    }

    public void destroyEngine() {
        GiftPlayCenter.destroyCocos2d();
    }

    /**
     * Detaches the GL view from its container and the container from rootLayout, then always drops
     * glContainer, so startPlayback requeues GL tasks until initGlView builds a new one.
     */
    public void removeGlView() {
        if (glContainer != null && GiftPlayCenter.getGLView() != null) {
            if (GiftPlayCenter.getGLView() != null) glContainer.removeView(GiftPlayCenter.getGLView());
            if (rootLayout != null) rootLayout.removeView(glContainer);
        }
        glContainer = null;
    }

    /**
     * mMode is only logged. The task is handed to the handler so the AsyncTask is started from the
     * handler's thread.
     */
    public void playGift(GiftAnimationType type, int count, long priority, String zipUrl, String message, String avatarUrl, GiftPlayCenter.ViewModel mMode) {
        Logger.info(TAG, "playGift:" + type + " , " + count + " , " + zipUrl + ", mMode = " + mMode + "desc" + message);

        PlayTask task = new PlayTask();
        task.type = type;
        task.count = count;
        task.zipUrl = zipUrl;
        task.priority = priority;
        task.message = message;
        task.avatarUrl = avatarUrl;

        Message msg;
        // SHAPE, PARTICLE and GIF take what 1 (single-file download); SEQUENCE, THREE_DIMENSION
        // and SWF take what 2 (download and unzip); SVGA and UNKNOWN are not posted, so such a
        // request is dropped here.
        switch (type) {
            case SHAPE:
            case PARTICLE:
            case GIF:
                msg = handler.obtainMessage(1);
                msg.obj = task;
                handler.sendMessage(msg);
                break;
            case SEQUENCE:
            case THREE_DIMENSION:
            case SWF:
                msg = handler.obtainMessage(2);
                msg.obj = task;
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Shorthand with no avatar and the NORMAL view model.
     */
    public void playGift(GiftAnimationType type, int count, long priority, String zipUrl, String message) {
        playGift(type, count, priority, zipUrl, message, null, GiftPlayCenter.ViewModel.NORMAL);
    }

    /**
     * svga入口函数
     */
    public void playSvga(RoomSvgaBean bean) {
        // While paused, SVGA requests are discarded rather than queued.
        if (paused) return;

        PlayTask task = new PlayTask();
        task.type = GiftAnimationType.SVGA;
        task.priority = bean.playValue;
        task.zipUrl = bean.animationUrl;
        task.placeHolders = bean.placeHolders;
        task.loops = bean.loops;//播放次数
        // The animation URL is parsed directly by SVGAParser in startPlayback, so SVGA tasks never
        // pass through ResDownloadTask or UnzipTask.
        task.screenMode = bean.isFullScreen() ? PlayTask.FULL_SCREEN : PlayTask.HALF_SCREEN; //svga播放时不需要下载资源

        //下载音乐后回调入队
        CloseUtil.ifNotNullOrElse(bean.musicUrl, m -> downloadMusic(m, l -> {
            // l is the local music path, or null when the download failed; with null the task
            // still plays, only without sound.
            task.musicUrl = l; //音乐存在-播放音乐
            enqueueTask(task);
        }), () -> enqueueTask(task));
    }

    /**
     * Downloads into bgmDir named by the URL's hashCode, and records the URL in pendingDownloads
     * until the download starts, succeeds or fails so that clear can cancel it.
     */
    void downloadMusic(String url, ValueConsumer<String> listener) {
        if (pendingDownloads == null) pendingDownloads = new ArrayList<>();
        pendingDownloads.add(url);

        // Because the file name comes from url.hashCode(), two URLs with the same hash share one
        // local file.
        com.galmeto.kkcommon.sns.download.DownloadTask task = new com.galmeto.kkcommon.sns.download.DownloadTask(context, url,
                AppEnvironment.bgmDir + url.hashCode(), new com.galmeto.kkcommon.sns.download.DownloadTask.DownloadListener2() {
            @Override
            public void onSuccess(String path) {
                pendingDownloads.remove(url);
                // The listener receives the local path on success and null on failure; playSvga
                // queues the task from this callback.
                CloseUtil.ifNotNull(listener, l -> l.accept(path));
            }

            @Override
            public void onFailure(long errorStatusCode) {
                pendingDownloads.remove(url);
                CloseUtil.ifNotNull(listener, l -> l.accept(null));
            }

            @Override
            public void onStart() {
                // The URL leaves pendingDownloads once the download starts, so clear only cancels
                // downloads that have not yet started.
                pendingDownloads.remove(url);
            }
        });

        DownloadQueue.getInstance().startDownload(task);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created this manager; runOnMain also posts through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            PlayTask task;
            switch (msg.what) {
                case 1:// 微闪光，粒子，动态gif
                    if (msg.obj != null && msg.obj instanceof PlayTask) {
                        task = (PlayTask) msg.obj;
                        new ResDownloadTask().execute(task);
                    }
                    break;
                case 2:// 文件夹
                    if (msg.obj != null && msg.obj instanceof PlayTask) {
                        task = (PlayTask) msg.obj;
                        new UnzipTask().execute(task);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Downloads a single-file gift into giftCacheDir; the result goes to enqueueTask on the UI
     * thread through onPostExecute.
     */
    class ResDownloadTask extends AsyncTask<PlayTask, Void, PlayTask> {
        @Override
        protected PlayTask doInBackground(PlayTask... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(PlayTask task) {
            deliverResult(task);
        }

        /**
         * Returns the same task on success or cache hit, and null for a null task, an empty URL or
         * a failed download. A null result is dropped by enqueueTask.
         */
        protected PlayTask download(PlayTask... tasks) {
            PlayTask task = null;
            String zipUrl;

            PlayTask curTask = tasks[0];

            if (curTask != null && !TextUtils.isEmpty(zipUrl = curTask.zipUrl)) {
                task = curTask;
                // Example: zipUrl "a" has hashCode 97, so the file is giftCacheDir + "97";
                // startPlayback rebuilds the same path to find it.
                File file = new File(AppEnvironment.giftCacheDir + zipUrl.hashCode());
                // An existing file is treated as already downloaded and is not fetched again.
                if (!file.exists()) {
                    long res = CommonUtil.downloadFile(zipUrl, file.getAbsolutePath());
                    // downloadFile reports success as 0; any other value is taken as a failure
                    // code.
                    if (res != 0) {
                        Logger.error(TAG, "download res failed:" + res + "  " + zipUrl);
                        curTask.errorResId = R.string.kk_room_gift_res_download_failed;
                        task = null;
                    }
                }

            }

            return task;
        }

        protected void deliverResult(PlayTask result) {
            enqueueTask(result);
        }
    }

    /**
     * Downloads a zipped gift and unpacks it in place; the result goes to enqueueTask on the UI
     * thread.
     */
    class UnzipTask extends AsyncTask<PlayTask, Void, PlayTask> {
        @Override
        protected PlayTask doInBackground(PlayTask... params) {
            return downloadAndUnzip(params);
        }

        @Override
        protected void onPostExecute(PlayTask task) {
            deliverResult(task);
        }

        /**
         * Layout for zipUrl "a" (hashCode 97): folder giftCacheDir + "97", archive giftCacheDir +
         * "97/97", and the unpacked files beside it. The archive's presence marks the folder as
         * complete, so a later request skips both download and unzip.
         */
        protected PlayTask downloadAndUnzip(PlayTask... tasks) {
            PlayTask task = null;
            PlayTask curTask = tasks[0];
            if (curTask != null) {
                String zipUrl = curTask.zipUrl;
                if (!TextUtils.isEmpty(zipUrl)) {
                    task = curTask;
                    File file = new File(AppEnvironment.giftCacheDir + zipUrl.hashCode());
                    file.mkdirs();
                    File zip = new File(file, zipUrl.hashCode() + "");
                    try {
                        // The archive is missing, so any leftovers in the folder are cleared
                        // before a fresh download.
                        if (!zip.exists()) {
                            if (file.exists()) {
                                CommonUtil.deleteRecursively(file);
                            }

                            long res = CommonUtil.downloadFile(zipUrl, zip.getAbsolutePath());
                            if (res != 0) {
                                Logger.error(TAG, "download res failed:" + res + "  " + zipUrl);
                                curTask.errorResId = R.string.kk_room_gift_res_download_failed;
                                task = null;
                            } else {
                                // unzipFile is given the folder and the archive name inside it,
                                // and its false result sets the load-failed message.
                                boolean unzip = CommonUtil.unzipFile(file.getAbsolutePath(), zipUrl.hashCode() + "");
                                if (!unzip) {
                                    curTask.errorResId = R.string.kk_room_gift_res_load_failed;
                                    task = null;
                                    Logger.error(TAG, "unZip failed");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The archive is deleted on any exception so the next request does not
                        // mistake a broken folder for a cached one.
                        if (zip.exists()) {
                            zip.delete();
                        }
                        curTask.errorResId = R.string.kk_room_gift_res_load_failed;
                        task = null;
                    }
                }
            }
            return task;
        }

        protected void deliverResult(PlayTask result) {
            enqueueTask(result);
        }
    }

    /**
     * Fires after initGlView has registered this manager with GiftPlayCenter; the surface is now
     * CREATED, so the queue head can play.
     */
    @Override
    public void onSurfaceViewCreated() {
        playNext();
    }

    /**
     * Leaves the queue intact; the next enqueueTask that finds the surface in NONE builds a new GL
     * view.
     */
    @Override
    public void onSurfaceViewDestroyed() {
        playing = false;
        removeGlView();

        if (resetListener != null) resetListener.onReset();
    }

    /**
     * 新增礼物动画队列，按照playValue动画播放价值排队
     */
    private void enqueueTask(PlayTask task) {
        // With queueing disabled, tasks are dropped silently, including failed ones that would
        // have shown a toast.
        if (task == null || !queueEnabled) return;
        // A failed download or unzip shows its message and the task is never queued.
        if (task.errorResId > 0) {
            CommonUtil.showToast(task.errorResId);
        } else {
            synchronized (queueLock) {
                Logger.info(TAG, "add queue to wait for last mTask complete " + task.toString());
                boolean added = false;
                // The new task goes before the first entry with a strictly lower priority, else at
                // the end. Example: priorities [5, 3, 3] plus 4 gives [5, 4, 3, 3], while plus 3
                // lands after both 3s.
                for (int i = 0; i < taskQueue.size(); i++) {
                    PlayTask tmpTask = taskQueue.get(i);
                    if (task.priority > tmpTask.priority) {
                        taskQueue.add(i, task);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    taskQueue.add(task);
                }

                //不在播放礼物，通知开始播放
                if (!playing) {

                    // Each SVGA enqueue while idle resets svgaLayoutReady and resizes the view for
                    // this task's screen mode; playNext runs only after that layout step has
                    // finished on the main thread.
                    if (task.type == GiftAnimationType.SVGA) {
                        svgaLayoutReady = false;
                        prepareSvgaView(v -> {

                            //设置/恢复全屏-半屏swag
                            if (task.screenMode == PlayTask.FULL_SCREEN) { //设置全屏
                                RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                if (slp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                                    slp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    slp.topMargin = 0;
                                    v.setLayoutParams(slp);
                                }
                            } else { //恢复swga半屏排版
                                RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                if (slp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                                    // Half-screen height is three quarters of the shorter screen
                                    // side, e.g. 1080 px gives 810 px, placed 83 dp from the top
                                    // as in prepareSvgaView.
                                    slp.height = AppEnvironment.screenMinSide * 3 / 4;
                                    slp.topMargin = CommonUtil.dpToPx(83.0F);
                                    v.setLayoutParams(slp);
                                }
                            }

                        }, () -> {
                            svgaLayoutReady = true;
                            playNext();
                        });
                    } else if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.NONE) {
                        initGlView();
                    } else if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {
                        playNext();
                    }
                }
            }
        }
    }


    /**
     * Called with the task already removed from the queue. If the GL container is missing or the
     * surface is not CREATED, the task is put back at the head of the queue to wait for the surface.
     */
    private void startPlayback(PlayTask task) {
        // An SVGA task with an empty URL, or with no rootLayout, is dropped without changing
        // playing.
        if (task.type == GiftAnimationType.SVGA) {
            if (!TextUtils.isEmpty(task.zipUrl) && rootLayout != null) {

                playing = true;
                // Set before parsing so that a later enqueueTask or playNext sees playing and does
                // not start a second task.
                svgaView.setLoops(task.loops);
                svgaView.setCallback(new com.opensource.svgaplayer.SVGACallback() {
                    @Override
                    public void onFinished() {
                        playing = false;
                        playNext();
                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onStep(int i, double v) {

                    }
                });

                // Parsing from a URL runs on TaskExecutor; drawing and starting the view go back
                // to the main thread through runOnMain.
                TaskExecutor.getInstance().execute(() -> {
                    try {
                        com.opensource.svgaplayer.SVGAParser parser = new com.opensource.svgaplayer.SVGAParser(context);
                        parser.parse(new URL(task.zipUrl), new com.opensource.svgaplayer.SVGAParser.ParseCompletion() {

                            @Override
                            public void onError() {
                                // A parse failure skips this gift and moves on to the next queued
                                // task.
                                playing = false;
                                playNext();
                            }

                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                runOnMain(() -> {

                                    com.opensource.svgaplayer.SVGADynamicEntity dynamicEntity = new com.opensource.svgaplayer.SVGADynamicEntity();

                                    // Each placeholder fills the SVGA slot keyed "position" plus
                                    // its index, so list order must match the slot names inside
                                    // the animation.
                                    List<SvgaPlaceHolder> placeHolders = (List<SvgaPlaceHolder>) task.placeHolders;
                                    for (int i = 0; i < placeHolders.size(); i++) {
                                        SvgaPlaceHolder holder = placeHolders.get(i);
                                        if (holder.type == SvgaPlaceHolder.TYPE_TXT) {
                                            TextPaint staticPaint = new TextPaint();
                                            // Text size is doubled before drawing; a
                                            // holder.textSize of 12 is drawn at 24.
                                            staticPaint.setTextSize(holder.textSize * 2);//按照2倍处理尺寸
                                            String textColor = holder.textColor;
                                            // A colour given without a leading # gets one, so both
                                            // "ff0000" and "#ff0000" parse.
                                            staticPaint.setColor(Color.parseColor(textColor.startsWith("#") ? textColor : ("#" + textColor)));
                                            // The text is cut to showLength + 1 by truncateText,
                                            // and holder.value keeps the cut text.
                                            holder.value = CommonUtil.truncateText(holder.value, holder.showLength + 1);
                                            dynamicEntity.setDynamicText(holder.value, staticPaint, "position" + i);
                                        } else if (holder.type == SvgaPlaceHolder.TYPE_PIC) {
                                            // With a corner radius the image is loaded and rounded
                                            // by Glide and set only when the bitmap arrives, which
                                            // may be after the animation has started; without a
                                            // radius the URL is handed straight to the dynamic
                                            // entity.
                                            if (holder.radius > 0) {
                                                int finalI = i;
                                                Glide.with(KKCommonApplication.getInstance()).load(holder.value).asBitmap().override(holder.width, holder.height)
                                                        .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.RoundedCornersTransformation(KKCommonApplication.getInstance(), CommonUtil.dpToPx((float) holder.radius), 0)})
                                                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                                            @Override
                                                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                                                dynamicEntity.setDynamicImage(resource, "position" + finalI);
                                                            }
                                                        });
                                            } else {
                                                dynamicEntity.setDynamicImage(holder.value, "position" + i);
                                            }
                                        }
                                    }

                                    com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem, dynamicEntity);
                                    svgaView.setImageDrawable(drawable);
                                    svgaView.startAnimation();
                                });
                                // Music starts when parsing completes, alongside the post that
                                // starts the animation; the player is created once and reused,
                                // plays without looping, and pause and clear stop it.
                                CloseUtil.ifNotNull(task.musicUrl, m -> {
                                    CloseUtil.ifNull(musicPlayer, () -> musicPlayer = new AsyncPlayer("GiftEngineSvgaMusicPlayer"));
                                    CloseUtil.ifNotNull(musicPlayer, p -> p.play(KKCommonApplication.getInstance(), Uri.parse(m), false, AudioManager.STREAM_MUSIC));
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions here, such as a malformed URL, are handled like a parse
                        // error: the gift is skipped on the main thread.
                        runOnMain(() -> {
                            playing = false;
                            playNext();
                        });
                    }
                });
            }
        } else if (GiftPlayCenter.getSurfaceState() != Cocos2dxRenderer.SurfaceState.DESTROYING) {

            // GL gifts are not played while the surface is DESTROYING; such a task, already taken
            // from the queue, is not put back.
            String resPath = null;
            switch (task.type) {
                case SHAPE:
                case PARTICLE:
                case GIF:
                    // Single-file types use the downloaded file itself, while unzipped types
                    // search the folder for the first file with a matching suffix.
                    resPath = AppEnvironment.giftCacheDir + task.zipUrl.hashCode();
                    break;
                case SEQUENCE:
                    resPath = findResourcePath(new File(AppEnvironment.giftCacheDir + task.zipUrl.hashCode()), SEQUENCE_SUFFIXES);
                    break;
                case THREE_DIMENSION:
                    resPath = findResourcePath(new File(AppEnvironment.giftCacheDir + task.zipUrl.hashCode()), THREE_DIMENSION_SUFFIXES);
                    break;
                case SWF:
                    resPath = findResourcePath(new File(AppEnvironment.giftCacheDir + task.zipUrl.hashCode()), SWF_SUFFIXES);
                    break;
            }

            // No playable file was found, so this gift is skipped and the next one is tried.
            if (resPath != null) {
                Logger.info(TAG, "type = " + task.type + " , resPath:" + resPath);
                if (rootLayout != null) {
                    showSenderInfo(task.message, task.avatarUrl);

                    // The sender banner is built whether or not the surface is ready, but it is
                    // added to glContainer only when playback really starts.
                    if (glContainer != null && GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {
                        if (!playing) {
                            playing = true;
                            if (userInfoLayout != null) glContainer.addView(userInfoLayout); //礼物底部附加信息
                            currentPlayHandler = GiftPlayCenter.createGiftAnimate(task.type, resPath, task.count, task.extra, new GiftPlayCenter.GiftPlayListener() {

                                @Override
                                public void onGiftPlayEnd() {
                                    playing = false;
                                    currentPlayHandler = null;
                                    playNext();
                                }

                                @Override
                                public void onNotify(String msg) {
                                    if (notifyListener != null) {
                                        notifyListener.onNotify(msg);
                                    }
                                }
                            });

                            // If createGiftAnimate returns null, playing goes back to false and no
                            // end callback will come, so the queue restarts only on the next
                            // playNext or enqueue.
                            playing = currentPlayHandler != null;
                        }
                    } else {
                        // Requeued at index 0, ahead of higher-priority tasks, so it plays first
                        // once the surface is CREATED.
                        synchronized (queueLock) {
                            taskQueue.add(0, task);
                        }
                        if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.NONE) initGlView();
                    }
                }
            } else {
                playing = false;
                playNext();
            }
        }
    }

    /**
     * Creates the SVGA view once, at three quarters of the shorter screen side and 83 dp from the
     * top with one loop, then runs the layout consumer and the ready callback in that order on the
     * main thread.
     */
    private void prepareSvgaView(final ValueConsumer<SVGAImageView> consumer, final ActionCallback callback) {
        runOnMain(() -> {
            if (svgaView == null) {
                svgaView = new SVGAImageView(context);
                RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppEnvironment.screenMinSide * 3 / 4);
                slp.topMargin = CommonUtil.dpToPx(83.0F);
                svgaView.setLayoutParams(slp);
                svgaView.setLoops(1);
                rootLayout.addView(svgaView);
            }
            consumer.accept(svgaView);
            callback.invoke();
        });
    }

    /**
     * Off the main thread the action is posted to handler and runs later, so callers must not
     * expect its effects on return.
     */
    private void runOnMain(Runnable action) {
        if (CommonUtil.isMainThread()) {
            action.run();
        } else {
            if (handler != null) handler.post(action);
        }
    }

    /**
     * Initialises the engine with this manager as its surface listener, then wraps the GL view,
     * sized glWidth by glHeight and centred, in a full-size vertical container; the top margin is
     * applied only when it is positive.
     */
    private void initGlView() {
        GiftPlayCenter.initCenter(context, this, viewModel);

        glContainer = new LinearLayout(context);
        glContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        glContainer.setLayoutParams(llp);

        LinearLayout.LayoutParams glLp = new LinearLayout.LayoutParams(glWidth, glHeight);
        glLp.gravity = Gravity.CENTER_HORIZONTAL;
        if (glTopMargin > 0) glLp.topMargin = glTopMargin;
        GiftPlayCenter.getGLView().setLayoutParams(glLp);
        glContainer.addView(GiftPlayCenter.getGLView());

        // NORMAL adds the container last, above the other children of rootLayout; any other view
        // model inserts it at index 0, beneath them.
        if (viewModel == GiftPlayCenter.ViewModel.NORMAL) {
            rootLayout.addView(glContainer);
        } else {
            rootLayout.addView(glContainer, 0);
        }
    }

    /**
     * The sender banner for the current GL gift; it is rebuilt for every task and is null when the
     * task has no message.
     */
    private LinearLayout userInfoLayout;

    /**
     * Detaches the previous banner first so the same view never sits in two parents. An empty
     * message leaves no banner.
     */
    private void showSenderInfo(String msg, String avatarUrl) {
        if (userInfoLayout != null && userInfoLayout.getParent() != null) ((ViewGroup) userInfoLayout.getParent()).removeView(userInfoLayout);
        userInfoLayout = null;
        if (!TextUtils.isEmpty(msg)) {
            //昵称 + 头像
            userInfoLayout = new LinearLayout(context);
            // A 25 dp circular avatar, with the default head image until Glide loads it, then the
            // styled message text, centred 80 dp below the top of the container.
            userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            userInfoLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ulp.setMargins(0, CommonUtil.dpToPx(context, 80.0F), 0, 0);
            ulp.gravity = Gravity.CENTER_HORIZONTAL;
            userInfoLayout.setLayoutParams(ulp);

            CircleImageView headImg = new CircleImageView(context);
            LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(context, 25.0F), CommonUtil.dpToPx(context, 25.0F));
            headImg.setLayoutParams(hlp);
            Glide.with(context.getApplicationContext())
                    .load(avatarUrl).asBitmap()
                    .placeholder(ResourceUtil.getDrawableResId("kk_me_default_head_sculpture"))
                    .into(headImg);

            userInfoLayout.addView(headImg);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.CENTER;
            tlp.setMargins(CommonUtil.dpToPx(context, 7.0F), 0, 0, 0);
            textView.setLayoutParams(tlp);
            textView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.kk_black_75));
            textView.setTextSize(14);
            textView.setText(buildMessageText(msg));
            userInfoLayout.addView(textView);
        }
    }

    /**
     * Keeps only the text before the first occurrence of the more_room_anim_gift string, and
     * colours it in two parts split at its first space.
     */
    private SpannableStringBuilder buildMessageText(String msg) {
        String sender;
        // foundTarget treats the resource string as a regular expression, whereas the cut below
        // uses a literal indexOf.
        boolean foundTarget = Pattern.compile(context.getString(R.string.more_room_anim_gift)).matcher(msg).find();
        int findTargetIndex = msg.indexOf(context.getString(R.string.more_room_anim_gift));
        if (findTargetIndex >= 0) {
            sender = msg.substring(0, msg.indexOf(context.getString(R.string.more_room_anim_gift)));
        } else {
            sender = msg;
        }
        Logger.info(TAG, sender);
        SpannableStringBuilder publicSs = new SpannableStringBuilder(sender);
        // Example: sender "Amy Rose" has its first space at 3, so [0,3) gets the name colour and
        // [3,8), the space included, gets the third colour. Text with no space gets no colour
        // spans.
        int nickEnd = sender.indexOf(" ");
        if (nickEnd >= 0) {
            String targetColor;
            if (foundTarget) {
                targetColor = "#00d8c9";
            } else {
                targetColor = "#4cbff5";
            }
            publicSs.setSpan(new ForegroundColorSpan(Color.parseColor(targetColor)), 0, sender.indexOf(" "), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            publicSs.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdda0")), sender.indexOf(" "), sender.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return publicSs;
    }

    /**
     * Returns the first entry of dir.list() whose name ends with any given suffix, or null when
     * the folder is missing or unreadable or nothing matches. The order of list() is not defined,
     * so with several matches any of them may win.
     */
    private String findResourcePath(File dir, String[] validSuffix) {
        String resourcePath = null;
        Logger.info(TAG, "getFilePathFrom " + dir);
        if (dir != null && dir.exists()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    for (int i = 0; i < validSuffix.length; i++) {
                        if (child.endsWith(validSuffix[i])) {
                            resourcePath = dir.getAbsolutePath() + "/" + child;
                            break;
                        }
                    }
                    if (resourcePath != null) break;
                }
            }
        } else {
            Logger.error(TAG, "filepath not exists");
        }
        return resourcePath;
    }

    /**
     * Called from each finish, error and surface callback. It does nothing while a task plays,
     * while paused or when the queue is empty; otherwise it takes the head under queueLock and
     * hands it to startPlayback.
     */
    public void playNext() {
        if (!playing) {
            synchronized (queueLock) {
                if (!paused && taskQueue.size() > 0) {

                    PlayTask nextTask = taskQueue.remove(0);

                    //如果svga 布局没有加载好 将任务继续入队
                    if (nextTask.type == GiftAnimationType.SVGA && !svgaLayoutReady) {
                        // An SVGA head whose layout is not ready is re-enqueued, which starts the
                        // layout step again, and the task behind it plays now. Example: [svga,
                        // gif] plays the gif first.
                        PlayTask temp = taskQueue.size() > 0 ? taskQueue.remove(0) : null;
                        enqueueTask(nextTask);
                        nextTask = temp;
                    }

                    if (nextTask != null) startPlayback(nextTask);
                }
            }
        }
    }

    /**
     * Only gates enqueueTask; tasks already queued still play when this is false.
     */
    private boolean queueEnabled = true;

    public void setQueueEnabled(boolean value) {
        queueEnabled = value;
    }
}
