/*
 * Routes touches on the room's root view to horizontal slides between rooms, a clear-screen mode
 * and a side panel. A RoomTouchHandler set as the root view's touch listener reports scrolls and
 * clicks back to this class. Horizontal drags feed a SlipView, which opens the neighbouring room
 * and records a report when a slide completes. A counted touch lock hides the clearable view while
 * any holder remains, and showUi brings it back when the count returns to zero. The manager
 * registers as RoomDataCollection's listener to pass current and target nodes to the SlipView, and
 * clears that listener on destroy.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ScreenWatcher;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.RoomTouchHandler;
import com.galmeto.meshow.room.roomcollection.RoomDataCollection;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.meshow.room.widget.SlipView;

import java.util.concurrent.atomic.AtomicInteger;

public class RoomTouchManager extends BaseManager implements RoomTouchHandler.TouchListener, RoomListeners.RoomPanelListener, RoomDataCollection.RoomChangeListener {

	private static final String TAG = RoomTouchManager.class.getSimpleName();

	RoomCallbacks.TouchCallback callback;

	Context context;
	View rootView;

	RoomTouchHandler touchHandler;
	/**
	 * True from creation or resume until the next room info. While true, the next room info
	 * schedules touch to be re-enabled.
	 */
	private boolean firstShow;

	View canClearView;

	private View btnExitInClear;

	private SlipView slipView;

	boolean slipEnabled = true;

	/**
	 * Number of lock holders. lockTouch acts only on the step from 0 to 1, and releaseTouchLock
	 * shows the UI only when the count reaches 0. Example: two locks and one release leave 1, and
	 * the controls stay hidden. The count is not clamped, so a release with no holder makes it -1.
	 */
	AtomicInteger touchLockCount = new AtomicInteger(0);

	/**
	 * Set true by hideControls and false by showControls. onRoomInfo reads it, together with
	 * roomId, to decide whether to hide controls again.
	 */
	boolean roomShowing = false;

	/**
	 * Makes onStateChanged and onStateRestored each act only once per change of state.
	 */
	boolean panelVisible = true;
	private long actorId;
	long roomId;

	/**
	 * Only while this is true does releasing a horizontal drag open or close the panel.
	 */
	private boolean shownByChangeRoom;

	private boolean paused;

	@Override
	public int getState() {
		return 10;
	}

	public static RoomTouchManager create(Context context, View rootView, long actorId, RoomCallbacks.TouchCallback callback) {
		return new RoomTouchManager(context, rootView, actorId, callback);
	}

	private RoomTouchManager(Context context, View rootView, long actorId, RoomCallbacks.TouchCallback callback) {
		// The manager registers as the collection's listener in the constructor and clears it in
		// onDestroy.
		RoomDataCollection.getInstance().setListener(this);
		this.context = context;
		this.rootView = rootView;
		this.callback = callback;
		canClearView = this.rootView.findViewById(R.id.can_clear);
		btnExitInClear = this.rootView.findViewById(R.id.btn_exit_in_clear);
		btnExitInClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				touchHandler.restoreScreen();
			}
		});

		slipView = (SlipView) this.rootView.findViewById(R.id.slip_view);
		touchHandler = new RoomTouchHandler(canClearView, this);
		firstShow = true;
		// Touch starts disabled. The first onRoomInfo enables it after one second.
		touchHandler.setTouchEnabled(false);
		touchHandler.setScreenListener(new ScreenWatcher.ScreenListener() {
			// Remembers the last reported screen state, so only real changes call showControls or
			// hideControls and record a page report.
			public boolean wasShown = false;
			@Override
			public void onScreenChanged(boolean show) {
				Logger.debug("hsw", "screen show " + show);
				if(wasShown != show) {
					if (show) {
					    showControls();
                        RemarkReporter.insertNormalPage((Context) null, "300", "30023");
                    } else {
					    hideControls();
                        RemarkReporter.insertNormalPage((Context) null, "300", "30024");
                    }
					wasShown = show;
				}
			}
		});
		touchHandler.setFlingEnabled(false);
		this.rootView.setOnTouchListener(touchHandler);
		slipView.setSlipListener(new SlipView.SlipListener() {
            @Override
            public void onSlideForward(RoomNode currRoom, Bitmap bitmap) {
                if (callback != null) {
                    callback.onSlideForward(currRoom, bitmap);
                }
                AppEnvironment.versionCode = 20;
                String label = null;
                CommonUtil.openRoomWithFrom(context, currRoom.userId, currRoom.roomId, currRoom.roomSource, currRoom.streamType, CommonUtil.buildChannelUrl((String) null, "Room.Slide"));
                final RoomListType roomListType = RoomDataCollection.getInstance().getRoomListType();
                // The report label is the channel id for a channel list, "00" for the hot list,
                // and null otherwise. The backward handler differs only in its callback and event
                // code.
                if (roomListType == RoomListType.CHANNEL) {
                    label = "" + roomListType.channelId;
                } else if (roomListType == RoomListType.HOT) {
                    label = "00";
                } else {
                    label = null;
                }
                RemarkReporter.insert2RoomRemark(null, "300", "30025", currRoom.roomId, label, null);
			}

            @Override
            public void onSlideBackward(RoomNode currRoom, Bitmap bitmap) {
                if (callback != null) {
                    callback.onSlideBackward(currRoom, bitmap);
                }

                AppEnvironment.versionCode = 20;
                String label = null;
                CommonUtil.openRoomWithFrom(context, currRoom.userId, currRoom.roomId, currRoom.roomSource, currRoom.streamType, CommonUtil.buildChannelUrl((String) null, "Room.Slide"));
                final RoomListType roomListType = RoomDataCollection.getInstance().getRoomListType();
                if (roomListType == RoomListType.CHANNEL) {
                    label = "" + roomListType.channelId;
                } else if (roomListType == RoomListType.HOT) {
                    label = "00";
                } else {
                    label = null;
                }
                RemarkReporter.insert2RoomRemark(null, "300", "30026", currRoom.roomId, label, null);
            }
        });
		// Unlocks the handler, shows the clearable view at scroll 0, and notifies the callback and
		// VertGroupManager.
		showUi();
	}

	/**
	 * 设置是否可启用触摸效果
	 */
	public void setTouchEnabled(boolean enabled) {
		touchHandler.setTouchEnabled(enabled);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (slipView != null) {
			slipView.release();
		}
		RoomDataCollection.getInstance().clearListener();
	}

	@Override
	public void onRoomInfo(GiftListInfo room) {
		// Controls are hidden again when the room's user id differs from the last one, or when
		// they are not hidden now. Example: after a resume roomShowing is false, so even the same
		// room hides them.
		if(roomId != room.getUserId() || !roomShowing) {
			runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showByChangeRoom();
                }
            });
		}
		if (firstShow) {
			firstShow = false;
			// Touch is re-enabled 1000 ms after the first room info following creation or resume.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setTouchEnabled(true);
				}

			}, 1000);
		}

		// roomId is updated only after the comparison above, so that comparison sees the previous
		// room.
		roomId = room.getUserId();
		final long roomUserId = room.getUserId();
		// On the main thread, a node for this room is built and set as the collection's current
		// node. Both roomId and userId are taken from getUserId.
		runOnMainThread(() -> {
            String roomName = room.getRoomName();
            String roomImg = room.thumbUrl;
            RoomNode currRoom = new RoomNode();
            currRoom.roomSource = room.getRoomSource();
            currRoom.streamType = room.getStreamType();
            currRoom.roomId = room.getUserId();
            currRoom.userId = roomUserId;
            currRoom.roomName = roomName;
            currRoom.roomThumb_small = roomImg;
            currRoom.roomThumb_big = roomImg;
            RoomDataCollection.getInstance().setCurrentNode(currRoom);
            // Each room info attaches a consumer to the context. A context not yet destroyed closes
            // the panel if it is open.
            ActivityContextWrapper.attachInjector(context, new ValueConsumer[]{
                    value -> {
                        if(!((ActivityContextWrapper) value).isDestroyed() && touchHandler!=null && touchHandler.isPanelOpen()) {
                            goPrevious();
                        }
                    }});
        });
	}

	public void lockTouch() {
		// Only the first holder locks the handler, notifies the callback, and scrolls the
		// clearable view's content a full long screen side sideways out of view.
		if (touchLockCount.incrementAndGet() == 1) {
			touchHandler.setLocked(true);
			callback.onTouchLocked();
			canClearView.scrollTo(AppEnvironment.screenMaxSide, 0);
		}
	}

	public void lockTouchNow() {
		lockTouch();
	}

	public void unlockTouchNow() {
		releaseTouchLock();
	}

	public void cleanByChangeRoom() {
		Logger.error(TAG, "123===cleanByChangeRoom");
		shownByChangeRoom = false;
		showControls();
	}

	public void showByChangeRoom() {
		Logger.error(TAG, "123===showByChangeRoom");
		shownByChangeRoom = true;
		hideControls();
	}

	public void showControls() {
		roomShowing = false;
		lockTouch();
		btnExitInClear.setVisibility(View.VISIBLE);
	}

	public void hideControls() {
		roomShowing = true;
		releaseTouchLock();
	}

	public void releaseTouchLock() {
		touchLockCount.decrementAndGet();
		Logger.debug("hsw", "roomTouchManager show " + touchLockCount.get());
		// The count is read again after the decrement, and the UI is shown only when it is exactly
		// zero.
		if (touchLockCount.get() == 0) {
			showUi();
		}
	}

	private void showUi() {
		// The exit button is hidden only while roomShowing is true.
		if (roomShowing) {
			btnExitInClear.setVisibility(View.GONE);
			roomShowing = true;
		}

		touchHandler.setLocked(false);
		// The clearable view is brought to front only when the application reports it is in the
		// background.
		if (KKCommonApplication.getInstance().isInBackground()) {
			canClearView.bringToFront();
		}
		canClearView.setVisibility(View.VISIBLE);
		canClearView.scrollTo(0, 0);
		Logger.debug("hsw", " room time node ====show UI " + System.currentTimeMillis() % 10000);
		callback.onUiShown();
		VertGroupManager.getInstance().onShown();
	}

	@Override
	public boolean onScrollXKeyDown(float e) {
		// When sliding is allowed, not paused and the panel is closed, a started slip claims the
		// gesture. Otherwise the gesture is claimed only beyond 50 either way. Example: 30 returns
		// false, and -80 returns true.
		if (slipEnabled && !paused) {
			if (!touchHandler.isPanelOpen()) {
				if (callback != null) {
					callback.onScrollXKeyDown(e);
				}
				if (slipView.startSlip((int) e)) {
					return true;
				}
			}
			return Math.abs(e) > 50;
		} else {
			return Math.abs(e) > 50;
		}
	}

	public void setSlipEnabled(boolean slipEnabled) {
		this.slipEnabled = slipEnabled;
	}

	@Override
	public void onScrollX(float e) {
		if (slipEnabled && !paused) {
			if (!touchHandler.isPanelOpen()) {
				if (callback != null) {
					callback.onScrollX(e);
				}
				slipView.slipBy(e);
			}
		}
	}

	@Override
	public void onScrollXKeyUp(float e) {
		Logger.debug("hsw", "touch >> onScrollXKeyUp " + e);
		// Example: 120 closes the panel, -150 opens it, and 60 does nothing.
		if (shownByChangeRoom) {
			if (e > 100f) {
				goPrevious();
			} else if (-e > 100f) {
				goNext();
			}
		}
	}

	@Override
	public void onClick(float x, float y) {
		Logger.debug("hsw", "touch >> click x=" + x + ",y=" + y);
		// Clicks are passed on only while no touch lock is held.
		if (touchLockCount.get() <= 0) {
			callback.onClick(x, y);
		}
	}

	/**
	 * Closes the panel only if it is open, and tells the callback only on that real change. goNext
	 * is the mirror case.
	 */
	public void goPrevious() {
		if (touchHandler.isPanelOpen()) {
			touchHandler.setPanelOpen(false);
			callback.onPanelClose();
		}
	}

	public void goNext() {
		if (!touchHandler.isPanelOpen()) {
			touchHandler.setPanelOpen(true);
			callback.onPanelOpen();
		}
	}

	@Override
	public void onStateChanged(int state) {
		super.onStateChanged(state);
		if (panelVisible) {
			panelVisible = false;
			setTouchEnabled(false);
		}
	}

	@Override
	public void onStateRestored() {
		super.onStateRestored();
		if (!panelVisible) {
			panelVisible = true;
			setTouchEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		cleanByChangeRoom();
		// Resetting firstShow disables touch until the next room info re-enables it after the
		// delay.
		if (!firstShow) {
			firstShow = true;
			setTouchEnabled(false);
		}
	}

	@Override
	public void onCurrentRoomChanged(RoomNode currNode, RoomNode targetNode) {
		slipView.setRoomNodes(currNode, targetNode);
	}

	@Override
	public void setActorId(long actorId) {
		this.actorId = actorId;
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
		// Pausing or unpausing also closes an open panel, and while paused the scroll handlers
		// ignore horizontal movement.
		if (touchHandler != null) {
			touchHandler.setPaused(paused);
			goPrevious();
		}
	}
}
