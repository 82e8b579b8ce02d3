package com.galmeto.kkcommon;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.struct.UserBean;

/**
 * The base of the room screens; T is the callback type its room fragments use. It shows the
 * video and the room fragments; room fragments, the fragment factory and the application see the
 * room through this type.
 */
public abstract class CommonRoom<T> extends BaseFragmentActivity {

	public abstract T getRoomCallback();

	public abstract long getRoomId();

	/**
	 * The user id of the room's owner.
	 */
	public abstract long getRoomUserId();

	public abstract int getRoomSource();

	/** The screen type of the room shown. */
	public abstract int getScreenType();

	/** The id of the view that plays the room's video. */
	public abstract int getVideoViewId();

	public abstract UserBean getRoomInfo();

	public abstract void switchToMainFragment();

	public abstract void switchToSecondFragment();

	public abstract void onGameHeightChanged(int gameHeight);

	public abstract void onLayoutChanged();

	public abstract void enterLandscape();

	public abstract void enterPortrait();

	public abstract void requestReconnect();

	public abstract void exitRoom();

	/**
	 * The room's live state from its info, 0 while no info has arrived.
	 */
	public int getRoomState() {
		UserBean roomInfo = getRoomInfo();
		return roomInfo != null ? roomInfo.getRoomStatus() : 0;
	}

	/**
	 * The owner's star level from the room info, 0 while no info has arrived.
	 */
	public int getRoomLevel() {
		UserBean roomInfo = getRoomInfo();
		return roomInfo != null ? roomInfo.getStarLevel() : 0;
	}

	/**
	 * The room as a list node, as the room lists hold it.
	 */
	public RoomNode getRoomNode() {
		RoomNode node = new RoomNode();
		node.roomId = getRoomId();
		node.userId = getRoomUserId();
		node.roomSource = getRoomSource();
		UserBean roomInfo = getRoomInfo();
		if (roomInfo != null) {
			node.roomName = roomInfo.getNickname();
			node.avatar = roomInfo.getAvatar();
			node.starLevel = roomInfo.getStarLevel();
		}
		return node;
	}
}
