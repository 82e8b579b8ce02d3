/*
 * Runs a live room screen. onCreate reads the room id, source and screen type from the extras,
 * connects the room socket, sets up the video view through VideoManager, and then adds the
 * fragments that subclasses return from getRoomItem and getAltRoomItem. Video, socket and server
 * events go to a RoomFragmentCallbacks broadcaster, which passes most calls on to the fragment
 * whose type is currentFragmentId. A RoomHandler and a connectivity receiver drive reconnects:
 * MSG_VIDEO_RECONNECT retries the video, and MSG_RECONNECT raises a retry dialog. onNewIntent
 * rereads the extras, swaps fragments and restarts playback when the room changes.
 */
package com.galmeto.kkcommon.room;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.BasicLibUtils.RoomTypeMap;
import com.galmeto.kkbasiclib.BasicLibUtils.TypeUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.ijkplayer.VideoManager;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.room.impl.RoomEventBroadcaster;
import com.galmeto.kkcommon.room.helper.RoomResumeHelper;
import com.galmeto.kkcommon.screen.ScreenLayout;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SocketLongReq;
import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.AppInitializer;
import com.galmeto.kkcommon.util.BitmapUtil;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.EnterFromManager;
import com.galmeto.kkcommon.util.GlideBitmapLoader;
import com.galmeto.kkcommon.util.ListenerDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.cocos2dx.lib.GiftPlayCenter;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * Registers itself with RequestDispatcher under the key "BaseKKRoom". Parsed results are handled
 * in onResult at the end of the class.
 */
public abstract class BaseKKRoom extends CommonRoom<RoomFragmentCallbacks> implements ResultCallback<ResponseParser> {
	private static final String TAG = BaseKKRoom.class.getSimpleName();

	/**
	 * Handled by RoomHandler. If reconnecting is still set when this message arrives, the retry
	 * dialog is shown.
	 */
	private static final int MSG_RECONNECT = 1;
	/**
	 * Handled by RoomHandler. It calls reconnectVideo; scheduleReconnect queues it at most once.
	 */
	private static final int MSG_VIDEO_RECONNECT = 2;

	private Dialog reconnectDialog;
	private VideoLoadingManager loadingOverlay;

	/**
	 * Created here and recreated in onStart if it is null. All reconnect timing goes through this
	 * handler.
	 */
	private Handler eventHandler = new RoomHandler(this);
	/**
	 * Counts switchRoom retries. onStart, onNewIntent and the first video frame reset it to 0, and
	 * reconnectVideo resets it when it shows the dialog.
	 */
	private int reconnectCount = 0;
	/**
	 * Set by the network receiver when the connection drops or changes to another type. It is
	 * cleared when type 1 or 2 returns, or when MSG_RECONNECT turns it into the dialog.
	 */
	private boolean reconnecting = false;
	private long userId;
	private long roomId;
	private IjkVideoView videoView;
	/**
	 * Compared against the literal sources 13, 14, 16, 17 and 25 across the class to skip the
	 * poster, the loading overlay or buffering updates.
	 */
	private int roomSource = 1;

	/**
	 * Poster state. 0 means no blurred poster is shown yet and one may still be applied. 1 means
	 * the blurred poster is on bgImageView. 2 means loading ended first, so a late poster must not
	 * be applied.
	 */
	private int posterState;

	/**
	 * Read from the "screenType" extra. It is passed on as the stream type to fragments,
	 * VideoManager and ScreenLayout.
	 */
	protected int screenType = 1;

	private View roomView;
	private ImageView bgImageView;
	private Handler mainHandler;

	private View pkView;
	private String enterFrom;

	private int fromType;

	private BroadcastReceiver networkReceiver;

	/**
	 * Both timings are milliseconds since enterTime. reportConnectTime sends them once the socket
	 * time is positive and the video time is nonzero.
	 */
	protected long socketConnectTime;
	protected long videoLoadTime;
	private long enterTime;
	RoomFragmentCallbacks roomCallback;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// When the intent has extras, that bundle is handed to the superclass instead of outState.
		// onCreate then reads it back through readIntentExtras(savedInstanceState).
		if (getIntent() != null && getIntent().getExtras() != null) {
			super.onSaveInstanceState(getIntent().getExtras());
		} else {
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * isLandscapeGame is set from server state -65438. Together with isGameMode it makes
	 * refreshVideoLayout choose the vertical game surface size.
	 */
	private boolean isLandscapeGame;
	private boolean isGameMode;
	/**
	 * Holds a socket connect that onUrl deferred because the fragments had no views yet.
	 * runPendingConnect runs it once and then clears it.
	 */
	PendingAction pendingConnectAction;
	/**
	 * Filled by the queryRoomType callback inside readIntentExtras. Both are reset to null before
	 * each query so that values from an earlier intent are never reused.
	 */
	Integer pendingRoomSource;
	Integer pendingScreenType;
	/**
	 * Result of the last isFragmentsCreated pass. It keeps its old value when no fragments exist.
	 */
	boolean roomCreated;

	private boolean fromGuide;

	public View getRoomView() {
		return roomView;
	}

	@Override
	public int getStatusBarColor() {
		return Color.parseColor("#232335");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("roomlife", ">>>BaseKKRoom roomlife onCreate() this = " + this);
		Logger.info("hsw",">>>id=====>  "+ getTaskId());
		// On a restore, the saved extras are read first. The intent extras are read again further
		// down, so the intent wins wherever both carry a key.
		if (savedInstanceState != null) {
			readIntentExtras(savedInstanceState);
		}
		KKCommonApplication.getInstance().setKeepAlive(false);
		// When the application holds no pending id, any existing socket is dropped before this
		// room connects its own.
		if(!KKCommonApplication.getInstance().hasPendingId())
			SocketManager.getInstanceAsync((manager) -> SocketManager.disconnect());
		super.onCreate(savedInstanceState);
		// Posts the delayed loading overlay, the fragment creation and the delayed onOtherRoom
		// call. onDestroy clears all of its callbacks.
		mainHandler = new Handler(Looper.getMainLooper());
		MediaPlayerService.setMediaPlayer((KkIMediaPlayer) null);
		ListenerDispatcher.init();
		setSystemUiListener();

		requestTag = RequestDispatcher.getInstance().registerForKey(this, "BaseKKRoom");

		// Fans room events out to the fragments. Most calls go to the fragment registered for
		// currentFragmentId, and onRoomEnter visits every fragment. onRoomLeave and onRoomClose
		// are passed on only after every fragment view exists.
		roomCallback = new RoomEventBroadcaster() {
			@Override
			public void onOpen() {
				super.onOpen();
				Logger.debug("hsw", "loading end from onVideoPrepareEnd");
				// Fired from the first video frame. It ends loading and swaps the blurred poster
				// for the source background.
				hideLoading();
			}

			@Override
			public void onRoomInfoInited() {
				super.onRoomInfoInited();
			}

			@Override
			public void onClose() {
				// Cleared before the broadcast. Only the socket connect listener sets
				// socketConnected back to true.
				socketConnected = false;
				super.onClose();
			}

			@Override
			public void onOtherRoom(long roomId, int roomSource, int gameType) {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onOtherRoom(roomId, roomSource, gameType);
			}

			@Override
			public void onRoomMode(int mode) {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomMode(mode);
			}

			@Override
			public boolean handleBack(boolean isRealBack) {
				return RoomFragmentManager.getInstance().getFragment(currentFragmentId).handleBack(isRealBack);
			}

			@Override
			public RelativeLayout.LayoutParams createLayoutParams(RelativeLayout.LayoutParams layoutParams) {
				// Returns null when no fragment has the current id, and updateVideoLayoutParams
				// then keeps the existing params.
				return RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null ?
						RoomFragmentManager.getInstance().getFragment(currentFragmentId).createLayoutParams(layoutParams) : null;
			}

			@Override
			public void onCommand(int command, String args) {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onCommand(command, args);
			}

			@Override
			public void onEnter() {
				try {
					RoomFragmentManager.getInstance().getFragment(currentFragmentId).onEnter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRoomEnter() {
				RoomFragmentManager.getInstance().visit((type, fragment) -> fragment.onRoomEnter());
			}

			@Override
			public void onRoomLeave() {
				if (isFragmentsCreated())
					RoomFragmentManager.getInstance().getCurrentFragment().onRoomLeave();
			}

			@Override
			public void onRoomClose() {
				if (isFragmentsCreated())
					RoomFragmentManager.getInstance().getCurrentFragment().onRoomClose();
			}

			@Override
			public void onExit() {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onExit();
			}

			@Override
			public void onRoomShow() {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomShow();
			}
		};
		// Must run before connectSocket, because the enter-room message sent on connect uses
		// roomId and roomSource.
		readIntentExtras(getIntent().getExtras());
		videoLoadTime = 0;
		socketConnectTime = 0;
		// Base time for socketConnectTime and videoLoadTime.
		enterTime = System.currentTimeMillis();
		connectSocket();
		roomView = findViewById(getRoomViewId());
		bgImageView = (ImageView) findViewById(R.id.bg_image_view);
		gameBgView = (ImageView) findViewById(R.id.game_bg);
		pkView = findViewById(R.id.bg_pk_view);
		showPoster();
		Logger.debug("hsw", ">>>loading start from onCreate");
		// The overlay appears only if hideLoading has not cleared loadingShown within 2000 ms, so
		// quick starts never show it.
		loadingShown = true;
		mainHandler.postDelayed(() -> {
			if (loadingShown) showLoading();
		}, 2000);
		// Passing true makes setRoomFragment add both the base and the alternate fragment even if
		// fragments of those types are active.
		switchRoomSource(true);
		initVideoView();
		initCloseVoiceButton();
		refreshVideoPosition();
		onFragmentInited();
		CommonUtil.sendPing();

		int deviceTier = AppEnvironment.getDeviceTier();
		// Lower device tiers wait longer before the fragments are built. With t = deviceTier,
		// delay = (4-t)*150 + (4-t)^2*100 + 50. For tier 1 that is 450+900+50 = 1400 ms, for tier
		// 3 it is 150+100+50 = 300 ms, and for tier 4 it is 50 ms.
		int delay = (4 - deviceTier) * 150 + (4 - deviceTier) * 100 * (4 - deviceTier) + 50;
		Logger.debug("hsw", ">>>init room delay =" + delay);
		// The task nulls itself after running, so it builds fragments at most once. The delay is
		// used only when shouldShowPoster is true; otherwise the task is posted with no delay.
		mainHandler.postDelayed(() -> {
			if (fragmentCreateTask != null) fragmentCreateTask.run();
		}, shouldShowPoster() ? delay : 0);
	}

	private void showPoster() {
		// removeExtra makes the cover one-shot: a later call for the same room id finds nothing
		// and falls back to the plain background.
		String roomCover = (String) KKCommonApplication.getInstance().removeExtra("poster_" + roomId);
		posterState = 0;
		if (!TextUtils.isEmpty(roomCover) && roomSource != 14
				&& roomSource != 17
				&& roomSource != 16
				&& AppEnvironment.getDeviceTier() < 3
				&& roomSource != 25) {
			// Loads the cover at 180x320, blurs it on a TaskExecutor thread, and sets it on the UI
			// thread. posterState is checked both before and after the blur, because hideLoading
			// may run in between and set it to 2.
			GlideBitmapLoader.create(this).setSize(180, 320).load(roomCover, bitmap -> {
				if (posterState == 0) {
					TaskExecutor.getInstance().execute(
							() -> BitmapUtil.blurWithCallback(bitmap,
									blurredBitmap -> runOnUiThread(
											() -> {
												if (posterState == 0) {
													bgImageView.setImageBitmap(blurredBitmap);
													posterState = 1;
												}
											})));
				}
			});
		} else {
			showBackground(RoomBackground.getBackgroundResId(roomSource));
		}
	}

	Runnable fragmentCreateTask = new Runnable() {
		@Override
		public void run() {
			Logger.debug("hsw", "room time node fragment create start " + (System.currentTimeMillis() % 100000));
			showRoomFragments();
			fragmentCreateTask = null;
		}
	};

	private boolean shouldShowPoster() {
		// Chooses only the fragment-creation delay. Its source checks differ from those that
		// decide whether showPoster loads a cover.
		return roomSource != 13 && !TypeUtils.isSpecialBase(roomSource) && roomSource != 14 && roomSource != 17 && roomSource != 16;
	}

	boolean loadingShown = false;

	public void showLoading() {
		// Source 25 never shows the loading overlay. The overlay is created lazily on roomView the
		// first time it is needed.
		if(25 != getRoomSource()) {
			if (loadingOverlay == null)
				loadingOverlay = new VideoLoadingManager(roomView);
			loadingOverlay.startLoading();
		}
	}

	public void hideLoading() {
		loadingShown = false;
		if (loadingOverlay != null)
			loadingOverlay.stopLoading();
		// If the blurred poster is showing, it is replaced with the source background and the
		// state returns to 0. Otherwise the state becomes 2, so a poster that arrives later is
		// dropped.
		if (posterState == 1) {
			showBackground(RoomBackground.getBackgroundResId(roomSource));
			posterState = 0;
		} else {
			posterState = 2;
		}
	}

	/**
	 * 移除待移除的房间Fragment, 再添加并展示房间Fragment
	 */
	private void showRoomFragments() {
		// fragmentList holds the fragments that removeRoomFragment took out of the active set.
		// Each one is removed from the FragmentManager here, and its type's ready mark is cleared.
		Iterator<BaseRoomFragment> fragmentIt = RoomFragmentManager.getInstance().fragmentList.iterator();

		while (fragmentIt.hasNext()) {
			BaseRoomFragment fragment = fragmentIt.next();
			// Each removal commits its own transaction. beginFragmentTransaction replaces the
			// shared fragmentTransaction, so a begin has to come before every commit.
			beginFragmentTransaction();
			fragmentTransaction.remove(fragment);
			commitFragments();
			RoomFragmentManager.getInstance().clearReadyByType(fragment.getType());
			fragmentIt.remove();
		}

		beginFragmentTransaction();
		RoomFragmentManager.getInstance().visit((type, fragment) -> {
			// The ready mark stops a fragment that was already added from being added twice. Types
			// cleared just above are added again.
			if (!RoomFragmentManager.getInstance().isReady(type)) {
				fragmentTransaction.add(getLayoutId(), fragment);
				RoomFragmentManager.getInstance().markReady(type);
			}
		});
		commitFragments();
		Logger.debug("hsw", "room time node show fragment " + ((System.currentTimeMillis()) % 100000));
		showFragment(currentFragmentId);
	}

	private void setSystemUiListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
			// The local flag is true when SYSTEM_UI_FLAG_FULLSCREEN is clear. The field stores its
			// negation.
			boolean statusBarShown = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
			this.statusBarShown = !statusBarShown;
			Logger.debug("hsw", "on status bar shown=" + statusBarShown);
			// Only current ids with the second flag set hear about visibility. onHeightChanged is
			// forwarded while skipStatusBarHide is true; otherwise the flag is set so the next
			// change is forwarded.
			if (RoomTypeMap.isSecondFlagSet(currentFragmentId)) {
				RoomFragmentManager.getInstance().getFragment(currentFragmentId).onVisibleChanged(statusBarShown);
				if (skipStatusBarHide) {
					RoomFragmentManager.getInstance().getFragment(currentFragmentId).onHeightChanged(statusBarShown);
				} else {
					skipStatusBarHide = true;
				}
			}
		});
	}

	boolean statusBarShown = true;
	boolean skipStatusBarHide = true;

	/**
	 * @return true if fragment changed else false
	 */
	private boolean switchRoomSource(boolean roomSourceChange) {
		Logger.debug("hsw", "roomSourceChange " + roomSourceChange);
		boolean allowOverlapped = false;
		// needConnect goes back to true, so the next onUrl defers its connect if the fragments are
		// not ready.
		needConnect = true;
		BaseRoomFragment baseItem = getRoomItem(getRoomSource(),screenType);
		// With no base fragment for this source, the fragment of type 2 is staged for removal.
		// removeRoomFragment ignores a null fragment.
		if (baseItem == null) {
			removeRoomFragment(RoomFragmentManager.getInstance().getFragment(2));
		} else {
			// An active fragment of the same type is kept and only re-applied, unless the source
			// itself changed. In that case it is replaced and true is returned, so that
			// showRoomFragments re-adds it.
			if (RoomFragmentManager.getInstance().isFragmentActive(baseItem.getType()) && !roomSourceChange) {
				applyFragmentType(baseItem);
			} else {
				setRoomFragment(baseItem);
				allowOverlapped = true;
			}
		}
		BaseRoomFragment altItem = getAltRoomItem(getRoomSource(),screenType);
		// A null alternate fragment changes nothing. An active one is re-applied as long as the
		// source did not change.
		if (altItem == null || (RoomFragmentManager.getInstance().isFragmentActive(altItem.getType()) && !roomSourceChange)) {
			if (altItem != null) {
				applyFragmentType(altItem);
			}
		} else {
			setRoomFragment(altItem);
			allowOverlapped = true;
		}
		return allowOverlapped;
	}

	@Override
	public abstract int getVideoViewId();

	public abstract int getLayoutId();

	protected abstract int getRoomViewId();

	/**
	 * Subclasses pick the base fragment for a source and stream type. Returning null means the
	 * room has no base fragment.
	 */
	public abstract BaseRoomFragment getRoomItem(int roomSource, int streamType);

	public abstract BaseRoomFragment getAltRoomItem(int roomSource, int streamType);

	@Override
	public int getScreenType() {
		return screenType;
	}

	/**
	 * When false, onUrl connects the socket at once. It is set false after onUrl has stored a
	 * deferred connect.
	 */
	private boolean needConnect = true;
	boolean paused = true;


	/**
	 * Toggles both the IjkVideoView visibility and VideoManager's surface, so the two stay in
	 * step.
	 */
	public void showVideo() {
		videoView.setVisibility(View.VISIBLE);
		VideoManager.getInstance().showSurface();
	}

	public void hideVideo() {
		videoView.setVisibility(View.GONE);
		VideoManager.getInstance().hideSurface();
	}

	/**
	 * 为房间添加fragment, 已存在同类型的fragment时先移除
	 *
	 * @param baseItem 添加的fragment
	 */
	private void setRoomFragment(BaseRoomFragment baseItem) {
		// An existing fragment of the same type is moved into fragmentList, so that
		// showRoomFragments removes it before the new one is added.
		if (RoomFragmentManager.getInstance().hasFragment(baseItem.getType())) {
			removeRoomFragment(baseItem);
		}
		Logger.debug("hsw", "fragment count =" + RoomFragmentManager.getInstance().size());
		RoomFragmentManager.getInstance().addFragment(baseItem);
		applyFragmentType(baseItem);
	}

	private void applyFragmentType(BaseRoomFragment baseItem) {
		// The type code is a bit field. Bit 0 selects the fragment. A value whose right shift by
		// one equals 1 (that is, 2 or 3) selects landscape. For example, 3 makes the fragment
		// current in landscape, 1 makes it current in portrait, and 0 or 2 change nothing.
		int typeCode = baseItem.getTypeCode(getRoomSource());
		if (hasFragmentFlag(typeCode)) {
			if (isFragmentHidden(typeCode)) {
				enterLandscape();
			} else {
				enterPortrait();
			}
			currentFragmentId = baseItem.getType();
			RoomFragmentManager.getInstance().setCurrentType(currentFragmentId);
		}
	}

	/**
	 * Stays -1 until applyFragmentType or showFragment sets it. The callback broadcaster resolves
	 * its target fragment through this id.
	 */
	private int currentFragmentId = -1;
	/**
	 * Shared by beginFragmentTransaction and commitFragments. A commit always applies whichever
	 * transaction was begun last.
	 */
	private FragmentTransaction fragmentTransaction;
	private ImageView gameBgView;

	private void removeRoomFragment(BaseRoomFragment baseItem) {
		if (baseItem != null) {
			// Taken out of the manager's active set but kept in its list, so that the next
			// showRoomFragments detaches it from the FragmentManager.
			BaseRoomFragment removedFragment = RoomFragmentManager.getInstance().removeFragment(baseItem.getType());
			RoomFragmentManager.getInstance().addFragmentToList(removedFragment);
		}
	}

	@Override
	protected void onStart() {
		Logger.info("lll", "=====>roomLife onStart");
		super.onStart();
		if(eventHandler == null) {
			eventHandler = new RoomHandler(this);
		}
		// Baseline network type that the receiver compares changes against.
		networkState = CommonUtil.getNetworkType(this);
		reconnectCount = 0;
		reconnecting = false;
		if (reconnectDialog != null && reconnectDialog.isShowing())
			reconnectDialog.dismiss();

		// The receiver is built once and then registered on every onStart. onStop unregisters it,
		// and onDestroy drops the reference.
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context,
									  Intent networkStateIntent) {
					if (networkStateIntent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						int changeNetWorkState = CommonUtil
								.getNetworkType(BaseKKRoom.this);
						Logger.info("llll", "on netWork change state before : "
								+ String.valueOf(networkState) + " ,after : "
								+ changeNetWorkState + " socketState = "
								+ socketConnected + " ,isShake :" + reconnecting);
						// Any drop in the numeric type shows the unstable-network toast, for
						// example from 2 to 1 or from 1 to 0.
						if (changeNetWorkState - networkState < 0) {
							CommonUtil.showToast(R.string.kk_room_net_state_shake);
						}
						// Type 2 also shows the kk_live_room_net_state_mobile toast. Both type 1
						// and type 2 cancel a pending dialog and start a video retry, but only if
						// a drop had set reconnecting.
						if (changeNetWorkState == 2) {
							networkState = changeNetWorkState;
							if (reconnecting) {
								eventHandler.removeMessages(MSG_RECONNECT);
								reconnecting = false;
								scheduleReconnect();
							}
							CommonUtil
									.showToast(R.string.kk_live_room_net_state_mobile);
						} else if (changeNetWorkState == 1) {
							networkState = changeNetWorkState;
							if (reconnecting) {
								eventHandler.removeMessages(MSG_RECONNECT);
								reconnecting = false;
								scheduleReconnect();
							}
						} else if ((changeNetWorkState == 0
								|| changeNetWorkState - networkState != 0)
								&& !eventHandler.hasMessages(MSG_RECONNECT)) {
							networkState = changeNetWorkState;
							eventHandler.removeMessages(MSG_RECONNECT);
							reconnecting = true;
							if (roomCallback != null)
								roomCallback.onRoomShow();
							showLoading();
							eventHandler.sendMessageDelayed(
									eventHandler.obtainMessage(MSG_RECONNECT),
									10000L);
						}
					}
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	private void showReconnectDialog() {
		Logger.debug("llll", "showRec dlg");
		// Only one dialog is shown at a time. The room is hidden from the fragments, and the
		// loading overlay is cleared first.
		if (reconnectDialog == null || !reconnectDialog.isShowing()) {
			if (roomCallback != null)
				roomCallback.onRoomHide();
			hideLoading();

			reconnectDialog = new CommonDialog.Builder(BaseKKRoom.this).setMessageRes(R.string.kk_room_net_state_error)
					.setPositiveButtonRes(R.string.kk_room_retry, (dialog) -> {
						// Retry with network type 0 shows the force-exit message instead of a
						// retry. Otherwise it queues a video retry.
						if (CommonUtil.getNetworkType(BaseKKRoom.this) == 0) {
							CommonUtil.showMessageDialogByRes(BaseKKRoom.this, R.string.kk_room_force_exit_net_error);
						} else {
							scheduleReconnect();
						}
					})
					.setNegativeButtonRes(R.string.kk_leave, (dialog) -> exitRoom()).build();
			reconnectDialog.show();
		}
	}

	public void scheduleReconnect() {
		// Queues at most one MSG_VIDEO_RECONNECT, 200 ms out, so bursts of errors lead to a single
		// retry.
		if (!eventHandler.hasMessages(MSG_VIDEO_RECONNECT)
				&& eventHandler != null)
			eventHandler.sendMessageDelayed(eventHandler.obtainMessage(MSG_VIDEO_RECONNECT), 200);
	}

	private synchronized void reconnectVideo() {
		Logger.debug("llll", "reconnecting count = " + reconnectCount);
		// Each attempt also arms a 5 s MSG_RECONNECT timer. That timer raises the dialog only if
		// reconnecting is still set when it fires.
		if (!eventHandler.hasMessages(MSG_RECONNECT))
			eventHandler.sendMessageDelayed(eventHandler.obtainMessage(MSG_RECONNECT), 5000L);

		// Calls with counts 0, 1 and 2 each retry through switchRoom and raise the count to 1, 2
		// and 3. The fourth call finds 3, shows the dialog and resets the count to 0.
		if (reconnectCount >= 3) {
			showReconnectDialog();
			reconnectCount = 0;
		} else {
			reconnectCount++;
			VideoManager.getInstance().switchRoom(userId, roomId, roomSource);
		}
	}

	private static class RoomHandler extends Handler {
		/**
		 * A weak reference, so delayed messages do not keep a finished room alive. Each case
		 * checks for a cleared reference.
		 */
		WeakReference<BaseKKRoom> roomRef;

		public RoomHandler(BaseKKRoom room) {
			roomRef = new WeakReference<>(room);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RECONNECT:
					if (roomRef.get() != null && roomRef.get().reconnecting) {
						// Cleared before the dialog opens, so that a later network change does not
						// treat the room as still reconnecting.
						roomRef.get().reconnecting = false;
						roomRef.get().showReconnectDialog();
					}
					break;
				case MSG_VIDEO_RECONNECT:
					if(roomRef.get() != null)
						roomRef.get().reconnectVideo();
					break;
			}
		}
	}

	private int networkState = 0;

	@Override
	protected void onStop() {
		Logger.info("llll", "=====>roomLife onStop");
		super.onStop();
		// Pairs with the registerReceiver call in onStart. Both message types are dropped, so no
		// retry or dialog runs while the room is stopped.
		unregisterReceiver(networkReceiver);
		if (eventHandler.hasMessages(MSG_RECONNECT))
			eventHandler.removeMessages(MSG_RECONNECT);
		if (eventHandler.hasMessages(MSG_VIDEO_RECONNECT))
			eventHandler.removeMessages(MSG_VIDEO_RECONNECT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		RoomResumeHelper.getInstance().onResume();
		finishing = false;
		KKCommonApplication.getInstance().setLaunched(false);
		// After onNewIntent has switched to a new room id, playback was already restarted there,
		// so resuming the hung-up stream is skipped. The flag is cleared afterwards.
		if(!roomIdChanged){
			Logger.debug("","330=== onresume videomanager resume");
			VideoManager.getInstance().resumeFromHangup();
		}
		roomIdChanged = false;
		SocketManager.getInstanceAsync((manager) -> manager.reconnect());
		if(VideoManager.getInstance().isInterrupted())
			VideoManager.getInstance().resumePlayback();
	}

	/**
	 * Set by exitRoom and cleared in onResume. Here it is only logged in onPause.
	 */
	private boolean finishing = false;

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("hsw", "=====>roomlife  onPause() is finish btn click"
				+ finishing);
		// Pairs with resumeFromHangup in onResume.
		VideoManager.getInstance().hangupRoom(getRoomId());
	}

	/**
	 * Set by readIntentExtras and cleared at the start of each onNewIntent. onNewIntent uses them
	 * to decide what to rebuild.
	 */
	boolean roomSourceChanged = false;
	boolean roomIdChanged = false;
	boolean screenTypeChanged = false;

	private String requestTag;

	private void requestSocket(){
		roomCallback.onAfterLoad();
		Logger.debug("BaseKKRoom", "==========1202 start requestSocket");
		// With a pending id, the existing socket is reused and only the enter-room message is
		// sent. Otherwise a SocketLongReq fetches the socket address.
		if (KKCommonApplication.getInstance().hasPendingId()){
			sendSocketMessage(SocketMessageBuilder.buildEnterRoom(roomId, roomSource));
			roomCallback.onClose();
		} else {
			TaskQueue.getInstance().addToQueue(new SocketLongReq(this, userId, new ResultCallback<RoomSocketParser>() {
				@Override
				public void onResult(RoomSocketParser responseParser) {
					Logger.info("BaseKKRoom", "==========1202 response onSocketUrlGot ...");
					if(responseParser != null) {
						if(responseParser.isSuccess()) {
							// The response may point to a different room, which is passed to
							// onOtherRoom instead of connecting. A failed response passes its code
							// to onGiftRequest. A null parser or an empty wsUrl does nothing.
							if(responseParser.shouldReconnect(roomId, roomSource)) {
								roomCallback.onOtherRoom(responseParser.roomId, responseParser.roomSource, responseParser.screenType);
							}  else {
								if (!TextUtils.isEmpty(responseParser.wsUrl)) {
									// With RuntimeConfig.useIpConnect, the host in the socket URL
									// is replaced with an IP before connecting.
									if (RuntimeConfig.useIpConnect) {
										responseParser.wsUrl = CommonUtil.replaceHostWithIp(responseParser.wsUrl, BaseKKRoom.this);
									}


									SocketManager.getInstanceAsync((manager) -> manager.connect(roomId,roomSource, responseParser.wsUrl));
									roomCallback.onClose();

								}
							}

						} else {
							roomCallback.onGiftRequest(responseParser.getCode());
						}
					}
				}
			}), "BaseKKRoom");
		}
	}



	private void onFragmentInited() {
		needConnect = true;
		Logger.debug("roomlife", "BaseKKRoom onFragmentInited()");
		// Tells VideoManager the current user, room id and source. It runs on create and after
		// onNewIntent changes the room id or source.
		VideoManager.getInstance().onRoomChanged(userId, roomId, roomSource);
	}

	private void reportConnectTime() {
		// Reports only when both timings are known. A videoLoadTime of -1, set when state -65534
		// reports mode 0, also counts. Whichever event sets its timing second makes the report.
		if (socketConnectTime > 0 && videoLoadTime != 0) {
			RemarkReporter.insertRoomOpenRemark(this, AppEnvironment.cacheTimeout, videoLoadTime, socketConnectTime, fromType);
		}
	}

	private void connectSocket() {
		RoomInfoPool.init();
		// SocketManager.acquire pairs with the release or releaseIfPulled call in onDestroy.
		SocketManager.acquire();
		SocketManager.getInstanceAsync((manager) -> manager.setConnectListener(() -> {
			// connected
			socketConnected = true;
			socketConnectTime = System.currentTimeMillis() - enterTime;
			Logger.debug("hsw", "room time node socket connected " + ((System.currentTimeMillis()) % 100000) + " connet time=" + socketConnectTime);
			reportConnectTime();
			sendSocketMessage(SocketMessageBuilder.buildEnterRoom(roomId, roomSource));
			sendRoomOpenedEvent();
		}).addListener(new SocketFilterChain()));
	}

	private boolean socketConnected = false;

	/**
	 * 是否展示此fragment
	 */
	private boolean hasFragmentFlag(int fragmentType) {
		return (fragmentType & 0x01) == 1;
	}

	private boolean isFragmentHidden(int fragmentType) {
		// True only for the values 2 and 3.
		return fragmentType >> 1 == 1;
	}

	private void initVideoView() {

		videoView = (IjkVideoView) findViewById(getVideoViewId());
		// Starts invisible until something calls showVideo.
		videoView.setVisibility(View.INVISIBLE);
		VideoManager.getInstance().setupPlayer(videoView, 2, 7, roomId, roomSource);

		bindVideoListeners();

	}

	private void initCloseVoiceButton() {
		// The mute button exists only when CommonUtil.runIfEnabled runs the block. The ViewStub is
		// inflated there once.
		CommonUtil.runIfEnabled(() -> {
			((ViewStub) findViewById(R.id.stub_close_voice)).inflate();
			TextView closeVoiceView = (TextView) findViewById(R.id.close_voice);
			closeVoiceView.setOnClickListener(v -> {
				if (videoView != null) {
					// Flips the audio state and changes the label to offer the opposite action.
					if (videoView.isAudible()) {
						videoView.mute();
						closeVoiceView.setText(ResourceUtil.getFormattedString(R.string.kk_des_open_live_voice));
					} else {
						videoView.unmute();
						closeVoiceView.setText(ResourceUtil.getFormattedString(R.string.kk_des_close_live_voice));
					}
				}
			});
		});

	}

	protected void updateVideoLayoutParams() {
		if(videoView != null && roomCallback!=null){
			ViewGroup.LayoutParams currentParams = videoView.getLayoutParams();
			if(currentParams instanceof RelativeLayout.LayoutParams){
				// The current fragment builds the video params from the current RelativeLayout
				// params. A null result leaves the layout unchanged.
				RelativeLayout.LayoutParams newParams= roomCallback.createLayoutParams((RelativeLayout.LayoutParams)currentParams);
				if(newParams != null){
					Logger.debug("hsw", "ijk set topmargin = " + newParams.topMargin);
					videoView.setLayoutParams(newParams);
				}
			}
		}
	}

	protected void bindVideoListeners() {
		// video ui listener
		VideoManager.getInstance().addStateListener(new IjkVideoView.VideoStateListener() {
			@Override
			public void onError() {
				// A playback error pauses the player, notifies the fragments, and queues a single
				// video retry.
				VideoManager.getInstance().pauseDelayed();
				roomCallback.onRoomPause();
				scheduleReconnect();
			}

			@Override
			public void onBufferingUpdate(int percent) {
				// Sources 14 and 17 get no buffering progress.
				if (roomSource != 17 && roomSource != 14) {
					if (loadingOverlay != null) {
						loadingOverlay.onPercentChanged(percent);
					}
					roomCallback.onTypeChanged(percent);
				}
			}

			@Override
			public void onOpen() {
				roomCallback.onBeforeLoad();
			}

			@Override
			public void onFirstFrame() {
				// The broadcaster's onOpen hides the loading overlay. The load time is recorded,
				// and the retry count and dialog are reset, because playback has recovered.
				roomCallback.onOpen();
				videoLoadTime = System.currentTimeMillis() - enterTime;
				reportConnectTime();
				reconnectCount = 0;
				if (reconnectDialog != null && reconnectDialog.isShowing())
					reconnectDialog.dismiss();
			}

			@Override
			public void onSnapshot(int width) {
				if (roomCallback != null) {
					roomCallback.onRoomMode(width);
				}
			}

		});

		// player state listener
		VideoManager.getInstance().setListener(new VideoManager.PlayerListener() {
			@Override
			public void onLoading() {
				roomCallback.onAfterLoad();
			}

			@Override
			public void onFinish() {
				if(!loadingShown){
					showLoading();
				}
			}

			@Override
			public void onHangup(long roomId) {
				// A hang-up passes the room id to onGiftRequest and queues a video retry.
				roomCallback.onGiftRequest(roomId);
				scheduleReconnect();
			}

			@Override
			public void onRoomInfo(long roomId, int source, int style) {
				roomCallback.onOtherRoom(roomId, source, style);
			}

			@Override
			public void onUrlReady() {
				roomCallback.onRoomResume();
			}

			@Override
			public void onGameSize(int roomSource, int streamType) {
				// The player can change the source and stream type. Both are copied into roomInfo
				// when it exists.
				BaseKKRoom.this.roomSource = roomSource;
				BaseKKRoom.this.screenType = streamType;
				if (roomInfo != null) {
					roomInfo.setRoomSource(roomSource);
					roomInfo.setStreamType(streamType);
				}
			}



			@Override
			public void onUrl(String url) {

				runOnUiThread(() -> {
					// The socket connects at once when the fragment views exist, or when a connect
					// was already deferred once. Otherwise the connect is stored in
					// pendingConnectAction and needConnect is cleared, so the next URL connects
					// directly.
					if (!needConnect || isFragmentsCreated()) {
						if (KKCommonApplication.getInstance().hasPendingId()) {
							sendSocketMessage(SocketMessageBuilder.buildEnterRoom(roomId, roomSource));
						} else {
							Logger.debug("hsw", "room time node socket start connect 3" +(System.currentTimeMillis()%100000));
							SocketManager.getInstanceAsync((manager) -> manager.connect(roomId, roomSource,url));
						}
						roomCallback.onClose();
					} else {
						Logger.debug("hsw", "room time node socket start connect wait UI 1" + (System.currentTimeMillis() % 100000));
						pendingConnectAction = () -> {
							if (KKCommonApplication.getInstance().hasPendingId()) {
								// When a pending id exists, the deferred action closes the current
								// connection and sends the enter-room message instead of opening a
								// new socket.
								SocketManager.getInstanceAsync((manager) -> manager.closeConnection());
								sendSocketMessage(SocketMessageBuilder.buildEnterRoom(roomId, roomSource));
							} else {
								Logger.debug("hsw", "room time node socket start connect 2" +(System.currentTimeMillis()%100000));
								SocketManager.getInstanceAsync((manager) -> manager.connect(roomId, roomSource,url));
							}
							roomCallback.onClose();
						};
						needConnect = false;
					}
				});
			}

		});
	}

	private void commitFragments() {
		Logger.debug("hsw", "transaction commit soon!");
		// commitAllowingStateLoss does not throw when a commit happens after state was saved; the
		// change may then be lost on a restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	public void showFragment(int flag) {
		beginFragmentTransaction();
		currentFragmentId = flag;
		RoomFragmentManager.getInstance().setCurrentType(currentFragmentId);
		KKCommonApplication.getInstance().setChannelType(currentFragmentId);
		RoomFragmentManager.getInstance().visit((type, fragment) -> {
			// Only bit 1 of the id picks the visible fragment. For example, id 3 masks to 2, so
			// the fragment of type 2 is shown and type 0 is hidden; id 1 masks to 0, so type 0 is
			// shown. The shown fragment is marked ready and the others are marked not ready.
			if ((currentFragmentId & 0x02) == type) {
				fragmentTransaction.show(fragment);

			} else {
				fragmentTransaction.hide(fragment);
			}
			fragment.setReady(type == (currentFragmentId & 0x02));
		});
		commitFragments();
	}

	private FragmentTransaction beginFragmentTransaction() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		return fragmentTransaction;
	}

	@Override
	public void switchToMainFragment() {
		// Records orientation 0 before switching to the fragment stored under type 0.
		CommonSetting.getInstance().setLastOrientation(0);
		RoomFragmentManager.getInstance().getFragment(0);
		applyRoomSource(RoomFragmentManager.getInstance().getFragment(0).getType());
	}

	private void applyRoomSource(int type) {

		// Shows the fragment first, so the layout and overlay steps read the new
		// currentFragmentId.
		showFragment(type);
		refreshVideoLayout();
		updateLoadingVisibility();
	}

	public void refreshVideoLayout() {
		refreshRoomBackground();
		updateVideoLayoutParams();
		boolean fromRoomType = RoomTypeMap.isSecondFlagSet(currentFragmentId);
		// The vertical game size is used only when both the landscape-game flag and game mode are
		// set. Otherwise ScreenLayout picks a size from the current id's second flag.
		if(isLandscapeGame && isGameMode){
			VideoManager.getInstance().setSurfaceSize(ScreenLayout.TYPE_VERT_GAME);
		} else {
			final ScreenLayout selectType = ScreenLayout.selectType(fromRoomType, 0);
			VideoManager.getInstance().setSurfaceSize(selectType);
		}
	}
	public void refreshVideoPosition() {
        showBackground(RoomBackground.getBackgroundResId(roomSource));
        // Sources 14 and 17 get only the background, with no video repositioning.
        if (roomSource != 17 && roomSource != 14) {
            updateVideoLayoutParams();
            boolean fromRoomType = RoomTypeMap.isSecondFlagSet(currentFragmentId);
            final ScreenLayout selectType = ScreenLayout.pickType(fromRoomType, roomSource, screenType, 0);
            VideoManager.getInstance().restoreSurface(selectType);
        }
    }

	public void updateLoadingVisibility() {
		boolean fromRoomType = RoomTypeMap.isSecondFlagSet(currentFragmentId);
		if (loadingOverlay != null)
			loadingOverlay.adjustLayout(fromRoomType);
	}

	public void refreshRoomBackground() {
		// Reads the background of RoomFragmentManager's current fragment, so a current fragment
		// has to exist.
		BaseRoomFragment currentFragment = RoomFragmentManager.getInstance().getCurrentFragment();
		showBackground(currentFragment.getBackgroundRes());
	}

	public void refreshRoomBackgroundOnce() {
		BaseRoomFragment currentFragment = RoomFragmentManager.getInstance().getCurrentFragment();
		showBackground(currentFragment.getBackgroundRes());
	}

	@Override
	public void switchToSecondFragment() {
		CommonSetting.getInstance().setLastOrientation(2);
		RoomFragmentManager.getInstance().getFragment(2);
		applyRoomSource(RoomFragmentManager.getInstance().getFragment(2).getType());
	}

	@Override
	public void onGameHeightChanged(int gameHeight) {
		BaseRoomFragment currentFragment = RoomFragmentManager.getInstance().getCurrentFragment();
		showBackground(currentFragment.getBackgroundRes());
		updateVideoLayoutParams();
		// The new height is stored before the vertical game surface size is applied, so the size
		// is computed with it.
		VideoManager.getInstance().setGameHeight(gameHeight);
		VideoManager.getInstance().setSurfaceSize(ScreenLayout.TYPE_VERT_GAME);
	}

	@Override
	public void onLayoutChanged() {
		refreshVideoLayout();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showBackground(int backgroundRes) {
		// A resource of 0 means no image: the PK view is shown, and the background image is hidden
		// and cleared. Any other resource is loaded through RoomBackground for the current source.
		if (backgroundRes == 0) {
			if (pkView != null) pkView.setVisibility(View.VISIBLE);
			if (bgImageView != null) {
				bgImageView.setVisibility(View.GONE);
				bgImageView.setBackgroundResource(0);
			}
		} else {
			if (pkView != null) pkView.setVisibility(View.GONE);
			if (bgImageView != null) {
				bgImageView.setVisibility(View.VISIBLE);
				RoomBackground.loadBackground(bgImageView, roomSource, backgroundRes);
			}
		}
	}

	@Override
	public int getRoomSource() {
		return roomSource;
	}

	public void setRoomSource(int roomSource) {
		this.roomSource = roomSource;
	}

	@Override
	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	@Override
	public long getRoomUserId() {
		return userId;
	}

	/**
	 * One layout watcher per fragment, so that detachFragment can remove exactly the listener that
	 * attachFragment added.
	 */
	private final java.util.Map<BaseRoomFragment, ViewTreeObserver.OnGlobalLayoutListener> keyboardWatchers = new java.util.HashMap<>();

	/**
	 * Watches the fragment's root view for the soft keyboard and tells a fragment that is a
	 * KeyboardListener when it opens (with its height) or closes.
	 */
	public void attachFragment(View rootView, BaseRoomFragment fragment) {
		if (rootView == null || !(fragment instanceof BaseActivity.KeyboardListener) || keyboardWatchers.containsKey(fragment)) {
			return;
		}
		BaseActivity.KeyboardListener listener = (BaseActivity.KeyboardListener) fragment;
		ViewTreeObserver.OnGlobalLayoutListener watcher = new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean keyboardShown;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				rootView.getWindowVisibleDisplayFrame(visible);
				int screenHeight = rootView.getRootView().getHeight();
				// Keyboard height is the root height minus the bottom of the visible frame. For
				// example, a 1920 px root with its visible bottom at 1200 gives 720 > 480, so
				// onKeyboardShown(720) fires; a bottom at 1850 gives 70, which fires
				// onKeyboardHide only if the keyboard had been shown. onKeyboardShown repeats on
				// each layout while the keyboard stays open.
				int keyboardHeight = screenHeight - visible.bottom;
				// Less than a quarter of the screen is taken for bars, not for the keyboard.
				if (keyboardHeight > screenHeight / 4) {
					keyboardShown = true;
					listener.onKeyboardShown(keyboardHeight);
				} else if (keyboardShown) {
					keyboardShown = false;
					listener.onKeyboardHide();
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
		keyboardWatchers.put(fragment, watcher);
	}

	public void detachFragment(BaseRoomFragment fragment) {
		// The map entry is removed even when the fragment has no view left to unhook.
		ViewTreeObserver.OnGlobalLayoutListener watcher = keyboardWatchers.remove(fragment);
		View rootView = fragment.getView();
		if (watcher != null && rootView != null) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info("hsw", "fatherClass onNewIntent()");

		if (requestTag == null) {
			requestTag = RequestDispatcher.getInstance().registerForKey(this, "BaseKKRoom");
		}

		// Resets the network baseline and the change flags, so that after readIntentExtras the
		// flags describe only this intent.
		networkState = CommonUtil.getNetworkType(BaseKKRoom.this);
		reconnectCount = 0;
		reconnecting = false;
		roomSourceChanged = false;
		roomIdChanged = false;
		screenTypeChanged = false;
		// An intent without extras leaves the room unchanged.
		if (intent.getExtras() != null) {
			super.onNewIntent(intent);
			setIntent(intent);
			readIntentExtras(intent.getExtras());
			// needConnect stays as it is while the video is hung up.
			if(!VideoManager.getInstance().isHungUp()){
				needConnect = true;
			}
			// 处理房间切换
			if (roomIdChanged || roomSourceChanged || screenTypeChanged) {
				socketConnected = false;
				// The old room's surface is hidden only when the room id changed. A source or
				// screen-type change keeps it.
				if (roomIdChanged) {
					VideoManager.getInstance().hideSurface();
				}
				videoLoadTime = 0;
				socketConnectTime = 0;
				enterTime = System.currentTimeMillis();
				// A source change drops the pending id and the socket before the fragments are
				// swapped.
				if (roomSourceChanged) {
					KKCommonApplication.getInstance().clearPendingId();
					SocketManager.getInstanceAsync(manager -> SocketManager.disconnect());
				}
				// showRoomFragments runs only when a fragment was replaced. Otherwise the current
				// fragments are just re-shown.
				boolean hasRoom2Changed = switchRoomSource(roomSourceChanged);
				if (hasRoom2Changed)
					showRoomFragments();
				else
					showFragment(currentFragmentId);
				refreshVideoPosition();
				roomCallback.onIntent(intent, hasRoom2Changed);
				// A change of screen type alone keeps the playback and the socket. A room id or
				// source change restarts both.
				if (roomIdChanged || roomSourceChanged) {

					VideoManager.getInstance().startPlay(getRoomId(),getRoomSource());

					bindVideoListeners();

					KKCommonApplication.getInstance().clearPendingId();
					SocketManager.getInstanceAsync(manager -> SocketManager.disconnect());

					onFragmentInited();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		roomCallback.onActivityResult(requestCode, resultCode, data);
	}

	protected void readIntentExtras(Bundle bundle) {
		// Without a bundle, the room id is -1 and the source and stream type are 0. With a bundle,
		// missing source or screen type values keep the current ones, and a missing userId falls
		// back to the room id.
		long newRoomId = -1;
		int newRoomSource = 0;
		int newStreamType = 0;
		if (bundle != null) {
			newRoomId = bundle.getLong("roomId", -1);
			userId = bundle.getLong("userId", newRoomId);
			fromGuide = bundle.getBoolean("fromGuide", false);
			newRoomSource = bundle.getInt("roomSource", roomSource);
			newStreamType = bundle.getInt("screenType", screenType);
			int messageId = bundle.getInt("from", -1);
			setEnterFrom(bundle.getString("enterFrom", ""), messageId);
			Logger.debug("TAG","room intent enterfrom="+enterFrom);
			setFromType(bundle.getInt("fromType", 0));
			Logger.debug("hsw", "room intent roomId=" + newRoomId + ",roomSource=" + newRoomSource + ",streamType=" + newStreamType);
			// 为第三方调用等使用
			if (bundle.getBoolean("com.galmeto.meshow.room.isThirdParty", false)) {
			}
		}

		pendingRoomSource = null;
		pendingScreenType = null;
		// The callback's values take effect only if it runs before the two lines below. Otherwise
		// the extras' source and stream type are used.
		AppInitializer.getInstance().queryRoomType(newRoomId, newStreamType, (queriedRoomSource, streamType) -> {
			pendingRoomSource = queriedRoomSource;
			pendingScreenType = streamType;
		});
		if (pendingRoomSource != null) newRoomSource = pendingRoomSource;
		if (pendingScreenType != null) newStreamType = pendingScreenType;

		// An id of -1 always counts as a change, even when the stored id is also -1.
		if (newRoomId == -1 || newRoomId != roomId) {
			roomIdChanged = true;
			setRoomId(newRoomId);
		}

		// A new source with the same type code is stored without setting roomSourceChanged, so
		// onNewIntent keeps the socket and fragments.
		if (!RoomTypeMap.isSameTypeCode(roomSource, newRoomSource)) {
			roomSourceChanged = true;
		}
		setRoomSource(newRoomSource);

		if (newStreamType != screenType) {
			screenTypeChanged = true;
			screenType = newStreamType;
		}
	}

	public boolean isFromGuide() { return fromGuide; }

	@Override
	@CallSuper
	protected void onDestroy() {
		Logger.info("hsw", "=====>roomlife onDestroy(),this = " + this);
		// Cancels the pending loading, fragment-creation and onOtherRoom callbacks before any
		// resources are released.
		if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
		if (loadingOverlay != null) loadingOverlay.release();
		RoomInfoPool.release();
		ListenerDispatcher.destroy();
		TaskQueue.getInstance().cancelFirstIn("BaseKKRoom");
		if (requestTag != null) {
			RequestDispatcher.getInstance().unregister(requestTag);
			requestTag = null;
		}

		RoomFragmentManager.getInstance().release();
		// Without a pending id, the video and socket are fully reset and cacheTimeout returns to
		// 0. With one, the socket is released only through releaseIfPulled and the video manager
		// is destroyed.
		if(!KKCommonApplication.getInstance().hasPendingId()) {
			VideoManager.getInstance().reset();
			SocketManager.getInstanceAsync(manager -> SocketManager.release());
			AppEnvironment.cacheTimeout = 0;
		}else {
			SocketManager.getInstanceAsync((manager)->manager.releaseIfPulled());
			VideoManager.getInstance().destroy();
		}
		super.onDestroy();
		networkReceiver = null;
		GiftPlayCenter.endSound();
		KKCommonApplication.getInstance().setLaunched(false);
		// Clears the entry source that setEnterFrom stored.
		EnterFromManager.getInstance().setEnterFrom("");
	}

	@Override
	public void onBackPressed() {
		RemarkReporter.insert2RoomRemark(this, "300", "97",
				AppEnvironment.cacheTimeout, null, null);
		Logger.info("hsw", "=====> onBackPressed()");
		try {
			// The current fragment can consume the back press with handleBack(true). If it does
			// not, the room exits, and handleBack(false) is then offered. Any exception falls back
			// to a plain finish.
			if (roomCallback == null || !roomCallback.handleBack(true)) {
				exitRoom();
				if (roomCallback != null && roomCallback.handleBack(false)) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void exitRoom() {
		Logger.info("hsw","=====> goFinish");
		finishing = true;
		TaskQueue.getInstance().cancelFirstIn("BaseKKRoom");
		// Notifies every fragment through onRoomEnter and clears the pending id before finishing.
		roomCallback.onRoomEnter();
		sendRoomOpenedEvent();
		finish();
	}

	protected void sendRoomOpenedEvent() {
		KKCommonApplication.getInstance().clearPendingId();
		// Clears the pending id, then sends dispatcher request -65464 with the argument 0.
		RequestDispatcher.getInstance().sendRequest(-65464, new Integer[]{0});
	}

	@Override
	public void finish() {
		// Marked before super.finish. onResume and onDestroy set it back to false.
		KKCommonApplication.getInstance().setLaunched(true);
		super.finish();
	}

	public void setFullscreen() {

		// Below SDK 16 nothing happens. enterLandscape uses FLAG_FULLSCREEN there instead.
		if (CommonUtil.getSdkVersion() >= 16) {
			statusBarShown = true;
			CommonUtil.enableImmersive(this);
		}
	}

	public void restoreFullscreen() {
		if (CommonUtil.getSdkVersion() >= 16) {
			CommonUtil.setLayoutFullscreen(this);
			// On SDK 19 and above, translucent status and navigation flags are also cleared.
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
	}

	@Override
	public void enterLandscape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			setFullscreen();
		}
	}

	@Override
	public void enterPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		restoreFullscreen();
	}

	@Override
	public void requestReconnect() {
		// A connected socket only has its auto-reconnect turned off. Otherwise requestSocket
		// fetches an address and connects.
		if(SocketManager.getInstance().isConnected()){
			SocketManager.getInstanceAsync((manager) -> manager.setAutoReconnect(false));
		} else {
			requestSocket();
		}
	}

	public void sendSocketMessage(String msg) {
		// A null or empty message is not sent.
		if (!TextUtils.isEmpty(msg)) {
			SocketManager.getInstanceAsync((manager) -> manager.send(msg));
		}
	}

	public void pauseVideo() {
		VideoManager.getInstance().pauseDelayed();
	}

	@Override
	public void onResult(ResponseParser result) {
		if(result == null)return;
		// Only ParseResultHolder results are handled, selected by their state value. Any other
		// state is ignored.
		if(!(result instanceof ParseResultHolder)) return;
		ParseResultHolder holder = (ParseResultHolder)result;
		int state = holder.getState();
		switch (state){
			case -65534: {
				int mode = holder.getStatus();
				// Mode 0 blocks the stream URL, ends loading, refreshes the player and reports
				// with videoLoadTime -1. Any other mode starts playback, using the current source
				// when the extra is 0, and expects both the roomSource and screenType extras to be
				// present.
				VideoManager.getInstance().setUrlBlocked(mode == 0);
				Logger.info("hsw", "====ROOM_MODE " + mode);
				int roomSource = (Integer) holder.getExtra("roomSource");
				int streamType = (Integer) holder.getExtra("screenType");
				roomCallback.onRoomChanged(mode, holder.getFlag(), holder.getTime(), roomSource);
				if (mode != 0) {
					VideoManager.getInstance().startPlay(roomId, roomSource == 0 ? this.roomSource : roomSource);
					// A source with a different type code redirects the room through onOtherRoom
					// after 1000 ms.
					if (roomSource != 0 && !RoomTypeMap.isSameTypeCode(roomSource, this.roomSource)) {
						mainHandler.postDelayed(() -> roomCallback.onOtherRoom(roomId, roomSource, streamType), 1000);
					}
				}else {
					hideLoading();
					VideoManager.getInstance().refreshPlayer();
					videoLoadTime = -1;
					reportConnectTime();
				}
				break;
			}
			case -65533: {
				Logger.info("roomlife", "BaseKKRoom onRoomInfoInted() 1");
				GiftListInfo receivedInfo = (GiftListInfo) holder.getExtra();
				// the owner's info comes over this room's socket; it names no room itself
				receivedInfo.setRoomId(roomId);
				receivedInfo.setRoomSource(roomSource);
				receivedInfo.setStreamType(screenType);
				// Source 8 with stream type 107 is rewritten to 6856 in the info, in
				// ScreenLayout.ratioCode and in this room, and the layout is refreshed on the UI
				// thread.
				if (receivedInfo.getRoomSource() == 8
						&& receivedInfo.getStreamType() == 107) {
					receivedInfo.setRoomSource(6856);
					ScreenLayout.ratioCode = 6856;
					this.roomSource = 6856;
					runOnUiThread(() -> refreshVideoLayout());
				}
				setRoomInfo(receivedInfo);
				// A queried source puts screenType back into the stream type, and a queried screen
				// type then overrides it, before the room is added to the history.
				if (pendingRoomSource != null) {
					receivedInfo.setStreamType(screenType);
				}
				if (pendingScreenType != null) {
					receivedInfo.setStreamType(pendingScreenType.intValue());
				}
				CommonSetting.getInstance().addRoomHistory(receivedInfo.getRoomId(), receivedInfo.getRoomSource(), receivedInfo.getStreamType());
				Logger.info("roomlife", "BaseKKRoom onRoomInfoInted() 2 mRoomSource = " + roomSource + " *** roomInfo.getRoomSource() = " + receivedInfo.getRoomSource());
				roomCallback.onRoomInfoInited();
				break;
			}
			case -65516:
				roomCallback.onRoomClose();
				break;
			case -65501:
				roomCallback.onRoomLeave();
				break;
			case -65498: {
				exitRoom();
				finish();
				break;
			}
			case -65486:
				Logger.info("TEST","BaseKkRoom ****  onResponse KKType.AppMessageType.TYPE_ROOM_PROG_ON_NEWACT_CHANGE");
				UserBean userBean = (UserBean) holder.getExtra();
				if (userBean != null) {
					// Takes getBalance() as the new user id. Only positive values are accepted,
					// and VideoManager is then told that the user changed.
					long userId = userBean.getBalance();
					if (userId > 0) {
						this.userId = userId;
						VideoManager.getInstance().onActorChanged(this.userId, roomId, roomSource);
					}
				}
				break;
			case -65438:
				// Read back by refreshVideoLayout to choose the vertical game surface.
				isLandscapeGame = holder.getFlag();
				break;
			default:
				break;
		}
	}

	/**
	 * Set from state -65533. onGameSize also keeps its source and stream type up to date.
	 */
	private GiftListInfo roomInfo;
	@Override
	public GiftListInfo getRoomInfo() {
		return roomInfo;
	}
	public void setRoomInfo(GiftListInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	public RoomFragmentCallbacks getRoomCallback() {
		return roomCallback;
	}

	protected void setFromType(int _fromType) {
		fromType = _fromType;
	}

	public String getEnterFrom() {
		return enterFrom;
	}

	/**
	 * 设置进房来源及来源标识
	 */
	public void setEnterFrom(String enterFrom, int messageId) {
		// Also pushed to EnterFromManager, which onDestroy resets to an empty string.
		this.enterFrom = enterFrom;
		EnterFromManager.getInstance().setEnterFrom(this.enterFrom);
		EnterFromManager.getInstance().setFrom(messageId);
	}

	public void runPendingConnect() {

		// Runs the connect deferred in onUrl once every fragment view exists, and then drops it,
		// so it runs at most once.
		if (isFragmentsCreated() &&
				pendingConnectAction != null) {
			pendingConnectAction.run();
			pendingConnectAction = null;
		}
	}

	protected boolean isFragmentsCreated() {
		// Combines isViewCreated over all fragments with AND. With no fragments, roomCreated keeps
		// its previous value, which starts out false.
		RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
			boolean first = true;

			@Override
			public void visit(int type, BaseRoomFragment fragment) {
				if (first) {
					roomCreated = fragment.isViewCreated();
					first = false;
				} else {
					roomCreated &= fragment.isViewCreated();
				}
			}
		});
		if (roomCreated){
			Logger.debug("hsw","room time node fragment created " +(System.currentTimeMillis()%100000));
		}
		return roomCreated;
	}

	public static class ErrorSocketListener extends DelegatingSocketListener {
		public ErrorSocketListener(MessageListener listener) {
			super(listener);
		}

		@Override
		public void onError(Exception error) {
			// On a socket error, the video is paused and its source is cleared.
			VideoManager.getInstance().pauseDelayed();
			VideoManager.getInstance().setVideoSource((String)null);
		}

	}
}
