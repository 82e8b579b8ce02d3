/*
 * Shows red packet details in a full-screen PopupWindow, with a list that RedPacketDetailAdapter
 * fills from the given PopupData. show must be called to build the views; it creates the adapter,
 * the dismiss listener and a DetailHandler, and before that onShow does nothing. onPause turns off
 * the enter animation, and onShow restores it 400 ms later through the handler. Dismissing, by the
 * back key or the title's left button, calls the PopupCallback with index 1. It then releases the
 * handler, the adapter and the held references.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.PopupCallback;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.StateCallback;

import java.lang.ref.WeakReference;

public class RedPacketDetailPopup extends PopupWindow implements StateCallback {

	private static final String TAG = RedPacketDetailPopup.class.getSimpleName();
	private Context context;
	private View contentView;
	private View anchorView;
	private ListView listView;
	private RedPacketDetailAdapter adapter;
	private DetailHandler handler;
	private PopupCallback callback;
	private PopupData packet;
	private RelativeLayout titleBar;
	
	public RedPacketDetailPopup(Context context, View anchor, PopupData packet, PopupCallback callback) {
		// Delegates to the view constructor with a focusable window of MATCH_PARENT by
		// MATCH_PARENT. The remaining fields are set only after that call returns.
		this(context, LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_acty,
				null), WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		anchorView = anchor;
		this.callback = callback;
		this.packet = packet;
	}
	
	public RedPacketDetailPopup(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setTouchable(true);
		setOutsideTouchable(false);
		// Focusable in touch mode so the content view receives key events and the back key can
		// dismiss the window.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {    
                    dismiss();
                    return true;
                }
                return false;
            }
        });
		this.contentView = contentView;
	}
	
	@Override
	public void onShow() {
		if (handler != null) {
            handler.removeMessages(DetailHandler.ROOM_MSG_UPDATE_POPWINDOW);
            // Any earlier pending restore is removed first, so repeated onShow calls leave one
            // delayed update.
            handler.sendEmptyMessageDelayed(DetailHandler.ROOM_MSG_UPDATE_POPWINDOW, 400);
        }
	}

	@Override
	public void onPause() {
		// Style 0 turns the window animation off, and update applies that to the showing window.
		setAnimationStyle(0);
        update();
	}

	public void show() {
		// The views must exist before showing. initViews builds them only on the first call,
		// because listView is set after that.
		initViews();
		setAnimationStyle(R.style.AnimationRightFade);
		update();
		showAtLocation(anchorView, Gravity.BOTTOM , 0, 0);
	}

	private void initViews() {
		if (listView == null) {
			TextView titleTxt = (TextView) contentView.findViewById(R.id.kk_title_text);
			titleTxt.setText(context.getString(R.string.kk_redpacket_details));
			View leftBt = contentView.findViewById(R.id.left_bt);
			leftBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			titleBar = (RelativeLayout) contentView.findViewById(R.id.title_bar);
			listView = (ListView) contentView.findViewById(R.id.listview);
			adapter = new RedPacketDetailAdapter(context, listView);
			adapter.setPacket(packet);
			listView.setAdapter(adapter);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if (callback != null) {
						callback.onIndexSelect(1);
						// Clearing the callback here keeps onIndexSelect to at most one call per
						// popup.
						callback = null;
					}
					// Runs after the callback so the callback fires before the handler, adapter
					// and references are dropped.
					release();
				}
			});
			handler = new DetailHandler(this);
		}
	}
	
	private void release() {
		if (handler != null) {
			// Dropping pending messages keeps a delayed animation update from reaching a dismissed
			// popup.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		clearData();
	}

	private void clearData() {
		Logger.info(TAG, "RedPacket clearData");
		packet = null;
		context = null;
		contentView = null;
		listView = null;
		callback = null;
	}
	
    /**
     * Holds the popup weakly so a queued message does not keep it alive; once the popup is
     * collected, messages do nothing.
     */
    private static class DetailHandler extends Handler {

        public static final int ROOM_MSG_UPDATE_POPWINDOW = 2;

        private WeakReference<RedPacketDetailPopup> activityRef;

        public DetailHandler(RedPacketDetailPopup activity) {
            activityRef = new WeakReference<RedPacketDetailPopup>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
        	RedPacketDetailPopup activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case ROOM_MSG_UPDATE_POPWINDOW:
                	activity.setAnimationStyle(R.style.AnimationRightFade);
                	activity.update();
                	break;
                default:
                	break;
            }
        }
    }
}
