/*
 * Wraps the IM popup built by ViewPanel and keeps it bound to the current room's id, taken from
 * getBalance(), or cleared when there is no room. setRoomInfo stores the room, and onRoomChanged
 * and onShow apply the stored room again. The popup is therefore bound to the latest room before
 * it is shown. onReset drops the stored room and clears the popup.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.im.MeshowImPopup;

public class RoomImPanel extends ViewPanel implements RoomListeners.NewActorCallback, RoomListeners.RoomChatListener {

	public RoomImPanel(Context context, View convertView, RoomCallbacks.Listener listener) {
		super(context, convertView, listener);
		// createIm() runs before imPopup is copied into controller.
		createIm();
		controller = imPopup;
	}

	/**
	 * The IM popup ViewPanel builds, made here at once so that the room can be bound before the
	 * first show.
	 */
	private MeshowImPopup controller;

	private UserBean roomInfo;
	@Override
	public void setRoomInfo(UserBean userBean) {
		this.roomInfo = userBean;
		if(userBean == null) {
			controller.clearRoomInfo();
		} else {
			controller.bindRoom(userBean.getBalance());
		}
	}
	
	@Override
	public void onRoomInfo(GiftListInfo roomInfo) {
		super.onRoomInfo(roomInfo);
	}

	@Override
	public void onRoomChanged(long roomId) {
		// Rebinds from the stored roomInfo before the superclass handles the change; the roomId
		// argument is only passed on.
		if(this.roomInfo == null) {
			controller.clearRoomInfo();
		} else {
			controller.bindRoom(this.roomInfo.getBalance());
		}

		super.onRoomChanged(roomId);
	}

	@Override
	public void onShow() {
		AppLog.logDebug("hsw", "RoomIm show");
		if(roomInfo == null) {
			controller.clearRoomInfo();
		} else {
			controller.bindRoom(roomInfo.getBalance());
		}
		// Once the popup is bound, its view is built and shown, then the callback is told and the
		// page is reported with the codes "300" and "30017".
		controller.createView().showPopup();
		callback.onShow();
		RemarkReporter.insertNormalPage(context , "300","30017");
	}

	@Override
	public void onReset() {
		roomInfo = null;
		// onReset is the only method here that checks controller for null.
		if (controller != null)
			controller.clearRoomInfo();
	}

	@Override
	public void onEnter() {}

	@Override
	public void onIndexChanged(int index) {}

}
