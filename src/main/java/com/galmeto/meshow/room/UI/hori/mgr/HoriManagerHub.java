package com.galmeto.meshow.room.UI.hori.mgr;

import android.util.SparseArray;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the managers of the horizontal room, one hub per key (the screen type >> 2 of the
 * fragment that owns it), and hands the fragment's events on to each of them. Managers of type 2
 * register here when they are built and leave in onDestroy.
 */
public class HoriManagerHub {
    private static final SparseArray<HoriManagerHub> hubs = new SparseArray<>();
    /**
     * The hub of the last init call; getInstance creates a fresh one when none is set.
     */
    private static HoriManagerHub instance;

    private final List<BaseManager> managers = new ArrayList<>();
    /**
     * The fragments that have called init for this hub and not yet release.
     */
    private int holders;
    private boolean ready;
    private GiftListInfo roomInfo;

    /**
     * Makes the hub of key the current one, creating it on the first call for that key, and counts
     * one more holder of it.
     */
    public static void init(int key) {
        HoriManagerHub hub = hubs.get(key);
        if (hub == null) {
            hub = new HoriManagerHub();
            hubs.put(key, hub);
        }
        hub.holders++;
        instance = hub;
    }

    /**
     * Drops one holder of the hub of key. The last one drops the hub and destroys its managers,
     * the last registered first, as VertGroupManager destroys a group; one manager's exception
     * does not stop the others. The current hub is cleared when it is this one.
     */
    public static void release(int key) {
        HoriManagerHub hub = hubs.get(key);
        if (hub != null && --hub.holders <= 0) {
            hubs.remove(key);
            List<BaseManager> mgrs = hub.snapshot();
            for (int i = mgrs.size() - 1; i >= 0; i--) {
                try {
                    mgrs.get(i).onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hub.managers.clear();
            if (instance == hub) {
                instance = null;
            }
        }
    }

    public static HoriManagerHub getInstance() {
        if (instance == null) {
            instance = new HoriManagerHub();
        }
        return instance;
    }

    public void addManager(BaseManager mgr) {
        if (!managers.contains(mgr)) {
            managers.add(mgr);
        }
    }

    public void removeManager(BaseManager mgr) {
        managers.remove(mgr);
    }

    /**
     * A copy, so that a manager may leave the hub while it handles an event.
     */
    private List<BaseManager> snapshot() {
        return new ArrayList<>(managers);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setRoomInfo(GiftListInfo roomInfo) {
        this.roomInfo = roomInfo;
        for (BaseManager mgr : snapshot()) {
            mgr.onRoomInfo(roomInfo);
        }
    }

    public GiftListInfo getRoomInfo() {
        return roomInfo;
    }

    public void onResume() {
        for (BaseManager mgr : snapshot()) {
            mgr.onResume();
        }
    }

    public void onPause() {
        for (BaseManager mgr : snapshot()) {
            mgr.onPause();
        }
    }

    public void onShow() {
        for (BaseManager mgr : snapshot()) {
            mgr.onShow();
        }
    }

    public void onHide() {
        for (BaseManager mgr : snapshot()) {
            mgr.onHide();
        }
    }

    public void onExit() {
        for (BaseManager mgr : snapshot()) {
            mgr.onExit();
        }
    }

    public void onViewsCreated() {
        for (BaseManager mgr : snapshot()) {
            mgr.onViewsCreated();
        }
    }

    public void onNewIntent() {
        for (BaseManager mgr : snapshot()) {
            mgr.onNewIntent();
        }
    }

    public void onReload() {
        for (BaseManager mgr : snapshot()) {
            mgr.onReload();
        }
    }

    public void onLeave() {
        for (BaseManager mgr : snapshot()) {
            mgr.onLeave();
        }
    }

    public void onFollowResult(boolean followed, long userId) {
        for (BaseManager mgr : snapshot()) {
            mgr.onFollowResult(followed, userId);
        }
    }

    public void updateFansLevel(long level, Object extra, Object target) {
        for (BaseManager mgr : snapshot()) {
            mgr.onFansLevelChanged(level, extra, target);
        }
    }

    /**
     * The first manager that handles the back press ends the search.
     */
    public boolean onBackPressed(boolean fromActionBar) {
        for (BaseManager mgr : snapshot()) {
            if (mgr.handleBack(fromActionBar)) {
                return true;
            }
        }
        return false;
    }
}
