/*
 * Shows a floating panel where the user types a verification code to grab a red packet; the panel
 * is added straight to the WindowManager when the object is built and starts hidden. Incoming
 * packets queue in packetList, and the last entry is the one shown and grabbed. Every change to
 * that list goes through the Handler, which then calls refreshView to redraw the panel or hide it.
 * A grab click sends a KeyedStringReq with the newest packet's id and the typed code, and the
 * reply code picks the result view, an error count or a dialog. onActivityDestroy removes the
 * window, drops references and sets destroyed, so late replies are ignored.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.bangim.app.common.ObjectCache;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.KeyedStringReq;
import com.galmeto.kkcommon.sns.parser.RedEnvelopeParser;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;
import java.util.List;

public class RedPacketVerifyPop implements AdapterFooterListener {

	private final String TAG = RedPacketVerifyPop.class.getSimpleName();

	private RoomPopup sdkCallback;
	private RoomCallbacks.PopupCallback callback;

	private WindowManager windowManager;

	private RelativeLayout rootLayout;
	private View grabLayout;
	private TextView nameView;
	private TextView numView;
	private TextView redNameView;
	private EditText codeEdit;
	private ImageView openAnim;
	private ImageView grabButton;

	private View resultLayout;
	private TextView resultMoneyView;
	private TextView resultTitleView;
	private TextView resultNameView;
	private TextView resultRedNameView;
	private View closeIcon;
	private View moreButton;

	private WindowManager.LayoutParams layoutParams;

	private Context context;

	/**
	 * Sent with every grab request and reported when the "more" button on the result view is
	 * tapped.
	 */
	private long redPacketId;

	/**
	 * Id of the packet being grabbed, copied from the last list entry on each click; it is also
	 * the ObjectCache key for the wrong-code count.
	 */
	private String currentCode;
	private PopupData currentPacket;

	/**
	 * Last element is the packet on screen; the Handler cases change it, and onActivityDestroy
	 * clears it.
	 */
	private List<PopupData> packetList;

	private boolean autoShow;

	/**
	 * Checked first in the request listener, because a reply can arrive after onActivityDestroy
	 * has nulled the views and the handler.
	 */
	private boolean destroyed = false;

	/**
	 * initView runs here, so the window is attached as soon as the object exists; it stays GONE
	 * until refreshView finds a packet and autoShow is set.
	 */
	public RedPacketVerifyPop(Context context, RoomPopup popup, boolean isAutoShow, long redId, RoomCallbacks.PopupCallback callback) {
		packetList = new ArrayList<>();
		this.context = context;
		this.redPacketId = redId;
		this.callback = callback;
		autoShow = isAutoShow;

		sdkCallback = popup;

		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Must come first: initWindow creates rootLayout and inflates the layout that the
		// findViewById calls below search.
		initWindow();

		grabLayout = rootLayout.findViewById(R.id.grab_layout);
		nameView = (TextView) rootLayout.findViewById(R.id.name);
		numView = (TextView) rootLayout.findViewById(R.id.num);
		redNameView = (TextView) rootLayout.findViewById(R.id.red_name);
		codeEdit = (EditText) rootLayout.findViewById(R.id.verification_code_et);
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button unlocks at four characters: "123" leaves it disabled and "1234"
				// enables it. grabButton is assigned below, before any text can change.
				if (s.length() < 4){
					grabButton.setEnabled(false);
				}else {
					grabButton.setEnabled(true);
				}
			}
		});
		openAnim = (ImageView) rootLayout.findViewById(R.id.open_anim);
		grabButton = (ImageView) rootLayout.findViewById(R.id.grab_btn);
		// Hook called once, right after the button is found.
		onGrabButtonAttached(grabButton);

		resultLayout = rootLayout.findViewById(R.id.result_layout);
		resultMoneyView = (TextView) rootLayout.findViewById(R.id.result_money);
		resultTitleView = (TextView) rootLayout.findViewById(R.id.result_title);
		resultNameView = (TextView) rootLayout.findViewById(R.id.result_name);
		resultRedNameView = (TextView) rootLayout.findViewById(R.id.result_red_name);
		closeIcon = rootLayout.findViewById(R.id.close_icon);
		moreButton = rootLayout.findViewById(R.id.more);

		// Goes from the result view back to the grab view; the list is left as it is, so the next
		// queued packet or nothing is shown.
		closeIcon.setOnClickListener(v -> {
			refreshView();

			RemarkReporter.insertNormalPage(context, "300", "30058");
		});

		grabButton.setOnClickListener(v -> {
			onGrabClicked();

			// When the callback reports canShow, the click stops after the onGrabClicked hook and
			// sends no request.
			if (callback != null && callback.canShow()) {
				return;
			}

			if (CommonSetting.getInstance().isStealth()) {
				CommonUtil.showToast(R.string.kk_redpacket_grab_stealth_hint);
				return;
			}

			onOpenAnimStart(grabButton, openAnim);

			// If the list is empty or its last entry is null, the previous currentCode is kept and
			// sent again.
			if(packetList.size() > 0 && packetList.get(packetList.size() - 1) != null){
				currentCode = packetList.get(packetList.size() - 1).redEnvelopeId;
			}
			if (sdkCallback.isShowing()) {
				sdkCallback.dismissPopup();
			}

			// The button stays hidden while the frame animation plays; the reply listener makes it
			// visible again.
			grabButton.setVisibility(View.INVISIBLE);
			openAnim.clearAnimation();
			openAnim.setBackgroundResource(R.drawable.kk_room_redpacket_opening);
			((AnimationDrawable) openAnim.getBackground()).start();

			requestGrab(currentCode);
		});

		// Drops the newest packet (message 5), which redraws with the next one or hides the panel.
		rootLayout.findViewById(R.id.red_close_btn).setOnClickListener(v -> {
			removeLastAndRefresh();

			RemarkReporter.insertNormalPage(context, "300", "30057");
		});
	}

	/**
	 * Empty hook; it and the three empty hooks below are public, so a subclass can override them.
	 */
	public void onGrabButtonAttached(ImageView grabButton) {

	}

	public void onOpenAnimStart(ImageView grabButton, ImageView openAnim) {

	}

	public void onGrabButtonDetached(ImageView grabButton) {

	}

	public void onGrabClicked() {

	}

	/**
	 * Enqueues a request carrying redPacketId, the packet code and the typed text; the listener
	 * below handles the reply by its return code.
	 */
	public void requestGrab(String code) {
		TaskQueue.getInstance().add(new KeyedStringReq(context,
				redPacketId, code, codeEdit.getText().toString(), response -> {
			if (destroyed){
				return;
			}

			// The button is restored before branching, so every reply code leaves it visible.
			onGrabButtonDetached(grabButton);
			showGrabButton();

			if (response != null) {
				PopupData data = response.getRedEnvelope();

				// A returned packet with an empty id takes currentCode, so the lookup below can
				// still match it to a list entry.
				if (data != null && TextUtils.isEmpty(data.redEnvelopeId)){
					data.redEnvelopeId = currentCode;
				}

				// Uses the reply's id, or currentCode when no packet came back, to find the list
				// entry; that entry's redName is copied onto the reply data for the result view.
				String dataCode = data == null ? currentCode : data.redEnvelopeId;
				PopupData matchedItem = null;

				for (PopupData pop : packetList) {
					if (!TextUtils.isEmpty(pop.redEnvelopeId) && pop.redEnvelopeId.equals(dataCode)) {
						matchedItem = pop;
						if (data != null) {
							data.redName = matchedItem.redName;
						}
						break;
					}
				}

				long returnValue = response.getCode();

				// These codes end in the result view; the matched entry is removed through message
				// 3, which does not redraw, so the result stays up until the close icon calls
				// refreshView.
				if (returnValue == 0
						|| returnValue == 31070002
						|| returnValue == 31070003
						|| returnValue == 31070004
						|| returnValue == 31070006
						) {
					if (matchedItem != null) {
						handler.sendMessage(handler.obtainMessage(3, matchedItem));
					}

					showResult(returnValue, data);

				} else if(returnValue == 31070010){
					if (openAnim != null) {
						openAnim.clearAnimation();
						openAnim.setBackgroundResource(0);
					}

					// Wrong code: the count is kept per packet code. The first and second errors
					// clear the input with a toast; the third returns 3 and drops the newest
					// packet if the reply matched a list entry.
					if (countVerifyError(currentCode) >= 3){
						if (matchedItem != null) {
							removeLastAndRefresh();
						}
					}
				}else if (returnValue == 31070005) {
					// The hint text is formatted with the minimum rich level taken from the reply.
					showUnbindPhoneHint(context.getString(R.string.kk_redpacket_grab_min_level_unbind_phone, response.getMinRichLevel()));
					if (openAnim != null) {
						openAnim.clearAnimation();
						openAnim.setBackgroundResource(0);
					}
					if (grabButton != null){
						showGrabButton();
					}
				} else if (returnValue == 31070008) {
					showNonVipDialog(context.getString(R.string.kk_redpacket_grab_non_vip));
					if (openAnim != null) {
						openAnim.clearAnimation();
						openAnim.setBackgroundResource(0);
					}
					if (grabButton != null){
						showGrabButton();
					}
				} else if (returnValue == 31070009) {
					CommonUtil.showMessageDialogById(context, R.string.kk_redpacket_grab_non_svip);
					if (openAnim != null) {
						openAnim.clearAnimation();
						openAnim.setBackgroundResource(0);
					}
					if (grabButton != null){
						showGrabButton();
					}
				} else {
					if (openAnim != null) {
						openAnim.clearAnimation();
						openAnim.setBackgroundResource(0);
					}
					if (grabButton != null){
						showGrabButton();
					}
				}
			}
		}) {
			@Override
			public long[] getSuccessCodes() {

				// Every code the listener branches on by value is listed here; 31070007 is not
				// listed and is turned into a minimum-level message by getErrorMessage.
				return new long[]{
						0,
						31070002,
						31070003,
						31070004,
						31070005,
						31070008,
						31070009,
						31070006,
						31070010};
			}

			@Override
			public String getErrorMessage(RedEnvelopeParser parser) {
				if (parser.getCode() == 31070007) {
					return RedPacketVerifyPop.this.context.getString(R.string.kk_redpacket_grab_min_level, parser.getMinRichLevel());
				}
				return super.getErrorMessage(parser);
			}

		});

		// Reported once per grab attempt, right after the request is queued.
		RemarkReporter.insertNormalPage(context, "300", "30013");
	}

	// counts wrong verification codes per red packet and returns the new count
	private int countVerifyError(String key){
		// The count lives in ObjectCache rather than in a field. Trace: null→1 stored, 1→2 stored,
		// 2→3 not stored. The cache therefore stays at 2, and each later error returns 3 again.
		Integer times = (Integer)ObjectCache.getInstance().get(key);

		if(times == null){
			times = 1;
		}else{
			times++;
		}

		if(times < 3){
			ObjectCache.getInstance().put(key, times);

			runOnMainThread(() -> {
				resetInput();

				CommonUtil.showToast(R.string.kk_redp_verification_error);
			});
		}else{
			runOnMainThread(() -> CommonUtil.showToast(R.string.kk_redp_verification_error_too_much));
		}

		return times;
	}

	private void showGrabButton() {
		if (grabButton != null) {
			grabButton.setVisibility(View.VISIBLE);
		}
	}

	private void showUnbindPhoneHint(String string) {

	}

	/**
	 * Positive button calls callback.onHide, and an exception there is only printed; negative
	 * button clears every packet through message 4.
	 */
	private void showNonVipDialog(String string) {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(string)
                .setPositiveButtonRes(R.string.kk_redpacket_goto_shop, dlg -> {
					try {
						if (callback != null) {
							callback.onHide();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				})
                .setNegativeButtonRes(R.string.kk_cancel, dlg -> clearPackets())
                .build();
        dialog.show();
	}

	/**
	 * initWindow inflates this layout into rootLayout, so every id looked up in initView must
	 * exist in it.
	 */
	public int getLayoutId() {
		return R.layout.kk_redpacket_pop_verification;
	}

	private void initWindow() {
		rootLayout = new RelativeLayout(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Centres a 190dp span across the shorter screen side: with screenMinSide 1080 and 95dp =
		// 285px, x = 540 − 285 = 255.
		layoutParams.x = AppEnvironment.screenMinSide / 2 - CommonUtil.dpToPx(95);
		layoutParams.y = CommonUtil.dpToPx(35);

		// Touches outside the panel reach the windows behind it. The window stays focusable so the
		// EditText can get the keyboard, and disableFocus adds FLAG_NOT_FOCUSABLE when the code is
		// prefilled.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayoutId(), rootLayout);

		// Set to GONE before the view is added, so the panel stays invisible until refreshView
		// shows it.
		hidePanel();
		windowManager.addView(rootLayout, layoutParams);
	}

	/**
	 * Resets to the grab view with cleared input, then hides the panel when the list is empty or
	 * shows the newest packet.
	 */
	public void refreshView() {
		resultLayout.setVisibility(View.INVISIBLE);
		grabLayout.setVisibility(View.VISIBLE);

		openAnim.clearAnimation();
		openAnim.setBackgroundResource(0);

		resetInput();

		if (packetList.isEmpty()) {
			hidePanel();
		} else {
			grabButton.setVisibility(View.VISIBLE);

			if(packetList.size() > 0){
				currentPacket = packetList.get(packetList.size() - 1);
			}
			nameView.setText(currentPacket.nickname);

			// Clipboard text of exactly five characters starting with "=" fills the code, so
			// "=1234" gives "1234"; anything else is ignored.
			CloseUtil.ifNotNull(CommonUtil.getClipboardText(), str -> {
				if (str.length() == 5 && str.startsWith("=")){
					codeEdit.setText(str.substring(1));
				}
			});

			// A packet that carries its own verifyCode overrides the clipboard and locks the field
			// read-only.
			if (!TextUtils.isEmpty(currentPacket.verifyCode)) {
				fillCode(currentPacket.verifyCode);
			}
			redNameView.setText(currentPacket.redName);

			// Badge: a single packet hides it, 2 to 99 shows the count at 12sp, and over 99 shows
			// "99+" at 10sp, so 150 packets give "99+".
			int redCount = packetList.size();
			if (redCount <= 0){
				numView.setVisibility(View.GONE);
			}else{
				numView.setVisibility(View.VISIBLE);

				if (redCount > 99){
					numView.setText("99+");
					numView.setTextSize(10);
				}else if (redCount == 1){
					numView.setVisibility(View.GONE);
				} else{
					numView.setText("" + redCount);
					numView.setTextSize(12);
				}
			}

			// Even with packets queued, the panel is only visible when autoShow is set.
			if (autoShow) {
				showPanel();
			} else {
				hidePanel();
			}
		}
	}

	/**
	 * Makes the field editable and the window focusable through enableFocus, so the keyboard can
	 * open on the empty field.
	 */
	private void resetInput() {
		codeEdit.setText("");
		codeEdit.setFocusable(true);
		codeEdit.setCursorVisible(true);
		codeEdit.setFocusableInTouchMode(true);
		enableFocus();
		codeEdit.requestFocus();
	}

	/**
	 * The opposite of resetInput: the code is fixed, the field cannot take focus and the window is
	 * made non-focusable.
	 */
	private void fillCode(String tempCode) {
		codeEdit.setText(tempCode);
		codeEdit.setCursorVisible(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		codeEdit.clearFocus();
		disableFocus();
	}

	/**
	 * The callback is told at once; the view switch runs on the main thread because this can be
	 * called from the reply listener.
	 */
	public void showResult(long rc, PopupData data) {
		if (callback != null){
			callback.onPopupShow(rc, data);
		}

		runOnMainThread(() -> {
			resultLayout.setVisibility(View.VISIBLE);
			grabLayout.setVisibility(View.GONE);

			resultNameView.setText(data != null ? data.nickname : "");
			if (rc == 0) {
				resultTitleView.setText(R.string.kk_redpacket_result_ok);
				resultTitleView.setVisibility(View.VISIBLE);
				
				if (data != null) {
					resultMoneyView.setText(CommonUtil.formatNumber(data.amount) + ResourceUtil.getStringByName("kk_money"));

					CommonSetting.getInstance().setActorStartTime(data.userMoney);
				}
			} else {
				resultTitleView.setVisibility(View.INVISIBLE);

				// A packet with state 3 is checked before the reply code, so it shows the timeout
				// text even when the code is 31070006 or 31070010.
				if (data != null && data.state == 3){
					resultTitleView.setVisibility(View.VISIBLE);
					resultTitleView.setText(R.string.kk_redpacket_result_fail);
					resultMoneyView.setText(R.string.kk_redpacket_result_timeout);
				} else if (rc == 31070006) {
					resultMoneyView.setText(R.string.kk_redpacket_allready_grab);
				} else if(rc == 31070010){
					resultMoneyView.setText(R.string.kk_redp_verification_error);
				} else {
					resultTitleView.setVisibility(View.VISIBLE);
					resultTitleView.setText(R.string.kk_redpacket_result_fail);
					resultMoneyView.setText(R.string.kk_redpacket_result_fail_1);
				}
			}

			if (data == null || TextUtils.isEmpty(data.redName)) {
				resultRedNameView.setVisibility(View.GONE);
			} else {
				resultRedNameView.setVisibility(View.VISIBLE);
				resultRedNameView.setText(data.redName);
			}
			// The listener is set again on each result so that it holds this result's data for
			// onDataLoad.
			moreButton.setOnClickListener(v -> {
				if (callback != null) {
					RemarkReporter.insertRoomPage("32", "3202", redPacketId, null);
					callback.onDismiss();

					hideKeyboardAndPanel();

					callback.onDataLoad(data);
				}
			});
		});
	}

	/**
	 * Goes through the Handler, which is bound to the looper of the thread that built this object,
	 * so list changes and refreshView run there in order.
	 */
	public void addPacket(PopupData data) {
		if (data != null) {
			Message msg = handler.obtainMessage(2, data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Message 4: clears the list, redraws and selects index 2 on the callback.
	 */
	public void clearPackets() {
		handler.sendEmptyMessage(4);
	}

	/**
	 * Message 3 with no object: removes the last packet without redrawing.
	 */
	public void removeLastPacket() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * Message 5: removes the last packet, if any, then redraws.
	 */
	public void removeLastAndRefresh() {
		handler.sendEmptyMessage(5);
	}

	public void setRedPacketId(long redPacketId) {
		this.redPacketId = redPacketId;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	/**
	 * Showing goes through refreshView, so an empty list still keeps the panel hidden.
	 */
	public void updateVisible(boolean visibility) {
		if (rootLayout != null) {
			if (visibility) {
				refreshView();
			} else {
				hidePanel();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						PopupData data = (PopupData) bundle.get("result");
						if (callback != null) {
							callback.onPopupShow(bundle.getLong("rc"), data);
						}
					}
					break;
				case 2:
					if (msg.obj != null) {
						PopupData dat = (PopupData) msg.obj;
						packetList.add(dat);

						refreshView();
					}
					break;
				case 3:
					if (msg.obj != null) {
						// Removes the first entry equal to the given packet; with no object it
						// falls back to the last one.
						packetList.remove(msg.obj);
					} else if (packetList.size() > 0) {
						packetList.remove(packetList.size() - 1);
					}
					break;
				case 4:
					packetList.clear();
					refreshView();

					if (callback != null){
						callback.onIndexSelect(2);
					}
					break;
				case 5:
					if (packetList.size() > 0) {
						packetList.remove(packetList.size() - 1);
					}

					refreshView();
					break;
			}
		}
	};

	@Override
	public void onActivityResume() {

	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityDestroy() {
		// The window is removed and the handler's queue emptied before destroyed is set, so posted
		// work is dropped and late replies return early.
		if (rootLayout != null) {
			windowManager.removeViewImmediate(rootLayout);
			windowManager = null;
			rootLayout = null;
		}

		if(openAnim != null){
			openAnim.clearAnimation();
			openAnim.setBackgroundResource(0);
			openAnim = null;
		}

		nameView = null;
		numView = null;

		if (handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		// sdkCallback is nulled only when it was still showing.
		if (sdkCallback != null && sdkCallback.isShowing()) {
			sdkCallback.dismissPopup();
			sdkCallback = null;
		}

		if (packetList != null){
			packetList.clear();
			packetList = null;
		}

		callback = null;
		context = null;

		destroyed = true;
	}


	public void postRefreshView() {
		runOnMainThread(this::refreshView);
	}

	public void hideKeyboardAndPanel() {
		runOnMainThread(() -> {
			CommonUtil.hideSoftInput(context, codeEdit);
			hidePanel();
		});
	}

	/**
	 * True while the window is focusable; the two methods below update the window flags only when
	 * this changes, which avoids needless updateViewLayout calls.
	 */
	boolean keyboardLocked = false;

	public void disableFocus(){
		runOnMainThread(() -> {
			KKCommonApplication.getInstance().putExtra("passMeasure", 1);
			if (keyboardLocked){
				keyboardLocked = false;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(rootLayout, layoutParams);// 更新布局关闭弹出窗屏蔽layout
			}
		});
	}

	public void enableFocus(){
		runOnMainThread(() -> {
			if (!keyboardLocked){
				keyboardLocked = true;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				windowManager.updateViewLayout(rootLayout, layoutParams);
			}
		});
	}

	private void showPanel() {
		runOnMainThread(() -> {
			rootLayout.setVisibility(View.VISIBLE);
		});
	}

	private void hidePanel() {
		runOnMainThread(() -> {
			// The shared keyboard flag is reset whenever this panel hides.
			KeyboardPopLayout.keyboardShown = false;
			rootLayout.setVisibility(View.GONE);
		});
	}

	/**
	 * Off the main thread the runnable is posted to the handler; after onActivityDestroy the
	 * handler is null, so such work is dropped.
	 */
	protected void runOnMainThread(Runnable r) {
		if (CommonUtil.isMainThread()) {
			r.run();
		} else {
			CloseUtil.ifNotNull(handler, hs -> hs.post(r));
		}
	}
}
