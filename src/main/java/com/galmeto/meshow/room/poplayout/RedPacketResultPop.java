/*
 * Builds the result view shown after trying to grab a red packet, choosing its text from the
 * packet id and the PopupData. A packet id of 0 marks a win: the view shows the formatted amount
 * and stores the packet's rich points in CommonSetting. Any other id hides the amount and picks a
 * failure title. Tapping the root or the close icon asks the PopupCallback to dismiss. The more
 * button also reports a page event and hands the packet to onDataLoad. recycle does nothing, so
 * the built view is reused for the life of the object.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.PopupCallback;

public class RedPacketResultPop implements TitleBar {
	/**
	 * Static, so every instance shares these offsets; the -1 start value becomes 0 on first read.
	 */
	private static int xOffset = -1;
	private static int yOffset = -1;
	private Context context;
	private View view;
	private boolean isWinner;
	private long roomId;
	private PopupData packet;
	private long packetId;
	private PopupCallback listener;
	
	public void setListener(PopupCallback listener) {
		this.listener = listener;
	}

	public RedPacketResultPop(Context context, long packetId, PopupData packet, long roomId) {
		this.context = context;
		// Only an id of exactly 0 counts as a win; the id is also kept for choosing the failure
		// title.
		this.isWinner = 0 == packetId;
		this.packetId = packetId;
		this.packet = packet;
		this.roomId = roomId;
	}

	public int getLayoutId() {
		return R.layout.kk_room_redpacket_result_pop;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getBarView() {
		if (view != null)
			return view;

		if (context != null) {
			Logger.info("RoomRedPacketResultPop", "getView init");
			view = LayoutInflater.from(context).inflate(getLayoutId(),
					null);
			view.setFocusable(true);
			Logger.info("RoomRedPacketResultPop", "inflate ok");

			TextView sendorName = (TextView) view.findViewById(R.id.name);
			// packet must be non-null here, since nickName is read before any null check. The win
			// branch also reads money and richPoints.
			sendorName.setText(packet.nickName);
			TextView moneyView = (TextView) view.findViewById(R.id.result_money);
			if (isWinner) {
				moneyView.setText(CommonUtil.formatNumber(packet.money) + ResourceUtil.getStringByName("kk_money"));
				CommonSetting.getInstance().setRichPoints(packet.richPoints);
			} else {
				moneyView.setVisibility(View.GONE);
				// state 3: the red packet has timed out
				if (packet != null && packet.state == 3) {
					TextView titlrTextView = (TextView) view.findViewById(R.id.result_title);
					titlrTextView.setText(R.string.kk_redpacket_result_timeout);
				} else if (packetId == 31070006) {
					// 已被抢
					TextView titlrTextView = (TextView) view.findViewById(R.id.result_title);
					titlrTextView.setText(R.string.kk_redpacket_allready_grab);
				} else {
					// Every other outcome gets the general failure text: two strings joined by a
					// newline.
					TextView titlrTextView = (TextView) view.findViewById(R.id.result_title);
					titlrTextView.setText(ResourceUtil.getStringRes(R.string.kk_redpacket_result_fail) + "\n"
							+ ResourceUtil.getStringRes(R.string.kk_redpacket_result_fail_1));
				}
			}
			View root = view.findViewById(R.id.root);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDismiss();
					}
				}
			});
			View close = view.findViewById(R.id.close_icon);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDismiss();
					}
				}
			});
			View more = view.findViewById(R.id.more);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The event is reported before dismissing, and onDataLoad runs after
						// onDismiss with the same packet.
						RemarkReporter.insertRoomPage("32", "3202",  roomId, null);
						listener.onDismiss();
						listener.onDataLoad(packet);
					}
				}
			});
			return view;
		}

		// With no context, no view is built and null is returned.
		return null;
	}

	@Override
	public void recycle() {
	}

	@Override
	public int getLeftIconRes() {
		if (xOffset == -1)
			xOffset = 0;
		return xOffset;
	}

	@Override
	public int getRightIconRes() {
		if (yOffset == -1)
			yOffset = 0;
		return yOffset;
	}

	@Override
	public int getTitleColor() {
		return AppEnvironment.screenMinSide;
	}

	@Override
	public int getRightTextColor() {
		return -1;
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return context.getResources().getDrawable(R.color.transparent);
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	public void onDismiss() {

	}

}
