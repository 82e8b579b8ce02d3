package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomActionReq;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A base class for room fragments.
 */
public abstract class BaseRoomFragment<T extends RoomCallback, K extends CommonRoom> extends Fragment implements RoomFragmentCallbacks {
	private static final String TAG = BaseRoomFragment.class.getSimpleName();
	/**
	 * ready gates requestRoomData, sendThanksMessage and sendRequest.
	 */
	protected boolean ready;
	public RoomPopup roomListener;
	public T room;

	public T getRoom(){
		return room;
	}

	/**
	 * Actions queued until notifyViewCreated. Each runs once, in insertion order, and is then
	 * removed.
	 */
	List<PendingAction> pendingCallbacks = new ArrayList<>();
	protected boolean viewCreated = false;

	public BaseRoomFragment() {
		// createRoom is abstract and runs from this constructor, before subclass field
		// initialisers have run.
		this.room = createRoom();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset here, so callbacks added from now on queue until the next notifyViewCreated.
		viewCreated = false;
		onRoomReady();
	}

	protected void onRoomReady() {

	}

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract T createRoom();

	/**
	 * The room screen this fragment is shown in; the fragment factory's fragments return the room
	 * that created them.
	 */
	public CommonRoom getCommonRoom() {
		return (CommonRoom) getActivity();
	}

	@SuppressWarnings("unchecked")
	public K getRoomInfo() {
		return (K) getCommonRoom();
	}

	public int getTypeCode(int type) {
		// Ignores its argument and keeps the low two bits of getType(); for example, type 6 gives
		// 2.
		return getType()&3;
	}


	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public int getRoomState() {
		// Falls back to 0 without room info. The getters below have no fallback and need
		// getRoomInfo() to be non-null.
		return getRoomInfo() != null ? getRoomInfo().getRoomState() : 0;
	}

	public int getRoomLevel() {
		return getRoomInfo().getRoomLevel();
	}
	public long getRoomUserId() {
		return getRoomInfo().getRoomUserId();
	}
	public RoomNode getRoomStruct() {
		return getRoomInfo().getRoomNode();
	}
	public String getResString(int resId){
		return ResourceUtil.getStringRes(resId);
	}

	protected int getTopOffset() {
		return 0;
	}

	public void onKeyboardHidden(int typeValue, int visibleH){
		if(getSurfaceView()!=null){
			Logger.info("hsw", "onkeyboardhide +surfaceView height"+ getSurfaceView().getHeight()+",visibleH="+visibleH);
		}
	}

	@Override
	public void onRoomEnter() {
	}

	@Override
	public void onRoomLeave() {
	}

	@Override
	public void onRoomInfoInited() {
		if (ready) {
			Logger.info(TAG, TAG + "on room info inted get gift data");
			requestRoomData();
		}
	}

	@Override
	public void onRoomChanged(int oldState, boolean typeNeedChange, long newRoomId, int newState) {

		// Posted so the switch runs on the looper that created this fragment's Handler, after the
		// current call returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// oldState is the live mode (0: not live, as BaseKKRoom reads it), which idles the
				// room. Any other value activates it and refetches data only when ready and the
				// state really changed.
				if (oldState == 0) {
					onRoomIdle();
				} else {
					onRoomActive();
					if (ready && getRoomState() != newState) {
						requestRoomData();
					}
				}
			}
		});

	}

	public void requestRoomData() {
		// Four socket messages are sent through the room in this fixed order.
		getRoom().onText(SocketMessageBuilder.buildSoftVersion());
		getRoom().onText(SocketMessageBuilder.buildIconRequest());
		getRoom().onText(SocketMessageBuilder.buildHeartbeat());
		getRoom().onText(SocketMessageBuilder.buildTagOnlyRequest());
	}

	@Override
	public void onRoomShow() {

	}

	@Override
	public void onRoomMode(int mode) {
	}

	/**
	 * Used to remove heavy view, change parent, etc. when room is not visible
	 */
	protected abstract void onRoomIdle();

	/**
	 * Used to add view, change parent, etc. when room is visible to user
	 */
	protected abstract void onRoomActive();

	protected void onRoomExit() {

	}

	protected void sendThanksMessage(long gifRoom, PopupData data){
		if(isReady()){
			// Sends only when gifRoom is 0 and the popup's user is not the current user.
			if(gifRoom==0)
			if(data!=null && data.userId != CommonSetting.getInstance().getSelfId()){
				// Without configured thanks text, falls back to an @-mention of the user plus the
				// localized thanks string.
				String content = ConfigManager.getInstance().getAppConfig().getThanksText();
				String msg = SocketMessageBuilder.buildChatMessage(
						0,
						-1L,
						TextUtils.isEmpty(content)?"[@_" + data.userId + "] " + ResourceUtil.getFormattedString(R.string.kk_thanks_boss): content,
						0, 0
				);
				getRoom().onText(msg);
			}
		}
	}

	@Override
	public void onCommand(int event, String response) {
	}

	public abstract MessageListener getSocketHandler();

	@Override
	public RelativeLayout.LayoutParams createLayoutParams(RelativeLayout.LayoutParams lp) {
		// The lp argument is unused. A new full-size parameter set aligned to the parent top is
		// returned.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (BasicLibUtils.RoomTypeMap.isSecondFlagSet(getType())) {
			layoutParams.topMargin = getTopOffset();
		} else if (getRoomLevel() != 2) {
			layoutParams.topMargin = getTopOffset();
			// states 2 and 9 keep a 16:9 video area, states 1, 14 and 17 a 4:3 one
			if (getRoomState() == 2 || getRoomState() == 9) {
				// Example: screenMaxSide 1920, statusBarHeight 60, screenMinSide 1080 and top
				// offset 0 give 1920 - 60 - 607.5 = 1252.5, cast to 1252.
				layoutParams.bottomMargin = (int) (AppEnvironment.screenMaxSide -  AppEnvironment.statusBarHeight - AppEnvironment.screenMinSide*9.0f/16f - getTopOffset());
			} else if (getRoomState() == 1 || getRoomState() == 14 || getRoomState() == 17) {
				// Example: the same 1920/60/1080 screen with top offset 0 gives 1920 - 60 - 810 =
				// 1050.
				layoutParams.bottomMargin = (int) (AppEnvironment.screenMaxSide- AppEnvironment.statusBarHeight- AppEnvironment.screenMinSide *3.0f/ 4.0f- getTopOffset());
			}
		}
		return layoutParams;
	}

	public int getBackgroundRes() {
		return RoomBackground.getBackgroundResId(getRoomState());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code goes to the Tencent SDK with its own listener, share for the first and
		// publish for the second.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
		}
		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqPublishListener);
		}
	}

	public abstract int getType();

	public void onVisibleChanged(boolean isVisible) {

	}

	public void onHeightChanged(boolean isHybrid) {

	}

	public void sendRequest(long toId) {
		// Does nothing until ready, and the result callback ignores the response.
		if (isReady()) {
			TaskQueue.getInstance().add(new RoomActionReq(
					getContext(), getRoomUserId(),
					toId, new ResultCallback<SimpleParser>() {
				@Override
				public void onResult(SimpleParser result) throws Exception {

				}
			}));
		}
	}

	public void notifyViewCreated() {
		Logger.debug("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
		viewCreated = true;
		getRoom().onRefresh();
		// Iterator removal stops an action from running twice. An action that throws leaves itself
		// and the later ones queued.
		Iterator<PendingAction> iterator = pendingCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().run();
			iterator.remove();
		}
	}

	public void addViewCreatedCallback(PendingAction action) {
		if (viewCreated) {
			action.run();
			return;
		}
		pendingCallbacks.add(action);
	}

	@Override
	public void onRoomPause() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onRoomResume() {
	}

	public boolean isViewCreated() {
		return viewCreated;
	}

	public boolean isReady() {
		return ready;
	}

	public View getSurfaceView(){
		try{
			// Any exception, including missing room info, yields null.
			return getRoomInfo().findViewById(getRoomInfo().getVideoViewId());
		}catch(Exception e){
			return null;
		}

	}

	@Override
	public void onOtherRoom(long roomId, int oldType, int newType) {
		Logger.debug("hsw", "isOtherRoom " + roomId +",rs="+ oldType+",st="+newType);

	}

	public long getRoomId() {
		return getRoomInfo().getRoomId();
	}

	public int getScreenType() {
		return getScreenType(getRoomInfo().getScreenType());
	}

	/**
	 * The screen type this fragment shows for the room's screen type; the room's own by default.
	 */
	public int getScreenType(int screenType) {
		return screenType;
	}

	/**
	 * The mode from the room info, 0 while no info has arrived.
	 */
	public int getRoomMode() {
		UserBean roomInfo = getRoomInfo().getRoomInfo();
		return roomInfo != null ? roomInfo.getRoomMode() : 0;
	}

	/**
	 * Whether this fragment is the one the room shows now.
	 */
	public boolean isCurrentRoom() {
		return RoomFragmentManager.getInstance().getCurrentFragment() == this;
	}

	/*
	 * Hooks a room fragment overrides; the base has nothing to do for them.
	 */

	protected void afterViewCreated() {
	}

	protected int getExtraFlag() {
		return 0;
	}

	protected void initSceneMgr() {
	}

	public void onHistoryIdChanged(long historyId) {
	}

	public void onMinimize() {
	}

	public void onRestore() {
	}

	public void onRoomRefresh() {
	}

	public void onRoomChanged(long roomId) {
	}

	public void onLoginChanged() {
	}

	public void onVisibilityChanged(int visibility) {
	}

	public void showLoginPop() {
	}

	public void onLogout() {
	}

	public void onRoomEnd() {
	}

	/**
	 * The room closed; a fragment handles it in onRoomEnd.
	 */
	@Override
	public void onRoomClose() {
		onRoomEnd();
	}

	/**
	 * The room's video is being opened; fragments that show it override this.
	 */
	@Override
	public void onBeforeLoad() {
	}

	/**
	 * The room's stream address is being requested.
	 */
	@Override
	public void onAfterLoad() {
	}

	/**
	 * The video showed its first frame.
	 */
	@Override
	public void onOpen() {
	}

	/**
	 * The socket request failed or the room hung up; the value is the code or room id it carried.
	 */
	@Override
	public void onGiftRequest(long forRoomId) {
	}

	/**
	 * The video buffering progress in percent.
	 */
	@Override
	public void onTypeChanged(int type) {
	}

	@Override
	public void onEnter() {
	}

	/**
	 * The room's socket connection is closed.
	 */
	@Override
	public void onClose() {
	}

	public void onReload() {
	}

	public void onLeave() {
	}

	@Override
	public void onExit() {
	}

}
