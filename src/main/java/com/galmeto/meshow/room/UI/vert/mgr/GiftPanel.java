/*
 * Gift panel for a vertical room that keeps the current room id, taken from UserBean.getBalance().
 * setRoomInfo and onReset both clear non-kept gifts and refill gift info from the GiftSelection
 * singleton's giftExtra when it exists and is not sold out. Both also add a RoomMember for the
 * room to the singleton's extras list when it is absent. The popup built by
 * removeGiftsForOtherRoom is a TimedGiftPopLayout given that room id through setDuration, and
 * setRoomInfo passes a new id to an existing giftPanel.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.meshow.room.poplayout.TimedGiftPopLayout;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPopup;

public class GiftPanel extends GiftPanelController  implements RoomListeners.NewActorCallback {

	/**
	 * Supplies the actor used by updateGiftSelection; while it or its actor is null, that method
	 * does nothing.
	 */
	RoomCallbacks.ActorProvider panelListener;
	
	public void setPanelListener(RoomCallbacks.ActorProvider panelListener) {
		this.panelListener = panelListener;
	}
	
	public GiftPanel(Context context, View convertView, RoomCallbacks.PanelCallback roomLinkCallback, RoomPopup popManager, Dialog progressDialog, long userId, int bean, RoomCallback roomCallback) {
		super(context, convertView, roomLinkCallback, popManager, progressDialog, userId, bean, roomCallback);
	}
	
	/**
	 * Set only by setRoomInfo from a non-null UserBean, so it stays 0 until then.
	 */
	private long currentRoomId;
	
	@Override
	protected VertRoomGiftPopup removeGiftsForOtherRoom() {
		TimedGiftPopLayout giftPanel = new TimedGiftPopLayout(hostContext, popManager.getPopupView());
		giftPanel.setDuration(currentRoomId);
		return giftPanel;
	}
	
	@Override
	public void onPanelHidden() {
		super.onPanelHidden();
	}
	
	@Override
	public void setRoomInfo(UserBean userBean) {
		clearNonKeepGifts();

		if (userBean != null) {
			if(GiftSelection.getInstance().giftExtra != null && !GiftSelection.getInstance().giftExtra.soldOut) {
				fillGiftInfo(GiftSelection.getInstance().giftExtra, userBean);
			}

			RoomMember user = new RoomMember(userBean.getBalance(), userBean.getAccount(), userBean.getProvince());
			// The contains() check keeps repeated calls for the same room from adding another
			// entry, as far as RoomMember's equality matches them.
			if(!GiftSelection.getInstance().extras.contains(user)) {//添加该房间
				GiftSelection.getInstance().extras.add(user);
			}
			// The cast needs giftPanel to be a TimedGiftPopLayout, the type
			// removeGiftsForOtherRoom returns.
			currentRoomId = userBean.getBalance();
			if(giftPanel != null){
				((TimedGiftPopLayout)giftPanel).setDuration(currentRoomId);
			}
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Runs after the superclass reset and uses the inherited currentUser rather than a passed
		// UserBean; with currentUser null, only the gift clearing happens.
		clearNonKeepGifts();

		if(currentUser != null && GiftSelection.getInstance().giftExtra != null && !GiftSelection.getInstance().giftExtra.soldOut){
			fillGiftInfo(GiftSelection.getInstance().giftExtra, currentUser);
		}

		if (currentUser != null) {
			RoomMember user = new RoomMember(currentUser.getBalance(), currentUser.getAccount(), currentUser.getProvince());
			if(!GiftSelection.getInstance().extras.contains(user)) {
				GiftSelection.getInstance().extras.add(user);
			}
		}
	}

	@Override
	protected void updateGiftSelection(UserBean currentUser) {
		// The passed currentUser is ignored; the actor from panelListener is sent to the
		// superclass instead.
		if (panelListener != null && panelListener.getActor() != null) {
			super.updateGiftSelection(panelListener.getActor());
		}
	}
}
