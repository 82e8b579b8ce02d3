/*
 * Fans out room events from one caller to the room managers registered under the current integer
 * group id. enterGroup picks the current group and counts how many times it has been entered.
 * Nearly every dispatch method then walks that group's manager list in order and calls the same
 * method on each manager, or only on managers that implement the interface declaring it, catching
 * each manager's exception so the others still run. onRoomInfo, setFullScreen and onShow are
 * queued while the group is not ready and replayed by flushPending; onShown is dropped instead.
 * destroyGroup, onDestroy and releaseGroup handle teardown, and releaseGroup reports when the last
 * holder has released the group.
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.ActorCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.AutoJumpCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.ChatCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.FollowCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.LifecycleCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.MicCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.NewActorCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.PopCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.RefreshCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.RoomInfoCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.SocketCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.StateCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.VertGiftCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.VisibilityCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements each callback interface it forwards, so a caller can hand the dispatcher to code that
 * expects any one of them. Methods declared on VertRoomCallback are called on every manager.
 * Methods from the narrower interfaces reach only managers that pass an instanceof check for that
 * interface.
 */
public class VertEventDispatcher implements ResultCallback, VertRoomCallback, StateCallback,
        VertGiftCallback, AutoJumpCallback, VisibilityCallback, MicCallback, PopCallback,
        RoomInfoCallback, ChatCallback, SocketCallback, RefreshCallback, NewActorCallback,
        LifecycleCallback, ActorCallback, FollowCallback {
    /**
     * Tag for the AppLog error lines and the back-press debug lines; log() writes under its own
     * fixed tag instead.
     */
    static final String TAG = VertEventDispatcher.class.getSimpleName();
    /**
     * Group id read by every dispatch method; only enterGroup sets it. Queued tasks read it when
     * they run, not when they are queued, so they reach whatever group is current at flush time.
     */
    protected int group;
    /**
     * Per-group manager lists, kept in descending getState order by addManager. This class only
     * clears, reads and inserts into a list that is already present, so a list must be put here
     * for a group before addManager can register anything for it. The dispatch loops call size()
     * on it without a null check.
     */
    protected SparseArray<List<VertRoomCallback>> managersByGroup = new SparseArray<>();
    /**
     * Per group, the number of enterGroup calls not yet matched by releaseGroup. This class does
     * not remove entries, so a count can sit at 0 and later be raised again by a new enterGroup.
     */
    SparseArray<AtomicInteger> refCounts = new SparseArray<>();
    /**
     * Whether deferred calls for a group run at once (true) or are queued (absent or false).
     * enterGroup and destroyGroup set it to false, and flushPending sets it to true.
     */
    private SparseArray<Boolean> readyFlags = new SparseArray<>();
    // Tasks queued until the current group is marked ready; run by flushPending()
    List<ActionCallback> pendingTasks = new ArrayList<>();

    /**
     * The dispatcher reports 0. addManager ranks managers by this value, with higher values placed
     * first.
     */
    @Override
    public int getState() {
        return 0;
    }

    /**
     * Makes the group current and counts the entry. Calling it twice with 5 leaves refCounts[5] at
     * 2, and the second call empties the manager list for group 5 so that a fresh set of managers
     * can be added.
     */
    protected void enterGroup(int group) {
        this.group = group;
        // The first entry for a group starts its count at 1.
        if (refCounts.get(group) == null) {
            refCounts.put(group, new AtomicInteger(1));
        } else {
            // On re-entry the count is raised and the existing managers are removed from the list
            // without onDestroy being called on them. Any teardown has to happen through
            // destroyGroup before this call.
            refCounts.get(group).incrementAndGet();
            managersByGroup.get(group).clear();
        }
        // The flag is written only when absent. A group that flushPending already marked ready
        // stays ready across re-entry, so its deferred calls run at once instead of queuing.
        if (readyFlags.get(this.group) == null) {
            readyFlags.put(group, false);
        }
    }

    /**
     * Tears down the current group's managers but leaves its reference count alone. A caller that
     * tracks holders pairs this with releaseGroup.
     */
    @Override
    public void onDestroy() {
        destroyGroup(group);
    }

    /**
     * Returns true when the caller was the last holder and false while others remain. From a count
     * of 2: the first call leaves 1 and returns false, and the second leaves 0 and returns true.
     * The entry stays at 0 rather than being removed.
     */
    public boolean releaseGroup(int group) {
        int count = 0;
        // With no group ever entered, the map is empty and the method returns true without
        // counting anything.
        if (refCounts.size() > 0) {
            // Expects the given group to have been entered. The decrement is atomic, but the
            // lookup and the branch around it are not synchronized.
            count = refCounts.get(group).decrementAndGet();
            // log() reports the current group's manager count, not the count of the group being
            // released, and it needs that group's list to exist.
            log("vert destroy + count=" + count);
            if (count > 0) {
                return false;
            }
        }

        return true;
    }


    /**
     * Calls onDestroy on every manager of the group in reverse list order, which is ascending
     * getState. For states [3, 2, 1] the managers are destroyed as 1, then 2, then 3. The managers
     * stay in the list afterwards.
     */
    protected void destroyGroup(int group) {
        List<VertRoomCallback> mgrs = managersByGroup.get(group);
        if (mgrs != null) {
            // The flag is cleared first, so deferred calls made during or after teardown are
            // queued instead of reaching managers that are being destroyed.
            readyFlags.put(group, false);
            for (int i = mgrs.size() - 1; i >= 0; i--) {
                // A failing onDestroy is printed and the loop moves on, so one manager cannot keep
                // the others from being destroyed.
                try {
                    mgrs.get(i).onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deferred call: it runs at once when the current group is ready, and otherwise it is queued
     * for flushPending.
     */
    @Override
    public void onRoomInfo(final GiftListInfo giftListInfo) {
        log("onNewRoom");
        // The task looks up group and its list when it runs. A task queued under group 1 and
        // flushed after enterGroup(2) therefore reaches group 2's managers.
        ActionCallback task = () -> {
            // size() is read again on every pass, so the loop sees the list at its current length
            // if a manager's callback adds or removes entries.
            for (int i = 0; i < managersByGroup.get(group).size(); i++) {
                VertRoomCallback mgr = managersByGroup.get(group).get(i);
                try {
                    mgr.onRoomInfo(giftListInfo);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        };
        // A missing flag counts as not ready, the same as false.
        Boolean isReady = readyFlags.get(group);
        if (isReady != null && isReady) {
            task.perform();
        } else {
            // The queued task holds on to giftListInfo until flushPending runs it.
            pendingTasks.add(task);
        }
    }

    /**
     * Debug line that adds the current group id and its manager count to msg. Because of that
     * count it needs the current group's list to exist.
     */
    protected void log(String msg) {
        AppLog.logDebug("hsw", "fatherClass " + msg + " group=" + group + ",mgrSize=" + managersByGroup.get(group).size());
    }

    /**
     * Posts one main-looper task per manager and returns before any manager has run. Handler.post
     * appends to the looper's queue, so the managers still resume in list order.
     */
    @Override
    public void onResume() {
        log("beforeNewRoom");
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            // The manager is taken from the list when the task is posted, so the runnable calls
            // that same object even if the list changes before it runs.
            final VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                // A new Handler is made for each manager. The try block covers only the posting,
                // so an exception thrown inside mgr.onResume happens later on the main thread and
                // is not caught here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.onResume();
                    }
                });
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the main looper the same way onResume does, one task per manager, and returns
     * before any manager is called. onMicLiveEnd, by contrast, runs synchronously and only on
     * MicCallback managers.
     */
    @Override
    public void onLiveEnd() {
        log("onNetWorkDisconnect");
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            // Captured when posted, so the runnable calls this manager even if the list is cleared
            // by enterGroup before the task runs.
            final VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.onLiveEnd();
                    }
                });
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands a room-state call of the room's chat listeners (the room idle or back, the actor's
     * video hidden or resumed, the actor offline or online, the rank popups' socket answers) to the
     * managers that listen to it.
     */
    public void onRoomState(ValueConsumer<RoomListeners.RoomChatListener> call) {
        // Runs at once on the calling thread and ignores readiness. The consumer is called once
        // for each manager that is a RoomChatListener, in list order; other managers are skipped,
        // and a consumer that throws affects only that manager.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomListeners.RoomChatListener) {
                try {
                    call.accept((RoomListeners.RoomChatListener) mgr);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the current group ready and drains the queue. pendingTasks is one list shared by all
     * groups, so tasks queued while another group was current run now against this group's
     * managers.
     */
    public void flushPending() {
        // The flag is set before draining. A task that makes another deferred call therefore runs
        // it directly instead of appending to pendingTasks while the iterator walks it, which
        // would make the iterator throw ConcurrentModificationException.
        readyFlags.put(group, true);
        if (pendingTasks.size() > 0) {
            Iterator<ActionCallback> iterator = pendingTasks.iterator();
            // Tasks run in the order they were queued. Each task is removed only after perform
            // returns. If a task throws, it stays at the head of the queue with the rest behind
            // it, and the exception leaves flushPending.
            while (iterator.hasNext()) {
                iterator.next().perform();
                iterator.remove();
            }
        }
    }

    /**
     * Deferred call. Every call is queued rather than only the latest, so true and then false sent
     * before the flush are replayed in that order, and the managers end in the non-fullscreen
     * state.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        ActionCallback task = () -> {
            for (int i = 0; i < managersByGroup.get(group).size(); i++) {
                VertRoomCallback mgr = managersByGroup.get(group).get(i);
                try {
                    mgr.setFullScreen(fullScreen);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        };
        Boolean isReady = readyFlags.get(group);
        if (isReady != null && isReady) {
            task.perform();
        } else {
            pendingTasks.add(task);
        }
    }

    // Stops at the first manager that consumes the back press
    @Override
    public boolean handleBack(boolean byKey) {
        // Stays false unless some manager returns true. Because the list is in descending getState
        // order, higher-state managers get the first chance to consume the press.
        boolean goon = false;
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                // A manager that throws is logged and treated as not consuming the press, and the
                // next manager is asked.
                boolean res = mgr.handleBack(byKey);
                if (!res) {
                    AppLog.logDebug(TAG, "onBackPressed ==== false" + mgr.getClass().getSimpleName());
                } else {
                    AppLog.logDebug(TAG, "onBackPressed ==== true" + mgr.getClass().getSimpleName());
                    goon = true;
                    break;
                }
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
        return goon;
    }

    // Inserts before the first manager with a lower state value
    public void addManager(VertRoomCallback mgr) {
        // With no list for the current group the manager is not added, and nothing reports it.
        // With states [3, 2, 1], adding a manager with state 3 inserts it at index 1, giving [3,
        // 3, 2, 1]: an equal state goes after the existing ones because the comparison is strict.
        if (managersByGroup.get(group) != null) {
            int i;
            for (i = 0; i < managersByGroup.get(group).size(); i++) {
                VertRoomCallback mgrInList = managersByGroup.get(group).get(i);
                if (mgr.getState() > mgrInList.getState()) {
                    managersByGroup.get(group).add(i, mgr);
                    return;
                }
            }
            // No manager has a lower state, so the new one goes at the end.
            managersByGroup.get(group).add(mgr);
            return;
        }
    }

    /**
     * Removes the first entry equal to mgr from the current group's list and does nothing if it is
     * absent. It does not call onDestroy on the removed manager.
     */
    public void removeManager(BaseManager mgr) {
        if (managersByGroup.get(group) != null) {
            managersByGroup.get(group).remove(mgr);
        }
    }

    /**
     * Runs synchronously on every manager in list order, whatever the readiness. A failure is
     * logged by message only, without a printed stack trace.
     */
    @Override
    public void onPause() {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onPause();
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Passes pageId unchanged to every manager, highest getState first, on the calling thread.
     */
    @Override
    public void onPageSelected(int pageId) {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onPageSelected(pageId);
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Forwards the offset as given to every manager, without scaling or clamping.
     */
    @Override
    public void onOffsetChanged(int py) {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onOffsetChanged(py);
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain broadcast with no filter or deferral. A manager's exception is logged, printed, and
     * does not stop the loop.
     */
    @Override
    public void onUpdate() {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onUpdate();
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Each manager receives the same Intent object, so a manager that modifies it changes what
     * later managers in the list see.
     */
    @Override
    public void onActivityResult(long comeInTime, int actionId, Intent data) {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onActivityResult(comeInTime, actionId, data);
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the new width and height to every manager in list order on the calling thread.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onSizeChanged(width, height);
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Not deferred: unlike onShow, it reaches managers even before flushPending has marked the
     * group ready.
     */
    @Override
    public void onExit() {
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            try {
                mgr.onExit();
            } catch (Exception e) {
                AppLog.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShow() {
        // With no list for the current group, the call is dropped and is not queued.
        if (managersByGroup.get(group) != null) {

            ActionCallback task = () -> {
                for (int i = 0; i < managersByGroup.get(group).size(); i++) {
                    VertRoomCallback mgr = managersByGroup.get(group).get(i);
                    // Only StateCallback managers are called. The check is made when the task
                    // runs, against the list as it is at that time.
                    if (mgr instanceof StateCallback) {
                        try {
                            ((StateCallback) mgr).onShow();
                        } catch (Exception e) {
                            AppLog.logError(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Same deferral as onRoomInfo and setFullScreen: run now when ready, otherwise queue
            // for flushPending.
            Boolean isReady = readyFlags.get(group);
            if (isReady != null && isReady) {
                task.perform();
            } else {
                pendingTasks.add(task);
            }
        }
    }

    @Override
    public void onShown() {
        // Not queued: before the group is ready the call is simply dropped. Managers can then get
        // the queued onShow at flush time and never receive the onShown that was missed.
        Boolean isReady = readyFlags.get(group);
        if (isReady != null && isReady) {
            for (int i = 0; i < managersByGroup.get(group).size(); i++) {
                VertRoomCallback mgr = managersByGroup.get(group).get(i);
                if (mgr instanceof StateCallback) {
                    try {
                        ((StateCallback) mgr).onShown();
                    } catch (Exception e) {
                        AppLog.logError(TAG, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Reaches only VisibilityCallback managers, synchronously and regardless of readiness.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VisibilityCallback) {
                try {
                    ((VisibilityCallback) mgr).onStart();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Counterpart of onStart with the same VisibilityCallback filter and per-manager exception
        // handling.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VisibilityCallback) {
                try {
                    ((VisibilityCallback) mgr).onStop();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTimedVisibility(boolean visible, long timeScope) {
        // Both arguments go unchanged to each VisibilityCallback manager; timeScope is not
        // interpreted here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VisibilityCallback) {
                try {
                    ((VisibilityCallback) mgr).onTimedVisibility(visible, timeScope);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onEnterRoom() {
        // Only LifecycleCallback managers are told, in descending getState order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof LifecycleCallback) {
                try {
                    ((LifecycleCallback) mgr).onEnterRoom();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLeaveRoom() {
        // Same LifecycleCallback filter as onEnterRoom. A manager that throws is logged and the
        // rest still run.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof LifecycleCallback) {
                try {
                    ((LifecycleCallback) mgr).onLeaveRoom();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPageIndexChanged(int index) {
        // Forwards the index as given to LifecycleCallback managers; no range check is made here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof LifecycleCallback) {
                try {
                    ((LifecycleCallback) mgr).onPageIndexChanged(index);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResult(ResponseParser res) throws Exception {
        if (res instanceof ParseResultHolder) {
            if (res.getState() == -65499) {
            }
        }
    }

    @Override
    public void onRoomChanged(UserBean newRoom) {
        // Sent to NewActorCallback managers only. Each one gets the same UserBean object.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof NewActorCallback) {
                try {
                    ((NewActorCallback) mgr).onRoomChanged(newRoom);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNewActor(UserBean actor) {
        // Shares the NewActorCallback filter with onRoomChanged. A null actor would be passed
        // through unchanged.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof NewActorCallback) {
                try {
                    ((NewActorCallback) mgr).onNewActor(actor);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPlayerReady() {
        // Reaches only RefreshCallback managers, synchronously and without waiting for
        // flushPending.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RefreshCallback) {
                try {
                    ((RefreshCallback) mgr).onPlayerReady();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTabChanged(int index) {
        // MicCallback managers only. The tab index is forwarded without validation.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onTabChanged(index);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAudioChanged(boolean audioOn) {
        // Forwards the audio flag to MicCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onAudioChanged(audioOn);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUserListUpdated(long seatId, ArrayList<Long> userIds, ArrayList<Long> heads) {
        // Both lists go to each MicCallback manager by reference, so changes a manager makes to
        // them are visible to the managers after it.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onUserListUpdated(seatId, userIds, heads);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUserEvent(long userId, int eventCode) {
        // Forwards the user id and event code to MicCallback managers; the code is not interpreted
        // here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onUserEvent(userId, eventCode);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        // The text message goes to MicCallback managers only; other managers do not receive it.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onMessage(msg);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSeatChanged(int size) {
        // Overload taking a single int; the (long, int) form further down also goes to MicCallback
        // managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onSeatChanged(size);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUserStateChanged(long userId, int state) {
        // Forwards the user id and state value unchanged to MicCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onUserStateChanged(userId, state);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLiveStart() {
        // Synchronous and filtered to MicCallback, unlike onLiveEnd, which posts to the main
        // looper for every manager.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onLiveStart();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMicLiveEnd() {
        // MicCallback managers only, run on the calling thread in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onMicLiveEnd();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTextInput(String input) {

    }

    @Override
    public void onUserCountChanged(long userId, int count) {
        // Forwards the user id and count to MicCallback managers. A failure is logged and the loop
        // moves on.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onUserCountChanged(userId, count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        // Reaches AutoJumpCallback managers. Exceptions are logged by message only, without a
        // stack trace.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof AutoJumpCallback) {
                try {
                    ((AutoJumpCallback) mgr).setHidden(hidden);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onFollowChanged(long userId) {
        // Routed to AutoJumpCallback managers; managers of other types do not receive it.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof AutoJumpCallback) {
                try {
                    ((AutoJumpCallback) mgr).onFollowChanged(userId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMicChanged(boolean ready) {
        // Forwards the ready flag to AutoJumpCallback managers in descending getState order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof AutoJumpCallback) {
                try {
                    ((AutoJumpCallback) mgr).onMicChanged(ready);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPrivateMessage(long fromId, long toId, String msg, String attach) {
        // All four values go to PopCallback managers as received; null strings are passed through
        // and not replaced.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateMessage(fromId, toId, msg, attach);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateChatOpened(long remoteId) {
        // PopCallback managers only. Exceptions are logged without a stack trace and do not stop
        // the loop.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateChatOpened(remoteId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateChatCount(int count) {
        // Forwards the count to PopCallback managers with no range check.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateChatCount(count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateChatClosed(long remoteId) {
        // Counterpart of onPrivateChatOpened with the same PopCallback filter.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateChatClosed(remoteId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateMessageRead(long remoteId, int count) {
        // Forwards the remote id and count to PopCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateMessageRead(remoteId, count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateMessageDeleted(long remoteId, int count) {
        // Same PopCallback fan-out as onPrivateMessageRead, with the count passed as given.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateMessageDeleted(remoteId, count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateMessageSent(long remoteId, int count) {
        // PopCallback managers receive the remote id and count on the calling thread.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateMessageSent(remoteId, count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateChatStarted(long remoteId) {
        // Sent to PopCallback managers synchronously, whether or not the group is ready.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateChatStarted(remoteId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPrivateChatEnded(long remoteId) {
        // Counterpart of onPrivateChatStarted with the same PopCallback filter.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof PopCallback) {
                try {
                    ((PopCallback) mgr).onPrivateChatEnded(remoteId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRoomInfoUpdated(RoomInfo info) {
        // SocketCallback managers only. Each one gets the same RoomInfo object.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onRoomInfoUpdated(info);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatAction(PkFansParser parser) {
        // The parser object is shared by every SocketCallback manager it reaches.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatAction(parser);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatUsersUpdated(long userId, ArrayList<Badge> badges) {
        // The badge list is passed by reference to each SocketCallback manager.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatUsersUpdated(userId, badges);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatStateUpdated(PkStatusParser parser) {
        // Forwards the parser to SocketCallback managers. A manager that throws is logged and
        // skipped.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatStateUpdated(parser);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatPairUpdated(long seat1, long seat2) {
        // Both seat values go unchanged to SocketCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatPairUpdated(seat1, seat2);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatInfoUpdated(Range range) {
        // Forwards the Range object to SocketCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatInfoUpdated(range);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatLocked(long seatId, int code) {
        // SocketCallback managers receive the seat id and code; the code is not interpreted here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onSeatLocked(seatId, code);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onListIndexChanged(int index) {
        // Only VertGiftCallback managers are told. The index is forwarded without validation.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onListIndexChanged(index);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // VertGiftCallback managers only, run synchronously without readiness deferral.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onRefresh();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onReload() {
        // Same VertGiftCallback filter as onRefresh, with exceptions logged and not rethrown.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onReload();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPanelChanged(RoomInfo info) {
        // The RoomInfo object goes to each VertGiftCallback manager by reference.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onPanelChanged(info);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onThreeIntEvent(int event, int gift, int btn) {
        // All three ints pass unchanged to VertGiftCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onThreeIntEvent(event, gift, btn);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(int index) {
        // Forwards the selection index to VertGiftCallback managers in descending getState order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VertGiftCallback) {
                try {
                    ((VertGiftCallback) mgr).onSelectionChanged(index);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onListRefresh() {
        // Reaches only RoomInfoCallback managers on the calling thread.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onListRefresh();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onListUpdated(ArrayList<RoomItem> tags) {
        // The item list is shared by reference across RoomInfoCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onListUpdated(tags);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onListAppended(ArrayList<RoomItem> tags) {
        // Same RoomInfoCallback fan-out as onListUpdated, for items to append.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onListAppended(tags);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onItemUpdated(long itemId, String coverUrl, long count, long price) {
        // All four fields go unchanged to RoomInfoCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onItemUpdated(itemId, coverUrl, count, price);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onItemNamed(long itemId, String name) {
        // ChatCallback managers only. A null name is passed through as is.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ChatCallback) {
                try {
                    ((ChatCallback) mgr).onItemNamed(itemId, name);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onTagsUpdated(ArrayList<Tag> tags) {
        // The tag list goes by reference to each ChatCallback manager.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ChatCallback) {
                try {
                    ((ChatCallback) mgr).onTagsUpdated(tags);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onTextUpdated(long itemId, String text, String coverText) {
        // Forwards the id and both strings to ChatCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ChatCallback) {
                try {
                    ((ChatCallback) mgr).onTextUpdated(itemId, text, coverText);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onTextChanged(long itemId, String text, String coverText) {
        // Same ChatCallback filter and arguments as onTextUpdated.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ChatCallback) {
                try {
                    ((ChatCallback) mgr).onTextChanged(itemId, text, coverText);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPairUpdated(PagedItems tags, PagedItems coupleTags) {
        // Both paged objects go to RoomInfoCallback managers by reference.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onPairUpdated(tags, coupleTags);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftReceived(long itemId, long count, String coverUrl, String text) {
        // Sent to FollowCallback managers only, with all four values forwarded unchanged.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onGiftReceived(itemId, count, coverUrl, text);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftCountUpdated(long userId, long amount) {
        // Forwards the user id and amount to FollowCallback managers; no arithmetic is done here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onGiftCountUpdated(userId, amount);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftSent(long itemId) {
        // FollowCallback managers receive the item id on the calling thread.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onGiftSent(itemId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftNamed(long itemId, String text, String coverText) {
        // Forwards the id and both strings to FollowCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onGiftNamed(itemId, text, coverText);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftTotalUpdated(long userId, long amount) {
        // Same FollowCallback filter as onGiftCountUpdated, with the amount passed through.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onGiftTotalUpdated(userId, amount);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onUserRankUpdated(long score, int myRank) {
        // ActorCallback managers only. The score and rank are passed as given.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onUserRankUpdated(score, myRank);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankRefresh() {
        // Reaches ActorCallback managers synchronously. An exception is logged and the loop moves
        // on.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onRankRefresh();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankChanged(int rank) {
        // Forwards the rank value to ActorCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onRankChanged(rank);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankListUpdated(RoomInfo info) {
        // The RoomInfo object is shared by every ActorCallback manager it reaches.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onRankListUpdated(info);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankScoreUpdated(long preScore, long curScore, long preRank) {
        // All three values go unchanged to ActorCallback managers; nothing is computed from them
        // here.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onRankScoreUpdated(preScore, curScore, preRank);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankTopChanged(long count) {
        // Forwards the count to ActorCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof ActorCallback) {
                try {
                    ((ActorCallback) mgr).onRankTopChanged(count);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onUserListAppended(ArrayList<PagedItems> coupleTags) {
        // The list is passed by reference to RoomInfoCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onUserListAppended(coupleTags);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onNamedListUpdated(String name, ArrayList<RoomItem> items) {
        // Forwards the name and item list to RoomInfoCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onNamedListUpdated(name, items);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onIndexedItemUpdated(int index, long userId, String content, long expire, long swatchId) {
        // All five values pass unchanged to RoomInfoCallback managers; the index is not checked.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof RoomInfoCallback) {
                try {
                    ((RoomInfoCallback) mgr).onIndexedItemUpdated(index, userId, content, expire, swatchId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Goes to MicCallback managers. VisibilityCallback managers are not called by this method.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onVisibilityChanged(visible);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onUsersChanged(long roomId, ArrayList<Long> firstUsers, ArrayList<Long> secondUsers) {
        // Both user lists are shared by reference across MicCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onUsersChanged(roomId, firstUsers, secondUsers);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatUpdate(long userId, int value) {
        // Forwards the user id and value to MicCallback managers in list order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onSeatUpdate(userId, value);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatRemoved(long userId, int value) {
        // Same MicCallback fan-out as onSeatUpdate, for a removal.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onSeatRemoved(userId, value);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onNotice(String notice) {
        // MicCallback managers receive the notice text unchanged, null included.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onNotice(notice);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onMicTemplate(int template) {
        // Forwards the template value to MicCallback managers without interpreting it.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onMicTemplate(template);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // MicCallback managers only; the index is passed without a range check.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onIndexChanged(index);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onClear() {
        // Reaches MicCallback managers synchronously and carries no arguments.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onClear();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onReset() {
        // Same MicCallback filter as onClear. A failure is logged by message only.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onReset();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onFollowPairUpdated(long first, long second) {
        // Forwards both ids to FollowCallback managers unchanged.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof FollowCallback) {
                try {
                    ((FollowCallback) mgr).onFollowPairUpdated(first, second);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // LifecycleCallback managers only, in descending getState order.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof LifecycleCallback) {
                try {
                    ((LifecycleCallback) mgr).onDetach();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onAttach() {
        // Counterpart of onDetach with the same LifecycleCallback filter.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof LifecycleCallback) {
                try {
                    ((LifecycleCallback) mgr).onAttach();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onVisible() {
        // Reaches VisibilityCallback managers on the calling thread, whether or not the group is
        // ready.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VisibilityCallback) {
                try {
                    ((VisibilityCallback) mgr).onVisible();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onInvisible() {
        // Counterpart of onVisible with the same filter and exception handling.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof VisibilityCallback) {
                try {
                    ((VisibilityCallback) mgr).onInvisible();
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onUserChanged(long userId) {
        // Forwards the user id to AutoJumpCallback managers.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof AutoJumpCallback) {
                try {
                    ((AutoJumpCallback) mgr).onUserChanged(userId);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRoomRank(RoomInfo roomInfo) {
        // The RoomInfo object goes to each SocketCallback manager by reference.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof SocketCallback) {
                try {
                    ((SocketCallback) mgr).onRoomRank(roomInfo);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatChanged(long userId, int value) {
        // The (long, int) overload of onSeatChanged; it reaches the same MicCallback managers as
        // the single-int form.
        for (int i = 0; i < managersByGroup.get(group).size(); i++) {
            VertRoomCallback mgr = managersByGroup.get(group).get(i);
            if (mgr instanceof MicCallback) {
                try {
                    ((MicCallback) mgr).onSeatChanged(userId, value);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.toString());
                }
            }
        }
    }
}
