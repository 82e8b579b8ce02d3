/*
 * Runs the screen for sending a red packet into a room and for browsing that room's red-packet
 * history. The two parts are pages of a ViewPager, switched by tabs with a sliding cursor.
 * onCreate reads the room id and source from the Intent, builds both pages, then queues two
 * requests on TaskQueue: one for the room's red-packet config (loadCoffers) and one for its
 * records (refreshRecords). The replies arrive in onConfigHolder and onRecords, which post
 * what-codes to the shared handler, so every view change runs in handleMessage. The config fills
 * redPacketInfo; updateTreasuryUi then draws the limits and wires the send button, whose click
 * validates the inputs and queues SendRedPacketTask, and a successful send closes the screen.
 */
package com.galmeto.meshow.room.redpackage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.ObjectCache;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetCofferTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LongKeyReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SendRedPacketTask;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.RedPacketConfigParser;
import com.galmeto.kkcommon.sns.parser.RedPacketRecordsParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SendRedPacketParser;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.RedPacketInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.FirstRechargeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with RequestDispatcher as a ResultCallback from onCreate until onDestroy; onResult
 * reacts only to ParseResultHolder states.
 */
public class RedPacketActivity extends BaseActivity implements ResultCallback {

	private static final String TAG = RedPacketActivity.class.getSimpleName();

	/**
	 * Token returned by RequestDispatcher.register in onCreate; onDestroy hands it back to
	 * unregister and then nulls it, so unregistering happens once.
	 */
	private String requestTag;
	/**
	 * Amount formatted into the minimum-money hint and the minimum-money toasts.
	 */
	private static int minMoney = 1000;
	/**
	 * Extra cost that calcTotalNeed adds when the horn (speak) switch is on.
	 */
	private static int hornBonus = 10000;
	private LoadingProgressDialog loadingDialog;
	private RelativeLayout rootLayout;

	private TextView goldHint;
	/**
	 * Cursor x offset under the send tab, set by setMiXAnimationOffset.
	 */
	private float miXAnimationOffset = 0;
	/**
	 * Cursor x offset under the history tab, set by setMiXAnimationOffset.
	 */
	private float cursorAnimationOffset = 0;

	private SwitchButton hornSwitch;
	private TextView validTime;

	private ViewPager viewPager;
	private List<View> pages;
	private TextView sendTab;
	private TextView historyTab;
	private ImageView cursor;

	private LinearLayout pageRoot;
	private EditText moneyInput;
	private EditText numInput;
	private TextView treasuryMoney;
	private TextView maxTreasuryMoney;
	private SwitchButton redPacketSwitch;
	private TextView redBoxText;
	private ImageView questionIcon;

	/**
	 * Mirror of redPacketSwitch; calcTotalNeed and the send handler read it to decide whether
	 * treasury money covers part of the amount.
	 */
	private boolean isUseRedPacket = false;
	/**
	 * Mirror of hornSwitch; when true, hornBonus is added to the total and the send button label
	 * shows the delay seconds.
	 */
	private boolean isSpeakMessage = false;

	private TextView delayTip;
	private TextView needMoney;
	private TextView verification;
	/**
	 * Four random digits generated once per screen in initPageOne; they are shown to the user and
	 * sent with the red packet.
	 */
	private String verifyCode;

	private Button sendButton;

	/**
	 * Starts as an empty RedPacketInfo so its limits can be read before the config arrives;
	 * onConfigHolder replaces it on success.
	 */
	private RedPacketInfo redPacketInfo;
	private AnimProgressBar progressBar;
	private LinearLayout emptyLayout;
	private TextView emptyText;

	private SwitchButton delaySwitch;

	/**
	 * Read from the Intent, defaulting to 0; with 0, loadCoffers and refreshRecords send nothing,
	 * and the send handler queues nothing.
	 */
	private long roomId;
	private int roomSource;

	private ListView historyList;
	private RedPacketHistoryAdapter historyAdapter;

	/**
	 * Page index that the tab styling and cursor currently show; onPageSelected ignores a reselect
	 * of this page.
	 */
	private int currentPage = 0;
	/**
	 * Each tab spans half of the screen's shorter side. The first offset centers an 18dp cursor in
	 * the first half, and the history offset centers it in the second. With screenMinSide 1080 and
	 * density 3: the cursor is 54 wide, the offset is (540 − 54) / 2 = 243, and the history offset
	 * is 54 + 3 × 243 = 783, whose cursor center 810 is the center of the second half.
	 */
	private void setMiXAnimationOffset() {
		float cursorWidth = 18 * AppEnvironment.screenDensity;
		miXAnimationOffset = (AppEnvironment.screenMinSide / 2 - cursorWidth) / 2;
		Logger.info(TAG, "miXAnimationOffset==" + miXAnimationOffset);
		// 历史页游标位置
		cursorAnimationOffset = cursorWidth + miXAnimationOffset * 3;
	}

	/**
	 * Registers for results before the views are built, so onResult can act on replies to the
	 * requests that initViews starts. roomSource falls back to RuntimeConfig.defaultRoomSource
	 * when the extra is absent.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_redpacket_acty);
		requestTag = RequestDispatcher.getInstance().register(this);
		redPacketInfo = new RedPacketInfo();
		if(getIntent() != null){
			roomId = getIntent().getLongExtra("roomId", 0);
			roomSource = getIntent().getIntExtra("roomSource", RuntimeConfig.defaultRoomSource);
		}
		initViews();
	}

	@Override
	protected void onResume() {
		BaseActivityCallback.pageName = "18";
		super.onResume();
	}

	/**
	 * Order matters here. initCursor needs the cursor view, initPageOne and initPageTwo need the
	 * views made by initPages, and the requests start only after the history views exist, because
	 * their replies update those views through the handler.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_redpacket);

		ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivityCallback) RedPacketActivity.this.callback).loginPending.set(true);
				RedPacketActivity.this.onBackPressed();
			}
		});
		View right_bt = findViewById(R.id.right_bt);
		right_bt.setVisibility(View.INVISIBLE);

		rootLayout = (RelativeLayout) this.findViewById(R.id.root);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		sendTab = (TextView) findViewById(R.id.send_redpacket);
		sendTab.setTypeface(Typeface.DEFAULT_BOLD);
		historyTab = (TextView) findViewById(R.id.redpacket_history);

		cursor = (ImageView) findViewById(R.id.cursor);

		sendTab.setOnClickListener(new TabClickListener(0));
		historyTab.setOnClickListener(new TabClickListener(1));
		initCursor();

		initPages();
		initPageOne();
		initPageTwo();

		// 如果没有网络，提示并退出
		int netState = CommonUtil.getNetworkType(this);
		if (netState == 0) {
			new CommonDialog.Builder(this).setMessageRes(R.string.kk_net_error_exit_retry)
					.setPositiveButtonRes(R.string.kk_s_i_know, dialog -> onBackPressed()).setCancelHidden().build().show();
			CommonUtil.showToast(R.string.kk_net_error_exit_retry);
		}
		loadCoffers();

		refreshRecords();
	}

	private void showLoading(){
		createLoadingDialog();
		loadingDialog.show();
	}

	private void hideLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog only on first use and reuses it after that; back cancels it, a touch
	 * outside does not.
	 */
	private void createLoadingDialog(){
		if(loadingDialog == null){
			loadingDialog = new LoadingProgressDialog(RedPacketActivity.this);
			loadingDialog.setMessage(getString(R.string.kk_discovery_uploading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
		}
	}

	/**
	 * Slides the cursor from x 0 to the send-tab offset. fillAfter keeps it drawn there while the
	 * view's own position stays unchanged, which is why later tab animations start from these
	 * offsets.
	 */
	private void initCursor() {
		setMiXAnimationOffset();

		Animation animation = new TranslateAnimation(0, miXAnimationOffset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);
	}

	/**
	 * Both pages are inflated up front and kept for the activity's life; the adapter only adds and
	 * removes these same two views.
	 */
	private void initPages() {
		pages = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		pages.add(inflater.inflate(R.layout.kk_redpacket_page_one, null));
		pages.add(inflater.inflate(R.layout.kk_redpacket_page_two, null));

		viewPager.setAdapter(new RedPacketPagerAdapter(pages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
	}

	private void initPageOne() {
		View pageOne = pages.get(0);
		pageRoot = (LinearLayout) pageOne.findViewById(R.id.root_ll);
		moneyInput = (EditText) pageOne.findViewById(R.id.redpacket_money);
		numInput = (EditText) pageOne.findViewById(R.id.redpacket_num);
		treasuryMoney = (TextView) pageOne.findViewById(R.id.redpacket_treasury_money);
		// 最大挖圣宝金额
		maxTreasuryMoney = (TextView) pageOne.findViewById(R.id.redpacket_treasury_max_money);
		redPacketSwitch = (SwitchButton) pageOne.findViewById(R.id.switch_gold);
		redBoxText = (TextView) pageOne.findViewById(R.id.red_packet_box);
		questionIcon = (ImageView) pageOne.findViewById(R.id.question);

		delayTip = (TextView) pageOne.findViewById(R.id.delay_tip);
		hornSwitch = (SwitchButton) pageOne.findViewById(R.id.switch_horn_btn);
		validTime = (TextView) pageOne.findViewById(R.id.redpacket_validtime);
		needMoney = (TextView) pageOne.findViewById(R.id.need_money);
		verification = (TextView) pageOne.findViewById(R.id.verification);
		verifyCode = CommonUtil.randomDigits(4);
		verification.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_verification, verifyCode));
		sendButton = (Button) pageOne.findViewById(R.id.send_btn);
		delaySwitch = (SwitchButton) pageOne.findViewById(R.id.switch_delay);
		// Delay starts switched on; the horn and delay listeners below keep it on whenever the
		// horn is on.
		delaySwitch.setChecked(true);

		// A tap on empty page space hides the keyboard.
		pageRoot.setOnClickListener(v -> {
			if(moneyInput != null){
				CommonUtil.hideSoftInput(RedPacketActivity.this, moneyInput);
			}
		});

		// In debug or test mode, restores the money, count, speak and delay values that the last
		// send cached, so repeated tests need no retyping.
		if(RuntimeConfig.debugMode || RuntimeConfig.testMode){
			Object redPacketMoney = ObjectCache.getInstance().get("RP-money");
			if(redPacketMoney != null){
				moneyInput.setText("" + redPacketMoney);
			}
			Object redPacketNum = ObjectCache.getInstance().get("RP-num");
			if(redPacketNum != null){
				numInput.setText("" + redPacketNum);
			}
			Object redPacketSpeak = ObjectCache.getInstance().get("RP-speak");
			if(redPacketSpeak != null){
				hornSwitch.setChecked((boolean) redPacketSpeak);
			}
			Object redPacketDelay = ObjectCache.getInstance().get("RP-delay");
			if(redPacketDelay != null){
				delaySwitch.setChecked((boolean) redPacketDelay);
			}
		}

		// Read after the debug restore so that both mirrors match the switches' final states.
		isUseRedPacket = redPacketSwitch.isChecked();
		isSpeakMessage = hornSwitch.isChecked();

		// Runs only when the field loses focus. It strips the thousands separators and shows a
		// toast if the amount is under 1000; the typed value is left as it is.
		moneyInput.setOnFocusChangeListener((v, hasFocus) -> {
			if(!moneyInput.hasFocus()){
				String redPacketMoney = moneyInput.getText().toString();
				if (!TextUtils.isEmpty(redPacketMoney)) {
					if(redPacketMoney.contains(",")){
						redPacketMoney = redPacketMoney.replace(",", "");
					}
					int money = Integer.valueOf(redPacketMoney);
					if (money < 1000) {
						CommonUtil.showToast(getResources().getString(R.string.kk_redpacket_min_money,
								CommonUtil.formatNumber(minMoney)));
					}
				}
			}
		});

		moneyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every setText below fires this watcher again. beforeTextChanged saves the old
				// text, and a pass whose new text equals that old text is skipped, which ends the
				// loop once the formatted value is stable. For example, 12345 is set to 12,345;
				// that re-entry parses 12345 and sets 12,345 again, and the next pass finds the
				// text unchanged and stops.
				if(redPacketInfo != null){
					// 设置发送按钮的可点击状态
					updateSendButton();
					if(s != null && !s.toString().equals(RedPacketActivity.this.lastMoneyText)){
						long money = 0;
						try {
							// Commas are stripped before parsing; empty or non-numeric text fails
							// to parse and leaves money at 0.
							money = Long.valueOf((!TextUtils.isEmpty(s)) ? (s.toString().contains(",") ? s.toString().replace(",", "") : s.toString()) : "");
						} catch (Exception e) {
						}

						// 如果大于最大限制值
						if (money > redPacketInfo.maxMoney) {
							moneyInput.setText(CommonUtil.formatNumber(redPacketInfo.maxMoney));
							CommonUtil.showToast(getResources().getString(R.string.kk_redpacket_max_money,
									CommonUtil.formatNumber(redPacketInfo.maxMoney)));
						} else if (money == 0) {
							moneyInput.setText("");
						}else {
							moneyInput.setText(CommonUtil.formatNumber(money));
						}
						if (moneyInput.getText() != null) {
							// Puts the caret back at the end of the rewritten text so typing can
							// continue.
							moneyInput.setSelection(moneyInput.getText().length());
						}
						// 刷新总共所需
						needMoney.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_total_need, CommonUtil.formatNumber(calcTotalNeed())));

						RemarkReporter.insertNormalPage(RedPacketActivity.this, "18", "1802");
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saves the text as it was before the change, for the guard in onTextChanged.
				if(s!=null){
					lastMoneyText = s.toString();
				}else{
					lastMoneyText = "";
				}
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		numInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A zero or unparsable count clears the field; the resulting setText re-enters
				// this watcher with empty text, which skips the check.
				updateSendButton();
				if(s!=null && !TextUtils.isEmpty(s)){
					long num = 0;
					try {
						num = Long.valueOf(s.toString());
					} catch (Exception e) {
					}
					if (num == 0) {
						numInput.setText("");
					}
					RemarkReporter.insertNormalPage(RedPacketActivity.this, "18", "1803");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The displayed total depends on whether treasury money is used, so it is recomputed on
		// each toggle.
		redPacketSwitch.setOnCheckedChangeListener((v, checked) -> {
			isUseRedPacket = checked;
			needMoney.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_total_need, CommonUtil.formatNumber(calcTotalNeed())));
		});

		hornSwitch.setOnCheckedChangeListener((SwitchButton, checked) -> {
			isSpeakMessage = checked;

			needMoney.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_total_need, CommonUtil.formatNumber(calcTotalNeed())));
			RemarkReporter.insertNormalPage(RedPacketActivity.this, "18", isSpeakMessage ? "1804" : "1805");
			// Turning the horn on forces delay on as well.
			if(checked && !delaySwitch.isChecked()){
				delaySwitch.setChecked(true);
			}
		});

		delaySwitch.setOnCheckedChangeListener((View, checked) -> {
			// Delay cannot be switched off while the horn is on; such a change is reverted at
			// once.
			if(hornSwitch.isChecked() && !checked){
				delaySwitch.setChecked(true);
			}
		});

		updateSendButton();
		// Posts a refresh of page one from the current redPacketInfo (its defaults until the
		// config arrives); the same refresh wires the send button. Because the message is posted,
		// it runs after initViews has finished.
		if (handler != null) {
			handler.sendEmptyMessage(MSG_UPDATE_TREASURY_UI);
		}

		goldHint = (TextView) pageOne.findViewById(R.id.gold_hint);
		redBoxText.setOnClickListener(v -> showGoldHint());
		questionIcon.setOnClickListener(v -> showGoldHint());
	}

	/**
	 * Send is enabled only when both the money and the count fields have text; whether the values
	 * are valid is checked on click.
	 */
	private void updateSendButton(){
		if (!TextUtils.isEmpty(moneyInput.getText().toString()) && !TextUtils.isEmpty(numInput.getText().toString())) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	/**
	 * Places the hint 93dp above and 70dp left of the question icon's screen position and hides it
	 * after 3 seconds. Removing any pending hide first restarts that timer when the icon is tapped
	 * again.
	 */
	private void showGoldHint(){
		handler.removeMessages(MSG_HIDE_GOLD_HINT);

		int[] location = new int[2];
		questionIcon.getLocationOnScreen(location);

		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) goldHint.getLayoutParams();
		relParams.topMargin = location[1] - CommonUtil.dpToPx(93);
		relParams.leftMargin = location[0] - CommonUtil.dpToPx(70);

		goldHint.setLayoutParams(relParams);
		goldHint.setVisibility(View.VISIBLE);

		handler.sendEmptyMessageDelayed(MSG_HIDE_GOLD_HINT, 3000);
		if (redPacketInfo != null) {
			goldHint.setText(ResourceUtil.getFormattedString(R.string.kk_gold_redpacket_up_limit, redPacketInfo.maxTreasury));
		}
	}

	private void initPageTwo() {
		View pageTwo = pages.get(1);
		historyList = (ListView) pageTwo.findViewById(R.id.history_listview);
		historyAdapter = new RedPacketHistoryAdapter(findViewById(R.id.root), historyList, this, roomId);
		historyList.setAdapter(historyAdapter);

		progressBar = (AnimProgressBar) pageTwo.findViewById(R.id.progress);
		emptyLayout = (LinearLayout) pageTwo.findViewById(R.id.none_layout);
		emptyText = (TextView) pageTwo.findViewById(R.id.none_tv);
	}

	/**
	 * Restyles the tabs and slides the cursor between the two offsets. Only pages 0 and 1 produce
	 * an animation, and currentPage changes only when one is made.
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int page) {
			if (page == currentPage) {
				return;
			}
			Animation animation = null;
			switch (page) {
				case 0:
					animation = new TranslateAnimation(cursorAnimationOffset, miXAnimationOffset, 0, 0);
					sendTab.setTextColor(getResources().getColor(R.color.kk_333333));
					sendTab.setTypeface(Typeface.DEFAULT_BOLD);
					historyTab.setTextColor(getResources().getColor(R.color.kk_999999));
					historyTab.setTypeface(Typeface.DEFAULT);
					break;
				case 1:
					// Leaving the send page hides its keyboard.
					if(moneyInput != null) {
						CommonUtil.hideSoftInput(RedPacketActivity.this, moneyInput);
					}
					animation = new TranslateAnimation(miXAnimationOffset, cursorAnimationOffset, 0, 0);
					sendTab.setTextColor(getResources().getColor(R.color.kk_999999));
					sendTab.setTypeface(Typeface.DEFAULT);
					historyTab.setTextColor(getResources().getColor(R.color.kk_333333));
					historyTab.setTypeface(Typeface.DEFAULT_BOLD);
					break;
			}
			if(animation != null){
				currentPage = page;
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
				RemarkReporter.insertRoomPage("18", page == 1 ? "1807" : "1808", roomId, null);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * GetCofferTask delivers the parsed config to onConfigHolder. onResult also calls this method
	 * to reload the config.
	 */
	private void loadCoffers() {
		Logger.verbose(TAG, "getActorEvelopeCoffers");
		if (roomId != 0) {
			TaskQueue.getInstance().add(new GetCofferTask(this, roomId, this::onConfigHolder));
		}
	}

	/**
	 * On failure, redPacketInfo keeps its earlier value and the UI is not refreshed.
	 */
	private void onConfigHolder(RedPacketConfigParser redPacketConfigParser) {
		if (redPacketConfigParser.isSuccess()) {
			redPacketInfo = redPacketConfigParser.getConfig();
			handler.sendEmptyMessage(MSG_UPDATE_TREASURY_UI);
		}
	}

	/**
	 * Shows the loading state while the records request runs; arg1 carries the loading text
	 * resource.
	 */
	private void refreshRecords() {
		Logger.verbose(TAG, "getRoomRedEvelopeRecords");
		if (roomId != 0) {
			fetchRecords(roomId);
			if (handler != null) {
				Message m = handler.obtainMessage(MSG_LOAD_HISTORY_START);
				m.arg1 = R.string.kk_loading;
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Shared by refreshRecords and the retry button set up under MSG_LOAD_ERROR.
	 */
	private void fetchRecords(long mRoomId) {
		TaskQueue.getInstance().add(new LongKeyReq(this, mRoomId, this::onRecords));
	}

	/**
	 * On success with no records, the empty view is shown; with records, the adapter receives them
	 * and the list is shown. On failure, a retry view with the load-failed text appears.
	 */
	private void onRecords(RedPacketRecordsParser redPacketRecordsParser) {
		if (redPacketRecordsParser.isSuccess()) {
			ArrayList<PopupData> records = redPacketRecordsParser.getRedPackets();
			if (records == null || records.size() == 0) {
				if (handler != null) {
					Message m = handler.obtainMessage(MSG_LOAD_EMPTY);
					handler.sendMessage(m);
				}
			}
			if (historyAdapter != null) {
				historyAdapter.setItems(records);
				Message m = handler.obtainMessage(MSG_LOAD_HISTORY_END);
				m.what = MSG_LOAD_HISTORY_END;
				if (records != null && records.size() > 0) {
					handler.sendMessage(m);
				}
				if (records != null) {
					records.clear();
				}
			}

		} else {
			showError(R.string.kk_load_failed);
		}
	}

	/**
	 * What-codes for the handler; each one maps to a single case in handleMessage.
	 */
	private static final int MSG_UPDATE_TREASURY_UI = 1;

	private static final int MSG_ON_BACK_PRESSED = 2;

	private static final int MSG_LOAD_HISTORY_START = 3;
	private static final int MSG_LOAD_HISTORY_END = 4;
	private static final int MSG_LOAD_ERROR = 5;
	private static final int MSG_LOAD_EMPTY = 6;
	private static final int MSG_HIDE_GOLD_HINT = 7;

	/**
	 * Text of the money field just before its latest edit, written by beforeTextChanged.
	 */
	private String lastMoneyText = "";

	/**
	 * Created with the activity on the main thread, so the network callbacks post here and every
	 * view update runs on that thread; onDestroy empties its queue.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_TREASURY_UI:
					updateTreasuryUi();
					break;
				case MSG_ON_BACK_PRESSED:
					RedPacketActivity.this.onBackPressed();
					break;
				case MSG_LOAD_HISTORY_START:
					historyList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					progressBar.showLoading();
					break;
				case MSG_LOAD_HISTORY_END:
					historyList.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					progressBar.hideAll();
					break;
				case MSG_LOAD_ERROR:
					historyList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					progressBar.setRetryView(msg.arg1);
					// Retry fetches the records again and shows loading; the reply comes back
					// through onRecords.
					progressBar.setRetryClickListener(v -> {
						if (roomId != 0) {
							fetchRecords(roomId);
							progressBar.showLoading();
						}
					});
					break;
				case MSG_LOAD_EMPTY:
					historyList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(R.string.kk_redpacket_none));
					progressBar.hideAll();
					break;
				case MSG_HIDE_GOLD_HINT:
					goldHint.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Runs on each MSG_UPDATE_TREASURY_UI, once from initPageOne and again after the config
	 * arrives. The send click listener is replaced on every run, so it always reads the latest
	 * redPacketInfo.
	 */
	private void updateTreasuryUi() {
		// 有数据的时候
		if (redPacketInfo != null) {
			if(redPacketInfo.needVerification){
				verification.setVisibility(View.VISIBLE);
			}else{
				verification.setVisibility(View.GONE);
			}
			// 设置最小金额
			moneyInput.setHint(getResources().getString(R.string.kk_redpacket_min_amount,
					CommonUtil.formatNumber(minMoney)));
			// 设置数量
			numInput.setHint(redPacketInfo.minNum + "~" + redPacketInfo.maxNum);
			// Only the room owner, whose self id equals the room id, can use treasury money. For
			// anyone else, the switch is hidden, off and disabled, and the treasury line adds the
			// owner-only note.
			if (roomId != CommonSetting.getInstance().getSelfId()) {
				treasuryMoney.setTextColor(getResources().getColor(R.color.kk_text_disable_gray));
				redPacketSwitch.setEnabled(false);
				redPacketSwitch.setChecked(false);
				redPacketSwitch.setVisibility(View.GONE);
				treasuryMoney.setText(getResources().getString(R.string.kk_redpacket_treasury,
						CommonUtil.formatNumber(redPacketInfo.treasury)) + getResources().getString(R.string.kk_redpacket_only_anchor));
			} else {// 如果是主播自己
				redPacketSwitch.setVisibility(View.VISIBLE);// 显示，看是否开启
				// With an empty treasury, both the treasury switch and the horn switch are forced
				// off and disabled. Otherwise both are enabled and treasury use is turned on;
				// setChecked also fires their listeners, which update the mirrors.
				if (redPacketInfo.treasury == 0) {// 如果圣宝里面没有
					treasuryMoney.setTextColor(getResources().getColor(R.color.kk_text_disable_gray));
					redPacketSwitch.setEnabled(false); //不可打开
					redPacketSwitch.setChecked(false); //关闭
					hornSwitch.setChecked(false);
					hornSwitch.setEnabled(false); // 圣宝为0不可放喇叭
				} else {
					treasuryMoney.setTextColor(getResources().getColor(R.color.kk_474747));
					redPacketSwitch.setEnabled(true); //可打开
					redPacketSwitch.setChecked(true); //默认开始
					hornSwitch.setEnabled(true);
				}
				treasuryMoney.setText(getResources().getString(R.string.kk_redpacket_treasury,
						CommonUtil.formatNumber(redPacketInfo.treasury)));
			}
			// 设置圣宝最大挖金额
			maxTreasuryMoney.setText(getResources().getString(R.string.kk_redpacket_max_treasury,
					CommonUtil.formatNumber(redPacketInfo.maxTreasury)));

			// 圣宝现有
			redBoxText.setText(getResources().getString(R.string.kk_redpacket_box_amount,
					CommonUtil.formatNumber(redPacketInfo.treasury)));

			delayTip.setText(ResourceUtil.getFormattedString(R.string.kk_delay_red_packet_tip,
					CommonUtil.formatDurationChinese(redPacketInfo.delaySeconds)));

			// 设置有效时间
			validTime.setText(getResources().getString(R.string.kk_redpacket_validity, "" + redPacketInfo.validTime));
			// 设置总共所需
			needMoney.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_total_need, CommonUtil.formatNumber(calcTotalNeed())));
			// The label follows isSpeakMessage as it stands at this refresh.
			if (isSpeakMessage)
				sendButton.setText(getResources().getString(R.string.kk_redpacket_send_delay,
						redPacketInfo.delaySeconds + ""));
			else
				sendButton.setText(getResources().getString(R.string.kk_redpacket_send));
			//点击发送
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks run in order, and the first one that fails shows its message and
					// stops the send. The order is: login, stealth, the first-recharge prompt, the
					// minimum amount, the count range, the amount being at least minNum and at
					// least the count, calcTotalNeed against CommonSetting.getActorStartTime(),
					// and finally the rich-level threshold, which the room owner skips.
					if (CommonSetting.getInstance().needsLogin()) {
						goLogin();
					} else if(CommonSetting.getInstance().isStealth()){
						CommonUtil.showToast(R.string.kk_redpacket_send_stealth_hint);
					}else{
						// 先弹首充
						if(showGoldPromptIfNeeded()){
							return;
						}

						// 最少数量 最多数量 等级要求
						int minNum = redPacketInfo.minNum;
						int maxNum = redPacketInfo.maxNum;
						int levelNeed = redPacketInfo.minRichLevel;
						// 红包数量
						int num = 0;
						// An unparsable count stays 0, which then fails the range check whenever
						// minNum is above 0.
						try {
							num = Integer.valueOf(numInput.getText().toString());
						} catch (Exception e) {
						}
						// 红包金额
						long redPacketMoney = 0;
						try {
							if (moneyInput.getText() != null && !TextUtils.isEmpty(moneyInput.getText().toString()))
								if(moneyInput.getText().toString().contains(",")){
									redPacketMoney = Long.valueOf(moneyInput.getText().toString().replace(",", ""));
								} else{
									redPacketMoney = Long.valueOf(moneyInput.getText().toString());
								}
							else
								redPacketMoney = 0;
						} catch (Exception e) {
						}
						if (redPacketMoney < 1000) {
							CommonUtil.showToast(getResources().getString(R.string.kk_redpacket_min_money,
									CommonUtil.formatNumber(minMoney)));
						} else if (num < minNum || num > maxNum) {
							CommonUtil.showToast(getResources().getString(R.string.kk_redpacket_num_toast,
									String.valueOf(minNum), String.valueOf(maxNum)));
						} else if (redPacketMoney < minNum || (redPacketMoney < num)) { // 红包总金额 不能小于 红包个数
							CommonUtil.showToast(getResources().getString(R.string.kk_redpacket_money_less));
						} else if (calcTotalNeed() > CommonSetting.getInstance().getActorStartTime()) {
							showNotEnoughMoneyDialog();
						} else if(CommonSetting.getInstance().getSelfId() != roomId && CommonSetting.getInstance().getRichLevel() < levelNeed) { // 等级门槛
							CommonUtil.showSingleButtonDialog(RedPacketActivity.this,
									getResources().getString(R.string.kk_redpacket_un_lv, String.valueOf(levelNeed)));
						} else {
							if (roomId > 0) {
								// The treasury part is the smaller of the treasury and the amount
								// when treasury use is on, and 0 otherwise. With an amount of
								// 5000, a treasury of 2000 gives 2000, and a treasury of 8000
								// gives 5000.
								long redPacketTreasureMoney = isUseRedPacket ? redPacketInfo.treasury > redPacketMoney ? redPacketMoney : (redPacketInfo.treasury) : 0;
								int speakStatus = isSpeakMessage ? 1 : 0;
								// onGetEvelopeResult hides this dialog when the reply arrives.
								showLoading();
								int delayStatus = delaySwitch.isChecked() ? 1 : 0;
								// Caches this send's inputs for the debug restore in initPageOne.
								if(RuntimeConfig.debugMode || RuntimeConfig.testMode){
									ObjectCache.getInstance().put("RP-money", redPacketMoney);
									ObjectCache.getInstance().put("RP-num", num);
									ObjectCache.getInstance().put("RP-delay", delaySwitch.isChecked());
									ObjectCache.getInstance().put("RP-speak", isSpeakMessage);
								}
								TaskQueue.getInstance().add(new SendRedPacketTask(RedPacketActivity.this, roomId, roomSource,
										redPacketMoney, num, redPacketTreasureMoney, speakStatus, delayStatus, verifyCode, RedPacketActivity.this::onGetEvelopeResult) {
									@Override
									public String getErrorMessage(SendRedPacketParser parser) {
										String errorMessage;
										if (parser.getCode() == 31060004L) {
											int howMuch = redPacketInfo.minRichLevel;
											errorMessage = getResources().getString(R.string.kk_redpacket_un_lv, String.valueOf(howMuch));
										} else if (parser.getCode() == 2003100601L) {
											errorMessage = ResourceUtil.getStringRes(R.string.kk_horn_redpacket_cant_immediately);
										} else  {
											errorMessage = super.getErrorMessage(parser);
										}
										return errorMessage;
									}
								});
							}
						}
					}
				}


			});

		}
	}

	/**
	 * Hides the loading dialog first. On success, it stores env.getMoney() via setActorStartTime
	 * and closes the screen through the handler; on failure, the screen stays open with its
	 * inputs.
	 */
	private void onGetEvelopeResult(SendRedPacketParser env) {
		hideLoading();
		if (env.isSuccess()) {
			long startTime = env.getMoney();
			CommonSetting.getInstance().setActorStartTime(startTime);
			handler.sendEmptyMessage(MSG_ON_BACK_PRESSED);
			RemarkReporter.insertNormalPage(RedPacketActivity.this, "18", "1806");
		}
	}

	/**
	 * Shows the first-recharge dialog only while the guide flag is set and both first-recharge
	 * values are 0. It then clears the flag, so the dialog appears once, and returns true so the
	 * send click stops there.
	 */
	public boolean showGoldPromptIfNeeded(){
		boolean show = false;
		if(AppSettings.getInstance().getFirstRechargePackageId() == 0
				&& AppSettings.getInstance().getFirstRechargeStatus() == 0
				&& AppSettings.getInstance().getFirstRechargeGuide()) {
			new FirstRechargeDialog(this, -1, this.roomId).show();
			AppSettings.getInstance().setFirstRechargeGuide(false);
			show = true;
		}
		return show;
	}

	/**
	 * The positive button records the tag "18" and opens the payment methods for this room.
	 */
	private void showNotEnoughMoneyDialog() {
		new CommonDialog.Builder(this).setMessage(getString(R.string.kk_not_enough_money)).
				setPositiveButtonRes(R.string.kk_give_money, dialog -> {
					CommonSetting.getInstance().setTagP("18");
					CommonUtil.openPaymentMethods(this, roomId);
				}).build().show();
	}

	/**
	 * Resolves the login activity by class name at runtime; if that class cannot be loaded, the
	 * stack trace is printed and nothing starts.
	 */
	public void goLogin() {
		Intent intent;
		try {
			Class<?> login = Class.forName("com.galmeto.kk.account.UserLogin");
			intent = new Intent(this, login);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		startActivity(intent);
	}

	/**
	 * Returns what the user pays beyond treasury money. With treasury use on, that is the amount
	 * minus the treasury when the amount is at least the treasury, and 0 otherwise; with it off,
	 * it is the full amount. hornBonus is then added if the horn is on. For example, an amount of
	 * 5000 with a treasury of 2000 and the horn on gives 3000 + 10000 = 13000, while 1500 against
	 * a treasury of 2000 gives 0 before the bonus.
	 */
	private Long calcTotalNeed() {
		long total = 0;
		long redPacketMoney = 0;
		try {
			// Same comma-stripping parse as in the send handler; unparsable text counts as 0.
			if (moneyInput.getText() != null && !TextUtils.isEmpty(moneyInput.getText().toString()))
				if(moneyInput.getText().toString().contains(",")){
					redPacketMoney = Long.valueOf(moneyInput.getText().toString().replace(",", ""));
				} else{
					redPacketMoney = Long.valueOf(moneyInput.getText().toString());
				}
			else
				redPacketMoney = 0;
		} catch (Exception e) {
		}
		if (isUseRedPacket) {
			if (redPacketMoney >= redPacketInfo.treasury) {
				total = redPacketMoney - redPacketInfo.treasury;
			}
		} else {
			total = redPacketMoney;
		}
		if (isSpeakMessage) { // 发言加价
			total += hornBonus;
		}
		return total;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Posts MSG_LOAD_ERROR with the message resource in arg1, for the retry view.
	 */
	private void showError(int resId) {
		Message msg = handler.obtainMessage(MSG_LOAD_ERROR);
		msg.arg1 = resId;
		handler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Hides the keyboard before closing, whichever path ends up calling finish.
	 */
	@Override
	public void finish() {
		if(moneyInput != null){
			CommonUtil.hideSoftInput(this, moneyInput);
		}
		super.finish();
	}

	/**
	 * Unregisters from RequestDispatcher and drops every pending handler message, including a
	 * delayed hint hide, so none of them run after destroy.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (requestTag != null) {
			RequestDispatcher.getInstance().unregister(requestTag);
			requestTag = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Acts only on ParseResultHolder results: one state finishes the screen, another reloads the
	 * config, and all other states are ignored.
	 */
	@Override
	public void onResult(ResponseParser parser) throws Exception {
		if (parser instanceof ParseResultHolder) {
			int type = parser.getState();
			switch (type) {
				case -65516:
					finish();
					break;
				case -65501:
					loadCoffers();
					break;
			}
		}
	}

	/**
	 * Serves the fixed list of page views. instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	public class RedPacketPagerAdapter extends PagerAdapter {

		public List<View> pages;

		public RedPacketPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View container,
										Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * A tab tap only selects its page; the styling and the cursor follow through
	 * TabPageChangeListener.
	 */
	public class TabClickListener implements View.OnClickListener {

		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}

	}

}
