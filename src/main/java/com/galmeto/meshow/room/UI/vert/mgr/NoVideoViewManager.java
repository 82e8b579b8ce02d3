/*
 * Shows and hides an overlay that covers the video when the host has stepped away or no video data
 * arrives. The overlay sits in a ViewStub, and each show or hide path inflates it on first use.
 * The view changes are then deferred through mainHandler or runOnMainThread. The room's video
 * callbacks drive these paths: onHideVideo shows the "no data" notice, while onResumeVideo and
 * onVideoDataChanged remove it. videoCallback hears about visibility changes, and the player popup
 * is dismissed whenever the overlay is removed while a PlayerPopLayout is its host.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.poplayout.PlayerPopLayout;

/**
 * @Content 主播不在直播间的时候的无视频view
 */
public class NoVideoViewManager extends BaseManager implements RoomListeners.RoomGiftListener, VertRoomCallback.NewActorCallback, RoomListeners.RoomChatListener {

    /**
     * Set only after inflation and both lookups succeed, so an exception leaves it false and the
     * next show or hide call tries again.
     */
    private boolean viewInflated;
    View noVideoRoot;
    TextView noVideoNotice;
    /**
     * False while the overlay covers the video and true once it has been set to GONE.
     */
    private boolean videoShowing = false;
    private boolean resumeFlag = false;
    boolean isVideoBlocked = false;

    Context context;
    View rootView;
    GiftListInfo roomInfo;
    RoomCallbacks.VideoCallback videoCallback;
    RoomPopup playerController;

    public NoVideoViewManager(Context context, View root, RoomPopup ppc, RoomCallbacks.VideoCallback videoCallback) {
        this.context = context;
        this.rootView = root;
        this.videoCallback = videoCallback;
        this.playerController = ppc;
    }

    /**
     * Only the first successful call does any work. After inflate() the stub is gone from the
     * hierarchy, so the inflated root is found by its own id. A swallowed exception leaves
     * noVideoRoot null, which is why every posted runnable checks it before touching the views.
     */
    private void inflateNoVideoView() {
        if (!viewInflated) {
            try {
                ViewStub viewStub = rootView.findViewById(R.id.no_video_data_root_vs);
                viewStub.inflate();
                noVideoRoot = rootView.findViewById(R.id.no_video_data_root);
                noVideoNotice = (TextView) noVideoRoot.findViewById(R.id.novideo_notice);
                viewInflated = true;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        this.roomInfo = room;
        // The block check runs only for a logged-out user with a non-null room, and otherwise
        // isVideoBlocked keeps its previous value.
        if (!AppSettings.getInstance().isLoggedIn() && roomInfo != null) {
            isVideoBlocked = AppSettings.getInstance().getBlockManager().isBlocked(roomInfo.getRoomId());
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        if (playerController != null)
            playerController.dismissPopup();
    }

    /**
     * 显示主播退后台的提示
     */
    public void showNoVideoBack() {
        inflateNoVideoView();
        // Unlike showNoVideoData, this path also tells videoCallback that the video is hidden,
        // even when the overlay failed to inflate.
        runOnMainThread(() -> {
            if (noVideoRoot != null) {
                videoShowing = false;
                noVideoRoot.setVisibility(View.VISIBLE);
                noVideoNotice.setText(R.string.kk_room_actor_right_back);
            }
            if (videoCallback != null) {
                videoCallback.onVideoVisibilityChanged(false);
            }
        });
    }

    /**
     * 显示没有视频数据的提示
     */
    public void showNoVideoData() {
        inflateNoVideoView();
        mainHandler.post(() -> {
            if (noVideoRoot != null) {
                videoShowing = false;
                noVideoRoot.setVisibility(View.VISIBLE);
                noVideoNotice.setText(R.string.kk_room_no_video_data);
            }
        });
    }

    /**
     * 显示视频
     */
    public void showVideo() {
        Logger.debug("hsw", "0124=== showHasVideo");
        // Passing true makes the callback report the video as visible, while hideNoVideo passes
        // false and only removes the overlay.
        updateVideoVisibility(true);
    }

    public void hideNoVideo() {
        Logger.debug("hsw", "0124=== hideNoVideo");
        updateVideoVisibility(false);
    }

    /**
     * Shared by showVideo and hideNoVideo. needResetUI decides only whether videoCallback is told
     * the video is visible, and the overlay and popup handling are the same in both cases.
     */
    private void updateVideoVisibility(boolean needResetUI) {
        inflateNoVideoView();
        mainHandler.post(() -> {
            // Only a player popup whose host is a PlayerPopLayout is dismissed, and any other
            // popup on the same controller stays up.
            if (playerController.isShowing()
                    && playerController.getHost() instanceof PlayerPopLayout) {
                playerController.dismissPopup();
            }
            if (noVideoRoot != null) {
                videoShowing = true;
                noVideoRoot.setVisibility(View.GONE);
            }
            if (needResetUI && videoCallback != null) {
                videoCallback.onVideoVisibilityChanged(true);
            }
        });
    }

    @Override
    public void onVideoSwitched(boolean enable, long switchDeduct) {
        if (enable) {
            // The page event is reported only when video is switched on. The visibility change
            // below is forwarded in both directions.
            RemarkReporter.insertNormalPage(context, "311", "31102");
        }
        if (playerController.isShowing()
                && playerController.getHost() instanceof PlayerPopLayout) {
            ((PlayerPopLayout) playerController.getHost()).setVideoVisible(enable);
        }
    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // Clearing the foreground flag right after means this fires once per time the flag is set,
        // not on every full-screen call.
        if (isTypeOne() && fullScreen && BaseMeshowFragment.isRoomForeground()) {
            onVideoHidden();
            BaseMeshowFragment.clearRoomForeground();
        }
    }

    @Override
    public void onHideVideo() {
        // Runs the subclass hook first, then shows the "no video data" notice and reports the
        // video as hidden.
        onVideoHidden();
        showNoVideoData();
        if (videoCallback != null) {
            videoCallback.onVideoVisibilityChanged(false);
        }
        Logger.debug("hsw", "0124=== hide Video");
    }

    /**
     * Empty hook, called from onHideVideo and from setFullScreen, for subclasses to override.
     */
    protected void onVideoHidden() {
    }

    @Override
    public void onResumeVideo() {
        // Resuming removes the overlay without notifying videoCallback.
        hideVideoView();
    }

    @Override
    public void onVideoIndexChanged(int videoIndex) {

    }

    /**
     * 隐藏无视频数据view
     */
    private void hideVideoView() {
        // Does the same work as updateVideoVisibility(false): it dismisses a PlayerPopLayout popup
        // and sets the overlay GONE.
        inflateNoVideoView();
        mainHandler.post(() -> {
            if (playerController.isShowing() && playerController.getHost() instanceof PlayerPopLayout) {
                playerController.dismissPopup();
            }
            if (noVideoRoot != null) {
                videoShowing = true;
                noVideoRoot.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onVideoDataChanged(UserBean actor) {
        // Data for a new host is treated as video being available again, so the overlay is
        // removed.
        hideVideoView();
    }

    @Override
    public void onResume() {
        resumeFlag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumeFlag = false;
    }
}
