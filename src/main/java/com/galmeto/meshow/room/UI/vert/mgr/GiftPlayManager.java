/*
 * Queues gift animations from room messages on a GiftAnimationManager and turns its notify strings
 * into shake effects through a ShakeAnimator. Both are built lazily on the main thread by the
 * first onRoomInfo, which also records the room id that incoming gifts must match. playGift,
 * playGiftRepeated and the two message handlers therefore rely on that call having run first.
 * onGiftMessage and onGiftSend run the same chain of checks before playing. The stopped flag, set
 * by onPause and cleared by onShow, gates play alongside enabled, playEnabled and the visibility
 * checker, while pendingUrl links playGift to onOffsetChanged.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.gift.GiftAnimationManager;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomSvgaBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import org.cocos2dx.lib.GiftAnimationType;
import org.cocos2dx.lib.GiftPlayCenter;

/**
 * This manager is responsible to handle gift animation and shaking animation.
 */

public class GiftPlayManager extends BaseManager implements VertRoomCallback.StateCallback {

    /**
     * Created once in createGiftManager and kept for the manager's life; null until the first
     * onRoomInfo has run on the main thread.
     */
    protected GiftAnimationManager animationManager;
    private RoomCallbacks.StateChecker visibilityChecker;
    /**
     * Serves both as the animation layout margin and as the scroll offset beyond which
     * onOffsetChanged pauses playback.
     */
    private int topMargin = 0;
    private boolean loaded = false;
    private boolean enabled = true;
    private ShakeAnimator shakeAnimator;
    private boolean soundEnabled;
    private View rootView;
    /**
     * Guards initGiftManager so onRoomInfo builds the animation objects only on its first call.
     */
    private boolean initialized;
    private boolean keepHidden;
    /**
     * Set by onPause and cleared by onShow; while true, both message handlers drop gifts.
     */
    private boolean stopped = false;
    private boolean forceEnabled;
    private boolean playEnabled = true;
    private Context hostContext;
    private long roomId; //房间号
    /**
     * Name of the last gift started by playGift; while set, onOffsetChanged won't pause.
     * isPlayAllowed resets it on every gift message that reaches it.
     */
    private String pendingUrl = null;
    private View overlayView;

    /**
     * Only stores the views and settings; nothing is built until onRoomInfo.
     */
    public GiftPlayManager(Context cxt, View root, View overlay, long roomId, int margin,
                           RoomCallbacks.StateChecker checker, boolean soundEnabled) {
        visibilityChecker = checker;
        hostContext = cxt;
        this.soundEnabled = soundEnabled;
        topMargin = margin;
        rootView = root;
        initialized = false;
        overlayView = overlay;
    }

    public ShakeAnimator getShakeAnimator() {
        return shakeAnimator;
    }

    /**
     * Uses root as the overlay too, so the shake runs on the same view as the gifts.
     */
    public GiftPlayManager(Context cxt, View root, long roomId, int margin,
                           RoomCallbacks.StateChecker checker, boolean soundEnabled) {
        this(cxt, root, root, roomId, margin, checker, soundEnabled);
    }

    private void initGiftManager(View root, View overlay, int margin, boolean soundEnabled) {
        // Width is the screen's shorter side and height three quarters of it, divided first: a
        // 1080 side gives 1080 / 4 * 3 = 810.
        createGiftManager(
                this.toString(),
                root.findViewById(R.id.can_clear),
                AppEnvironment.screenMinSide,
                AppEnvironment.screenMinSide / 4 * 3, margin, soundEnabled
        );
        // The notify listener checks shakeAnimator for null because the animator is only created
        // here, after the animation manager.
        initShakeAnimator(overlay);
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    private void createGiftManager(String tag, RelativeLayout group, int width, int height, int margin,
                                   boolean sound) {
        if (animationManager == null) {
            animationManager = new GiftAnimationManager(hostContext, group, width, height, margin, GiftPlayCenter.ViewModel.NORMAL);
            // Each notify string from the gift animation is handed to the shake animator as shake
            // JSON.
            animationManager.setNotifyListener(s -> {
                if (shakeAnimator != null) {
                    shakeAnimator.playShakeJson(s);
                }
            });
        }
        // Applied on every call through the GiftPlayCenter class itself, even when the animation
        // manager already existed.
        GiftPlayCenter.hasSound(sound);
    }

    private void initShakeAnimator(View overlay) {
        if (shakeAnimator == null) {
            shakeAnimator = new ShakeAnimator(overlay);
        } else {
            // A repeated call reuses the animator and stops its current shake instead of building
            // another.
            shakeAnimator.stop();
        }
    }

    public void playGift(GiftAnimationType type, String name, int price) {
        if (!TextUtils.isEmpty(name)) {
            animationManager.playGift(
                    type, 1, price, name, null);
            // Kept so onOffsetChanged leaves this gift playing when the view scrolls.
            pendingUrl = name;
        }
    }

    /**
     * Queues count separate animations of one gift each; a count of 0 or less plays nothing, and
     * an empty res is ignored.
     */
    public void playGiftRepeated(int ani, String res, int count, int price) {
        if (!TextUtils.isEmpty(res))
            for (int i = 0; i < count; i++) {
                animationManager.playGift(
                        GiftAnimationManager.animationTypeOf(ani), 1, price, res, null);
            }
    }

    /**
     * The total passed on is count times unit price, e.g. 3 gifts at 100 give 300. A null url or a
     * luxury level that maps to UNKNOWN drops the gift, and gift id 40000404 is never animated.
     */
    public void onGiftMessage(final int count, long room, boolean inVideo, final int giftId, int luxury, String url, long price) {
        if (!playEnabled) return;
        if (stopped) return;
        if (roomId != room) return;
        if (!CommonUtil.isSdCardMounted()) return; //sdcard没有被安装没有显示礼物动画
        if (inVideo) return; //视频直播间不显示礼物动画
        if ((giftId == 40000404)) return;
        if (!isPlayAllowed()) return;
        GiftAnimationType type = GiftAnimationManager.animationTypeOf(luxury);
        if (url == null || type == GiftAnimationType.UNKNOWN) return;
        if (stopped) return;
        // A missing checker blocks playback, as does one whose canPlay is false.
        if (visibilityChecker == null || !visibilityChecker.canPlay()) return;
        animationManager.playGift(type, count, count * price, url, null);
    }

    /**
     * Clears pendingUrl whatever it returns; true when forced, otherwise only in live mode while
     * enabled.
     */
    private boolean isPlayAllowed() {
        pendingUrl = null; // clear pending data
        return forceEnabled || (AppSettings.getInstance().isLiveMode()
                        && enabled);
    }

    /**
     * Same checks as onGiftMessage, read from the parser; the count is read before the room check.
     */
    public void onGiftSend(GiftSendParser2 parser) {
        if (!playEnabled) return;
        if (stopped) return;
        final int count = parser.getGiftCount();
        if (roomId != parser.getRoomId()) return;
        if (!CommonUtil.isSdCardMounted()) return; // hide gift animation when sdcard not mounted
        if (parser.isInVideo()) return; //视频直播间不显示礼物动画
        if (parser.getGiftId() == 40000404) return;
        String url = parser.getPlayUrl();
        if (!isPlayAllowed()) return;
        GiftAnimationType type = GiftAnimationManager.animationTypeOf(parser.getLuxury());
        if (url == null || type == GiftAnimationType.UNKNOWN) return;
        if (stopped) return;
        if (visibilityChecker == null || !visibilityChecker.canPlay()) return;
        animationManager.playGift(type, count, count * parser.getSendPrice(), url, null);
    }

    /**
     * Disabling also clears the animation manager; enabling again doesn't restore what was
     * cleared.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled && animationManager != null) {
            animationManager.clear();
        }
    }

    /**
     * Pauses only with no pending gift and an offset past topMargin: with a margin of 200, an
     * offset of 250 pauses and 150 does not. resumeGifts undoes it.
     */
    public void onOffsetChanged(float offset) {
        if (pendingUrl == null && animationManager != null && offset > 0 && offset > topMargin) {
            animationManager.pause();
        }
    }

    public void resumeGifts() {
        if (animationManager != null) {
            animationManager.resume();
        }
    }

    /**
     * While true, onPause leaves the animation engine running.
     */
    public void setKeepHidden(boolean keepHidden) {
        this.keepHidden = keepHidden;
    }

    @Override
    public void onVisibilityChanged(boolean isShow) {
        super.onVisibilityChanged(isShow);
        Logger.info("yhw", "onShow  ** isSHow = " + isShow + " ** this = " + this);
        if (animationManager != null) {
            // The queue follows visibility, and hiding also drops whatever is queued.
            animationManager.setQueueEnabled(isShow);
            if (!isShow) {
                animationManager.clear(); // clear room animations
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationManager != null) {
            // The reset listener is removed before the clear.
            animationManager.clearResetListener();
            animationManager.clear();
        }
        if (shakeAnimator != null) {
            shakeAnimator.stop();
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo info) {
        // Built on the main thread once; the room id below is set on the calling thread straight
        // away, so it may be in place before the animation objects exist. A null info keeps the
        // previous room id.
        runOnMainThread(() -> {
            if (shakeAnimator != null) {
                shakeAnimator.stop();
            }
            if (!initialized) {
                initialized = true;
                initGiftManager(rootView, overlayView, topMargin, soundEnabled);
            }
        });
        if (info != null)
            roomId = info.getRoomId();
    }

    @Override
    public void onShow() {
        // Lets gift messages through again after onPause.
        stopped = false;
    }

    @Override
    public void onPause() {
        // Set first so gifts stop even when the checks below return early; the engine is destroyed
        // only when the manager is shown and not kept hidden.
        stopped = true;
        if (!isManagerShown()) return;
        if (keepHidden) return;
        if (animationManager != null) animationManager.destroyEngine();
    }

    public void playSvga(RoomSvgaBean roomSVGA) {
        // Does nothing until onRoomInfo has created the animation manager.
        CloseUtil.ifNotNull(animationManager, m -> m.playSvga(roomSVGA));
    }
}
