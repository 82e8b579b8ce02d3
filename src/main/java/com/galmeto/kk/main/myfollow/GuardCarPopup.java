/*
 * Shows a dialog that turns the guard-car setting of one room on or off. show() builds the dialog,
 * labels the set button from room.isOpenGuardCar and creates the handler. A set-button tap queues
 * a FollowReq, and its callback flips the flag on success and posts a message that the handler
 * turns into dismiss(). One server error code instead turns the dialog into a prompt, and the next
 * tap on the set button opens the VIP shop page.
 */
package com.galmeto.kk.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.FollowReq;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;

public class GuardCarPopup {
	
	/**
	 * Message what-value that the handler treats as a request to dismiss.
	 */
	private final int type = 1;
	private Context context;
	private Dialog dialog;
	private TextView setButton, cancelButton;
	private RoomNode room;
	private Handler handler;
	private View svipGroup;
	
	/**
	 * Set by showSvipRequired(); once it is true, the set button opens the shop instead of sending
	 * the request.
	 */
	boolean svipRequired = false;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_set) {
				if (svipRequired) {
					openVipShop();
				} else {
					TaskQueue.getInstance().add(new FollowReq(context, new ResultCallback<SimpleParser>() {

						@Override
						public void onResult(SimpleParser object) throws Exception {
							if (object.isSuccess()) {
								// The toast is picked from the state before the flip: turning off
								// an open guard car (true) shows the close result and then stores
								// false.
								CommonUtil.showToast(context, room.isOpenGuardCar ? R.string.me_guard_close_car_ret : R.string.me_guard_open_car_ret);
								room.isOpenGuardCar = !room.isOpenGuardCar;
								Message msg = handler.obtainMessage(type);
								handler.sendMessage(msg);
							}else if (object.getCode() == 8210018L) {
								showSvipRequired();
							}else {
								// Any other failure closes the dialog without changing the flag.
								Message msg = handler.obtainMessage(type);
								handler.sendMessage(msg);
							}
						}
					}, room.roomId, room.isOpenGuardCar));
				}
			} else if(v.getId() == R.id.btn_cancel) {
				dismiss();
			} else {
				dismiss();
			}
		}
	};
	
	 public GuardCarPopup(Context context, RoomNode room) {
		this.context = context;
		this.room = room;
	 }

	private void openVipShop() {
		new JumpBuilder().setContext(context)
				.setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl())
				.setTitle(context.getString(R.string.kk_kktv_shop_title))
				.launch(1);
	}
	
	@SuppressLint("InflateParams")
	public void show() {
		dialog = new Dialog(context, R.style.Theme_PublishDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.kk_guard_set_pop, null);
		dialog.setContentView(layout);
		setButton = (TextView) layout.findViewById(R.id.btn_set);
		cancelButton = (TextView) layout.findViewById(R.id.btn_cancel);
		svipGroup = layout.findViewById(R.id.svip_group);
		
		layout.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		
		if(room.isOpenGuardCar) {
			setTip(R.string.me_guard_close_car);
		} else {
			setTip(R.string.me_guard_open_car);
		}
		
		// Created on the thread that calls show(), so show() must run before any request result
		// arrives; dispatchMessage only dismisses when what equals type.
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				if(msg.what == type) {
					dismiss();
				}
			}
		};
		
		dialog.show();
	}
	
	public void dismiss() {
		if((null != dialog) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}
	
	public void setTip(int resourcesID) {
		setButton.setText(context.getResources().getString(resourcesID));
	}

	private void showSvipRequired(){
		setTip(R.string.kk_me_need_open_svip);
		setButton.setTextColor(context.getResources().getColor(R.color.kk_ffb300));
		svipGroup.setVisibility(View.VISIBLE);
		svipRequired = true;
	}
}
