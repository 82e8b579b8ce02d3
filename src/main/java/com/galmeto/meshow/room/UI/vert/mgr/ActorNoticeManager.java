/*
 * Shows the upcoming actor's notice text in a ProgramRoomInfoView at up to three countdown points
 * before a notice item ends, and forwards room events to that view. startNotice picks the first
 * notice item of type 1 and stores the base time. scheduleNotice then posts noticeRunnable on
 * mainHandler for the first countdown point still ahead. Each run shows the text and, from phase 1
 * or 2, posts itself again for the next point, so phase walks 1, 2, 3, then 0. The lifecycle
 * methods call actorView without a null check, so they rely on createActorView having run first.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.view.ProgramRoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoListener;
import com.galmeto.meshow.room.struct.RoomActItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActorNoticeManager extends BaseRoomPresenter implements VertRoomCallback.RefreshCallback,
    VertRoomCallback.NewActorCallback, VertRoomCallback.LifecycleCallback {
    /**
     * Base time passed to startNotice. Elapsed time is measured as now minus this value, and
     * actorNotice.endTime is compared against that elapsed time.
     */
    private long startTime;
    ProgramRoomInfoView actorView;
    public UserBean actor;
    RoomActItem actorNotice = null;
    /**
     * Lead times in milliseconds before endTime: 120000 is 2 minutes, 60000 is 1 minute, 10000 is
     * 10 seconds.
     */
    final long firstNoticeDelay = 120000;
    final long secondNoticeDelay = 60000;
    final long thirdNoticeDelay = 10000;
    /**
     * Records which countdown point is pending: 1, 2 or 3 for a post at the 2-minute, 1-minute or
     * 10-second mark, and 0 when no post is pending.
     */
    int phase;
    Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            // If actorNotice was cleared after this run was posted, the run does nothing and the
            // chain stops.
            if (actorNotice != null) {
                Logger.info("MeshowProgRoomInfoManager", "bug 7654 actorNoticeRun start ");
                try {
                    new Date(actorNotice.endTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new SimpleDateFormat("HH:mm", Locale.US);
                // The same text is shown again at every countdown point, so a notice can appear up
                // to three times.
                actorView.showNextActorName(actorNotice.getText());

                // The next delay is recomputed from the clock rather than from fixed steps, so
                // late runs are absorbed. Example: endTime 300000 with a base time of now posts
                // after 180000 in phase 1. At that run diff is about 120000, so the next post is
                // about 60000 later in phase 2. The run after that posts about 50000 later in
                // phase 3, and that last run only sets phase to 0.
                long curTime = Calendar.getInstance().getTimeInMillis() - startTime;
                long diff = actorNotice.endTime - curTime;
                if (phase == 1) {
                    mainHandler.postDelayed(noticeRunnable, diff - secondNoticeDelay);
                    phase = 2;
                } else if (phase == 2) {
                    mainHandler.postDelayed(noticeRunnable, diff - thirdNoticeDelay);
                    phase = 3;
                } else {
                    phase = 0;
                }
            }
        }
    };

    public ActorNoticeManager(View view, RoomCallbacks.ActorInfoCallback callback, Context context) {
        super(view, callback, context);
    }

    @Override
    protected RoomInfoListener createView() {
        return createActorView();
    }

    protected ProgramRoomInfoView createActorView() {
        actorView = new ProgramRoomInfoView();
        return actorView;
    }

    @Override
    public void onTimedVisibility(boolean visibility, long ownerId) {
        // Only visibility events for the owner shown in actorView are acted on; events for any
        // other owner id are ignored.
        if (actorView.getOwnerId() == ownerId) {
            if (visibility) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    @Override
    public void updateRoom(GiftListInfo roomInfo) {
        Logger.info("MeshowProgRoomInfoManager", "update 1" + roomInfo.getRoomId());
        super.updateRoom(roomInfo);
        Logger.info("MeshowProgRoomInfoManager", "update 2" + roomInfo.getRoomId());
    }

    @Override
    public void onNewActor(UserBean newActor) {
        Logger.info("MeshowProgRoomInfoManager", "onNewActor " + newActor.getAccount());
        // The actor is stored on the calling thread, while the view update is moved to the main
        // thread.
        this.actor = newActor;

        runOnMainThread(() -> {
            // The view may not be built yet when a new actor arrives, so the update is skipped in
            // that case.
            if (actorView != null) {
                actorView.showFollowButton();
                actorView.bindRoomInfo(newActor);
            }});
    }

    public void startNotice(List<RoomActItem> noticeItems, long time) {
        // The previous notice is cleared first. A list with no type-1 item, including an empty
        // list, leaves actorNotice null, so any run still posted will find null and do nothing.
        actorNotice = null;
        for (int i = 0; i < noticeItems.size(); i++) {
            RoomActItem ni = noticeItems.get(i);
            if (ni.type == 1) {
                actorNotice = ni;
                break;
            }
        }

        // Only the first item of type 1 is used; later matching items are ignored.
        if (actorNotice != null) {
            startTime = time;
            scheduleNotice();
        }
    }

    /**
     * Posts the notice runnable 2 minutes, 1 minute or 10 seconds before the notice ends,
     * whichever is still ahead.
     */
    private void scheduleNotice() {
        Logger.info("MeshowProgRoomInfoManager", "bug 7654 doPostAnimationMsg start ");
        long curTime = Calendar.getInstance().getTimeInMillis() - startTime;
        long diff = actorNotice.endTime - curTime;
        // Pending runs are removed before posting so that a second startNotice does not leave two
        // countdown chains running.
        mainHandler.removeCallbacks(noticeRunnable);
        if (diff > firstNoticeDelay) {
            mainHandler.postDelayed(noticeRunnable, diff - firstNoticeDelay);
            phase = 1;
        } else if (diff > secondNoticeDelay) {
            mainHandler.postDelayed(noticeRunnable, diff - secondNoticeDelay);
            phase = 2;
        } else if (diff > thirdNoticeDelay) {
            mainHandler.postDelayed(noticeRunnable, diff - thirdNoticeDelay);
            phase = 3;
        } else {
            phase = 0;
        }
    }

    @Override
    public void onDetach() {
        actorView.hideFollowButton();
        // Clearing actor on detach means a later onNewActor must supply it again.
        actor = null;
    }

    @Override
    public void onAttach() {
        actorView.showRoomInfo();
    }

    @Override
    public void onPageIndexChanged(int i) {

    }

    public void onPause() {
        actorView.slideOutPanel();
    }

    public void onStart() {
        actorView.slideInPanel();
    }

    @Override
    public void onRefresh() {
        actorView.resetChannelCover();
    }
}
