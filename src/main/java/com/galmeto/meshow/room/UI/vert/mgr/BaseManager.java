/*
 * Base for room panel managers. Each one registers itself, when constructed, with the hub that
 * getManagerType selects, owns a main-looper Handler, and can listen for component callbacks on a
 * Context. onDestroy undoes all three: it unregisters the callbacks, drops pending Handler work
 * and removes the manager from the same hub. Most callbacks are empty hooks; setFullScreen records
 * the shown flag, and onSizeChanged picks the layout passed to applyFullScreenLayout.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.UI.hori.mgr.HoriManagerHub;

public abstract class BaseManager implements ComponentCallbacks, VertRoomCallback {
    private boolean shown;
    private Context context;
    protected Handler mainHandler;

    // 1: registered with VertGroupManager, 2: registered with HoriManagerHub
    public int getManagerType() {
        return 1;
    }
    public boolean isTypeOne() {
        return getManagerType() == 1;
    }

    public boolean isTypeTwo() {
        return getManagerType() == 2;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public BaseManager() {
        // Runs before subclass fields are assigned, so a getManagerType override must not rely on
        // them; the type must also stay fixed, or onDestroy removes the manager from a different
        // hub.
        registerManager();
        // Created after registration, so mainHandler is still null while registerManager runs.
        mainHandler = createHandler();
    }

    public BaseManager(Context context) {
        this();
        this.context = context;
        // The Context must be non-null; it is kept so onDestroy can unregister these callbacks.
        this.context.registerComponentCallbacks(this);
    }

    protected @NonNull Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // The null check covers managers built with the no-argument constructor, which never set
        // context.
        CloseUtil.ifNotNull(context, context -> {context.unregisterComponentCallbacks(BaseManager.this);});
        // Drops every pending post, including work queued by runOnMainThread or by subclasses.
        mainHandler.removeCallbacksAndMessages(null);
        if (getManagerType() == 1) {
            VertGroupManager.getInstance().removeManager(this);
        } else if (getManagerType() == 2) {
            HoriManagerHub.getInstance().removeManager(this);
        } else if (getManagerType() == 3) {
        }
    }

    protected void runOnMainThread(Runnable runnable) {
        // Runs at once on the main thread; otherwise it is queued on mainHandler behind any posts
        // already waiting.
        if (CommonUtil.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @CallSuper
    public void registerManager(){
        if (getManagerType() == 1) {
            VertGroupManager.getInstance().addManager(this);
        } else if (getManagerType() == 2) {
            HoriManagerHub.getInstance().addManager(this);
        } else if (getManagerType() == 3) {
        }
    }

    @Override
    @CallSuper
    public void setFullScreen(boolean full) {
        // Only stores the flag that isManagerShown returns; subclasses chain here to keep it
        // current.
        shown = full;
    }

    public boolean isManagerShown(){
        return shown;
    }

    @Override
    public boolean handleBack(boolean full) {
        return false;
    }

    @Override
    public void onActivityResult(long userId, int requestCode, Intent data) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void onLiveEnd() {

    }

    @Override
    public void onResume() {
        // Every resume tells the application it has entered the foreground.
        KKCommonApplication.getInstance().onEnterForeground();
    }

    @Override
    public void onPause() {

    }

    @Override
    @CallSuper
    public void onSizeChanged(int w, int h) {
        // full layout when the height is unknown (-1) or above 70% of the screen-proportional height
        if (h == -1) {
            applyFullScreenLayout(true);
        } else {
            // With screenMaxSide 1920, screenMinSide 1080 and w 1080, the limit is
            // 1920*1080/1080*0.7 = 1344, so h 1400 gets the full layout and h 1200 the compact
            // one.
            applyFullScreenLayout(h > AppEnvironment.screenMaxSide * w / AppEnvironment.screenMinSide * 0.7);
        }
    }

    /**
     * Empty here; LogoManager overrides it to move and show its logo.
     */
    protected void applyFullScreenLayout(boolean full) {

    }

    @Override
    public void onPageSelected(int pageId) {

    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onOffsetChanged(int offset) {

    }

    @Override
    public void onUpdate() {

    }

    /*
     * Hooks the panel managers override and chain to with super; the base has nothing to do for
     * them.
     */

    public void destroy() {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onReset() {

    }

    public void onVisible() {

    }

    public void onVisibilityChanged(int visibility) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    public void onKeyboardShow(int visibleHeight) {

    }

    public void onKeyboardShown(int height) {

    }

    public void onKeyboardHidden() {

    }

    public void onLayoutShown() {

    }

    public void onLayoutHidden(int reason) {

    }

    public void onSurfaceViewChanged(int width, int height) {

    }

    public void onVideoSizeChanged(int width, int height) {

    }

    public void onPageShown() {

    }

    public void onPageHidden(int state) {

    }

    public void onStateChanged(int state) {

    }

    public void onStateRestored() {

    }

    public void onCovered(int flag) {

    }

    public void onUncovered() {

    }

    public void onRoomChanged(long roomId) {

    }

    public void onEnterRoom(GiftListInfo info) {

    }

    public void onExitRoom() {

    }

    public void onUserRefresh() {

    }

    public void onViewsCreated() {

    }

    public void onNewIntent() {

    }

    public void onReload() {

    }

    public void onLeave() {

    }

    public void onFollowResult(boolean followed, long userId) {

    }

    public void onFansLevelChanged(long level, Object extra, Object target) {

    }

}
