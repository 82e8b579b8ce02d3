/*
 * Manages red-packet popups for a room. showPopup sends a packet with an empty code to a
 * RedPacketPopLayout and any other packet to a RedPacketVerifyPop, each created on first use. Both
 * popups get the wrapping PopupCallback built in the constructor, which does local work and then
 * forwards to rpListener. That local work includes opening the result popup, opening the detail
 * popup, and dismissing the result popup. onRoomInfo clears packets when the room id changes and
 * sets initialized, which showPopup requires. A DelayRedPacketControl helper exists only when
 * isTypeOne() holds and is told about room changes, visibility and shown packets.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.poplayout.LoginPop;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;
import com.galmeto.meshow.room.poplayout.RedPacketPopLayout;
import com.galmeto.meshow.room.poplayout.RedPacketResultPop;
import com.galmeto.meshow.room.poplayout.RedPacketVerifyPop;

public class RoomPopupController extends BaseManager implements RoomListeners.StateCallback, RoomListeners.RoomGiftListener {

	private RedPacketPopLayout adPopup;
	private RedPacketVerifyPop bzPopup;
	private Context context;

	public RoomPopupController(Context context, View convertView, RoomPopup popManager, final RoomCallbacks.PopupCallback rpListener) {
		this.context = context;
		this.callback = popManager;

		// This wrapper is what every popup receives as its listener; each method acts locally
		// first and then forwards when rpListener is not null.
		this.listener = new RoomCallbacks.PopupCallback() {
			@Override
			public boolean canShow() {
				// Returns false when no outer listener was given.
				return rpListener != null ? rpListener.canShow() : false;
			}

			@Override
			public void onHide() {
				if (rpListener != null) {
					rpListener.onHide();
				}
			}

			@Override
			public void onDismiss() {
				// Dismisses only when the host attached to the RoomPopup is a RedPacketResultPop
				// and is showing.
				if (callback != null && callback.getHost() instanceof RedPacketResultPop
						&& callback.isShowing()) {
					callback.dismissPopup();
				}
				if (rpListener != null) {
					rpListener.onDismiss();
				}
			}

			@Override
			public void onIndexSelect(int type) {
				if (type == 1) {
					// Type 1 drops the detail popup reference without dismissing it, so the next
					// showPanel builds a new one; the verify popup is refreshed.
					bpPopup = null;
					CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.refreshView());
				}

				if (rpListener != null) {
					rpListener.onIndexSelect(type);
				}
			}

			@Override
			public void onPopupShow(long id, PopupData data) {
				String code = data.code;
				// Only packets with an empty code open the result popup, shown centered.
				if (TextUtils.isEmpty(code)) {
					showQuickPanel(id, data);
				}

				if (rpListener != null) {
					rpListener.onPopupShow(id, data);
				}
			}

			@Override
			public void onDataLoad(PopupData data) {
				showPanel(convertView, data);
				if (rpListener != null) {
					rpListener.onDataLoad(data);
				}
			}
		};

		// The helper is created only when isTypeOne() is true, so every helper call below is
		// null-guarded.
		if (isTypeOne()) {
			helper = new DelayRedPacketControl(context, convertView);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hidePopups();
		if (adPopup != null) {
			adPopup.release();
		}
		adPopup = null;
		CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.release());
		resultPop = null;
		btPopup = null;
		if (bpPopup != null) {
			bpPopup.dismiss();
			bpPopup = null;
		}
		context = null;
		if (helper != null)
			helper.hideControl();
	}

	@Override
	public void onRoomInfo(GiftListInfo roomInfo) {
		// With currentId 0 and room 42, packets are cleared, popups hidden and currentId becomes
		// 42. The same room arriving again skips the clearing but still passes the id on below.
		if (roomInfo != null && currentId != roomInfo.getRoomId()) {
			// 消除非本房间的红包
			if (adPopup != null) {
				adPopup.clearPackets();
			}
			CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.clearPackets());
			// The hide is posted to the main thread, while currentId changes at once.
			runOnMainThread(() -> hidePopups());
			currentId = roomInfo.getRoomId();
		}
		// Set even when roomInfo is null, so any call here lets showPopup proceed.
		initialized = true;

		if (adPopup != null) {
			adPopup.setRoomId(currentId);
		}
		CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.setRedPacketId(currentId));

		if (helper != null) {
			helper.onRoomChanged(currentId);
		}
	}

	@Override
	public void setFullScreen(boolean fullScreen) {
		super.setFullScreen(fullScreen);
	}
	
	@Override
	public void onStateChanged(boolean isVisible, long roomId) {
	}

	public void setGiftVisible(boolean isVisible) {
		visibleFlag = isVisible;
		if (adPopup != null) {
			adPopup.applyVisible(isVisible);
		}
	}

	public void hidePopups() {
		if (adPopup != null) {
			adPopup.setPanelVisible(false);
		}
		CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.updateVisible(false));
		// When either popup is set, the wrapper's onDismiss runs; it closes the result popup only
		// if it is the attached, showing host.
		if (btPopup != null || resultPop != null) {
			if (listener != null) {
				listener.onDismiss();
			}
		}

		if (bpPopup != null) {
			bpPopup.dismiss();
		}
	}

	public void showPanel(View parent, PopupData data) {
		// An existing detail popup is reused, so the data is used only when it is first built.
		if (bpPopup == null) {
			bpPopup = new RedPacketDetailPopup(context, parent, data, listener);
		}
		bpPopup.show();
	}

	private void showQuickPanel(long id, PopupData data) {
		// Each call replaces resultPop; the dismiss listener nulls it again.
		resultPop = new RedPacketResultPop(context, id, data, currentId);
		resultPop.setListener(listener);
		callback.attachHost(resultPop);
		callback.setDismissListener(() -> {
			if (resultPop != null) {
				resultPop.onDismiss();
			}
			resultPop = null;
		});
		callback.showAtGravity(Gravity.CENTER);
         RemarkReporter.insertNormalPage(context , "300","209");
	}

	public void showPopup(long anchorId, PopupData data, boolean showAtOnce) {
		// Packets arriving before the first onRoomInfo are dropped.
		if (!initialized)
			return;

		String code = data.code;
		if (TextUtils.isEmpty(code)) {
			if (adPopup == null) {
				adPopup = new RedPacketPopLayout(context, callback, visibleFlag, anchorId, listener);
			}
			adPopup.setVisibleEnabled(showAtOnce);
			adPopup.addPacket(data);
		} else {
			if (bzPopup == null) {
				bzPopup = new RedPacketVerifyPop(context, callback, visibleFlag, anchorId, listener);
			}
			bzPopup.setAutoShow(showAtOnce);
			bzPopup.addPacket(data);
		}

		// After a packet is handed to a popup, the helper removes its entry by id.
		updateHelper(data);
	}
	
	public void updateHelper(PopupData data) {
		if (helper != null && data != null) {
			helper.removePacket(data.id);
		}
	}

	@Override
	public void showHelper(int rate) {
		if (helper != null) {
			helper.onVisibilityChanged(true);
		}
	}

	@Override
	public void hideHelper() {
		if (helper != null) {
			helper.onVisibilityChanged(false);
		}
	}

	@Override
	public void onHostPause() {
		if (bpPopup != null) {
			bpPopup.onPause();
		}
	}

	@Override
	public void onHostResume() {
		if (bpPopup != null) {
			bpPopup.onShow();
		}
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onExit() {
		super.onExit();
		if (adPopup != null) {
			adPopup.clearPackets();
		}
		CloseUtil.ifNotNull(bzPopup, verifyPop -> verifyPop.clearPackets());
		hidePopups();
	}

	@Override
	public void onRefresh() {
		CloseUtil.ifNotNull(helper, r -> r.reset());
	}

	private long currentId;
	private RoomCallbacks.PopupCallback listener;
	/**
	 * Passed to each popup when it is created; setGiftVisible later updates only the
	 * RedPacketPopLayout.
	 */
	private boolean visibleFlag;
	private boolean initialized;

	private RedPacketResultPop resultPop;
	private RedPacketDetailPopup bpPopup;
	private RoomPopup callback;

	private DelayRedPacketControl helper;
	private LoginPop btPopup;
}
