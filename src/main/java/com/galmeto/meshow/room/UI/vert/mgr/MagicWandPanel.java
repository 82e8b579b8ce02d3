/*
 * Shows a timed magic-wand effect in a live room: once room info arrives it registers a socket
 * listener and, if the manager is shown, asks the server for current wand usage, and both paths
 * end in showMagicWand with a nickname, wand id and remaining duration. showMagicWand lazily
 * inflates the views, records an absolute deadline, fetches wand resource URLs, starts a countdown
 * and parses three SVGA animations on a background executor, showing each on the main thread: the
 * star at once, the nameplate 1500 ms and the wand 2500 ms after their parses finish. The deadline
 * in expireTimeMillis is shared state: hideMagicWand sets it to 0, so animation callbacks that
 * land after a hide or after expiry return without showing anything. hideMagicWand runs when the
 * countdown finishes, on resume and on destroy.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.os.CountDownTimer;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetMagicWandReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetMagicWandUsageSituation;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;

/**
 * 魔法棒信息面板
 */
public class MagicWandPanel extends BaseManager {

    /**
     * Holds the ViewStub magic_wand_svga_vs that initViews inflates, and supplies the context for
     * both server requests.
     */
    private final View rootView;
    /**
     * Null when built with the one-argument constructor; every use is null-checked.
     */
    private final RoomCallbacks.MagicWandCallback callback;

    public MagicWandPanel(View view) {
        this(view, null);
    }

    public MagicWandPanel(View rootView, RoomCallbacks.MagicWandCallback callback) {
        super(rootView.getContext());
        this.rootView = rootView;
        this.callback = callback;
    }

    /**
     * Stays null until initViews inflates the stub, so showMagicWand uses it as the "views
     * inflated" flag.
     */
    SVGAImageView magicBodySvga; // 魔法棒
    SVGAImageView richRedneckSvga; // 魔法土豪
    SVGAImageView magicStartSvga; // 魔法星星

    private TextView leftTimeView;

    private CountDownTimer countDownTimer;

    /**
     * False until the nameplate animation has been shown; onTick writes the countdown text only
     * after that, so the first seconds of the countdown are not displayed.
     */
    private boolean timerVisible = false;

    /**
     * Absolute wall-clock deadline in ms; 0 after hideMagicWand, so any later "now > deadline"
     * check fails the delayed animation posts.
     */
    private long expireTimeMillis = 0;

    private long roomId;

    /**
     * Queues a server query for the room; showMagicWand is called only when the request succeeds
     * and isOpenMagicWand is set, otherwise nothing happens.
     */
    private void requestMagicWandSituation(long roomId) {
        TaskQueue.getInstance().add(
                new GetMagicWandUsageSituation(rootView.getContext(), roomId, task -> {
                    if(task.isSuccess()) {
                        GetMagicWandUsageSituation.MagicSituation situation = task.getResult();
                        if(situation.isOpenMagicWand) {
                            showMagicWand(situation.nickname, situation.magicWandId, situation.expireTime);
                        }
                    }
                })
        );
    }

    /**
     * expireTime is a remaining duration in ms, not a timestamp: it is added to the current time
     * for the deadline and used directly as the countdown length.
     */
    private void showMagicWand(String name, int magicWandId, long expireTime) {
        if (magicBodySvga == null) {
            // 初始化View
            initViews();
        }

        // Example: expireTime 90000 gives a deadline 90 s from now and a 90 s countdown. Zero or
        // negative returns here, after the views may already have been inflated but before any
        // request or callback.
        if(expireTime > 0) {
            expireTimeMillis = System.currentTimeMillis() + expireTime;
        } else {
            return;
        }

        // Resource URLs are looked up per wand id from this second request; nothing plays unless
        // it succeeds.
        TaskQueue.getInstance().add(
                new GetMagicWandReq(rootView.getContext(), response -> {
                    if(response.isSuccess()){
                        // onShow fires before the leftTimeView check, so it still fires when
                        // inflation failed and no animation will play.
                        if(callback != null) {
                            callback.onShow();
                        }
                        GetMagicWandReq.MagicWandRes res = response.getResult();
                        if (leftTimeView != null) {
                            // Cancelling first means a repeated socket event restarts the
                            // countdown instead of leaving two timers writing the same text.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Ticks once per second over the full duration; when it finishes it
                            // hides every view and fires onHide.
                            countDownTimer = new CountDownTimer(expireTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if(timerVisible){
                                        // Example: 65400 ms left gives 65 s, then 1 minute and 5
                                        // seconds, shown as "1:05" with the seconds zero-padded.
                                        int second = (int) millisUntilFinished / 1000;
                                        int minute = second / 60;
                                        int remainSecond = second % 60;
                                        leftTimeView.setText(minute + ":" + (remainSecond < 10 ? "0" + remainSecond : remainSecond));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    hideMagicWand();
                                }
                            };
                            countDownTimer.start();

                            magicStartSvga.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            magicBodySvga.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Parsing from URLs runs on TaskExecutor off the main thread; view
                            // changes are posted back via runOnMainThread or mainHandler. An
                            // exception, such as a malformed URL, is only logged, and the loads
                            // after it in this block are skipped.
                            TaskExecutor.getInstance().execute(() -> {
                                SVGAParser parser = new SVGAParser(KKCommonApplication.getInstance());
                                try {
                                    // 加载星星
                                    parser.parse(new URL(res.getStartUrl(magicWandId)), new SVGAParser.ParseCompletion() {
                                        @Override
                                        public void onComplete(SVGAVideoEntity videoItem) {
                                            runOnMainThread(() -> {
                                                // Skips the star when the effect has already expired
                                                // or been hidden before parsing finished.
                                                if (System.currentTimeMillis() > expireTimeMillis || magicStartSvga == null)
                                                    return;
                                                SVGADrawable drawable = new SVGADrawable(videoItem);
                                                magicStartSvga.setImageDrawable(drawable);
                                                magicStartSvga.startAnimation();
                                            });
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });

                                    // 加载魔法棒
                                    parser.parse(new URL(res.getCircleUrl(magicWandId)), new SVGAParser.ParseCompletion() {
                                        @Override
                                        public void onComplete(SVGAVideoEntity videoItem) {
                                            // 展示动画
                                            mainHandler.postDelayed(() -> {
                                                if (System.currentTimeMillis() > expireTimeMillis)
                                                    return;
                                                SVGADrawable drawable = new SVGADrawable(videoItem);
                                                magicBodySvga.setImageDrawable(drawable);
                                                magicBodySvga.startAnimation();
                                            }, 2500);
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });

                                    // 加载土豪
                                    SVGAParser topParser = new SVGAParser(KKCommonApplication.getInstance());
                                    topParser.parse(new URL(res.getTopUrl(magicWandId)), new SVGAParser.ParseCompletion() {
                                        @Override
                                        public void onComplete(SVGAVideoEntity videoItem) {
                                            // 展示动画
                                            mainHandler.postDelayed(() -> {
                                                if (System.currentTimeMillis() > expireTimeMillis || richRedneckSvga == null)
                                                    return;
                                                SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
                                                TextPaint textPaint = new TextPaint();
                                                // TextPaint sizes are in pixels; both text colours
                                                // are fully opaque, and the tip text is white.
                                                textPaint.setTextSize(28);
                                                textPaint.setARGB(0xff, 0xff, 0xd6, 0x30);
                                                dynamicItem.setDynamicText(name, textPaint, "name");

                                                textPaint = new TextPaint();
                                                textPaint.setTextSize(24);
                                                textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
                                                dynamicItem.setDynamicText(res.getMagicTip(magicWandId), textPaint, "font1");
                                                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
                                                richRedneckSvga.setImageDrawable(drawable);
                                                richRedneckSvga.startAnimation();

                                                // 展示时间
                                                timerVisible = true;
                                                showLeftTime();
                                            }, 1500);
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                })
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the effect, then unregisters the listener that onRoomInfo added.
        hideMagicWand();
        SocketManager.getInstanceAsync(manager -> manager.removeListener(socketListener));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the star drawable under memory pressure only when it is not playing, so a running
        // effect is left alone.
        if (magicStartSvga != null && !magicStartSvga.isAnimating()) {
            magicStartSvga.setImageDrawable(null);
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo info) {
        // Registers the socket listener on every call, and queries the current wand state only
        // while the manager is shown.
        roomId = info.getRoomId();
        SocketManager.getInstanceAsync(manager -> manager.addListener(socketListener));
        if (isManagerShown()) {
            requestMagicWandSituation(info.getRoomId());
        }
    }

    /**
     * Handles only message type 10040201: the JSON is parsed into a MagicSituation and shown on
     * the main thread without checking isOpenMagicWand, and the message is reported as consumed.
     * Every other type returns false.
     */
    MessageFilter socketListener = (type, json) -> {
        boolean consumed = false;
        // 开启魔法棒
        if (type == 10040201) {
            GetMagicWandUsageSituation.MagicSituation situation = GsonUtil.fromJson(json.toString(), GetMagicWandUsageSituation.MagicSituation.class);
            runOnMainThread(() -> {
                showMagicWand(situation.nickname, situation.magicWandId, situation.expireTime);
            });
            consumed = true;
        }
        return consumed;
    };

    /**
     * Can be called before the views exist, since every view is null-checked. Zeroing the deadline
     * first makes pending delayed posts bail out. onHide fires on every call, even when nothing
     * was showing.
     */
    public void hideMagicWand() {
        expireTimeMillis = 0;
        if (leftTimeView != null) {
            leftTimeView.setVisibility(View.GONE);
        }
        if (magicBodySvga != null) {
            magicBodySvga.stopAnimation();
            magicBodySvga.setImageDrawable(null);
        }
        if (richRedneckSvga != null) {
            richRedneckSvga.stopAnimation();
            richRedneckSvga.setImageDrawable(null);
        }
        if (magicStartSvga != null) {
            magicStartSvga.stopAnimation();
            magicStartSvga.setImageDrawable(null);
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if(callback != null){
            callback.onHide();
        }
    }

    /**
     * A ViewStub can be inflated only once, hence the null guard. If inflation throws, the error
     * is only logged and the view fields stay null.
     */
    private void initViews() {
        try {
            if (magicBodySvga == null) {
                ViewStub stub = rootView.findViewById(R.id.magic_wand_svga_vs);
                View root = stub.inflate();
                magicBodySvga = root.findViewById(R.id.svga_magic_body);
                richRedneckSvga = root.findViewById(R.id.svga_rich_redneck);
                magicStartSvga = root.findViewById(R.id.svga_magic_start);
                leftTimeView = root.findViewById(R.id.left_time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLeftTime() {
        leftTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any effect in progress is cleared whenever the screen resumes.
        hideMagicWand();
    }
}
