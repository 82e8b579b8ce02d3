/*
 * Runs a phone login screen where the user enters a phone number, asks for an SMS verification
 * code and logs in with it. The number field regroups input into three, four and four digits. The
 * login button unlocks only when that field holds 13 characters and the code field holds six. A
 * background Timer counts down the resend delay and posts each tick to the Handler, which updates
 * the code button on the main thread. The activity registers with RequestDispatcher in onCreate
 * and unregisters in onDestroy, and login replies reach onResult through that registration. Past
 * numbers load from AccountManager into a dropdown where each can be picked or deleted.
 */
package com.galmeto.kk.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.NewUserGuideActivity;
import com.galmeto.kk.struct.AdSlotIds;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机动态密码登录界面
 */
public class StartPhoneLogin extends BaseActivity implements ResultCallback<ResponseParser> {

    /**
     * Key returned by RequestDispatcher.register; onDestroy passes it to unregister so onResult
     * stops receiving replies.
     */
    private String listenerId;
    /**
     * Holds the number in grouped form, such as 138 1234 5678; every path that sends or compares
     * it strips the spaces first.
     */
    public EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton;
    private Button getCodeButton;
    private ImageButton clearCodeButton;
    private View clearPhoneButton;

    private TimerTask countdownTask;//倒计时任务
    /**
     * Seconds left before a new code can be requested; it is decremented and read on the Timer
     * thread to choose which message to post.
     */
    private int countdownSeconds;//倒计时秒
    private Timer countdownTimer;
    private boolean counting;
    private View phoneEditLayout;//整个输入界面
    private View usernameLayout;
    private AccountManager historyStore;
    /**
     * Filled from AccountManager in loadPhoneHistory; the dropdown adapter and its delete handler
     * read and shrink this same list.
     */
    private List<AdSlotIds> historyItems = new ArrayList<>();
    private PopupWindow historyPopup;
    /**
     * True while the dropdown is on screen; toggleHistoryDropdown reads it to choose between
     * showing and dismissing, and dismissListener clears it.
     */
    private boolean historyShowing = false;
    private ImageView arrowIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_start_phone_login_layout);
        // Registered before any request can be sent, so login replies reach onResult.
        listenerId = RequestDispatcher.getInstance().register(this);
        historyStore = AccountManager.getInstance();
        // Read before initViews, which puts this number in the field and requests a code for it at
        // once.
        presetPhone = getIntent().getStringExtra("phoneNum");
        initViews();
        // Also covers the case where nothing was filled, so the text watcher never ran to set the
        // button.
        updateLoginButton();
    }

    private LoadingProgressDialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sets the number and then invokes the get-code button's click listener, so a code is
     * requested straight away. setText runs the text watcher first, which regroups the number.
     */
    public void fillPhone(String phoneNum) {
        if (phoneEdit != null) {
            phoneEdit.setText(phoneNum);
        }
        if (getCodeButton != null) {
            getCodeButton.callOnClick();
        }
    }

    @Override
    protected void onResume() {
        // Page key 30 matches the key used by every RemarkReporter call on this screen.
        BaseActivityCallback.pageName = "30";
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().unregister(listenerId);
        listenerId = null;
        dismissLoadingDialog();
        loadingDialog = null;
        if (historyPopup != null) {
            historyPopup.dismiss();
            historyPopup = null;
        }
        // Cancelling the task and the timer stops further ticks. Queued messages are removed and
        // the handler field is nulled, so a tick that runs afterwards finds no handler and posts
        // nothing.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Receives countdown ticks from the Timer thread and changes the code button on the main
     * thread. Message what 1 carries the remaining seconds as a string in obj and keeps the button
     * disabled; what 2 means the count reached zero.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String num = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    getCodeButton.setText(num + getString(R.string.verify_code_common));
                    getCodeButton.setEnabled(false);
                    break;
                case 2:
                    getCodeButton.setText(R.string.again_verify_code);
                    // Re-enables the button only if the field still holds a full grouped number of
                    // 13 characters.
                    if(phoneEdit.getText().length() == 13){
                        getCodeButton.setEnabled(true);
                    }
                    // Stops the Timer so the task does not keep running after reaching zero.
                    countdownTimer.cancel();
                    counting = false;
                    break;

                default:
                    break;
            }

        }
    };
    private String presetPhone;

    @Override
    public void onBackPressed() {
        // Unlike the close button, the back key finishes without reporting an event or setting
        // loginPending.
        finish();
    }

    private void initViews() {
        phoneEditLayout = findViewById(R.id.phone_edit_layout);
        usernameLayout = findViewById(R.id.login_username_layout);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        clearPhoneButton = findViewById(R.id.delete_phonenum_button);//清除手机号按钮
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText(null);
            }
        });
        clearCodeButton = (ImageButton) findViewById(R.id.delete_code_button);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText(null);
            }
        });
        getCodeButton = (Button) findViewById(R.id.get_verify_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
                RemarkReporter.insertNormalRemarkPairs("30", "3002",
                        new String[]{"param", phoneEdit.getText().toString().replaceAll(" ", "")});
            }
        });
        // 13 characters fits 11 digits plus the two grouping spaces.
        phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                    getCodeButton.setEnabled(false);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    // Rebuilds the text with spaces only at indexes 3 and 8. Stray spaces
                    // elsewhere are dropped. When the buffer reaches length 4 or 9 with a digit
                    // last, a space is inserted before that digit, so typing 1384 turns 1384 into
                    // 138 4.
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' '){
                            continue;
                        } else{
                            buffer.append(s.charAt(i));
                            if (buffer.length() == 4 || buffer.length() == 9){
                                if (buffer.charAt(buffer.length()-1) != ' '){
                                    buffer.insert(buffer.length()-1, ' ');
                                }
                            }
                        }
                    }
                    // Rewrites only when the text changed. The setText below runs this watcher
                    // again; on that pass buffer equals s, which ends the recursion.
                    if (!buffer.toString().equals(s.toString())){
                        // Places the cursor after the edited character. If that spot now holds an
                        // inserted space, the cursor moves past it when typing and back before it
                        // when deleting. A single-character deletion elsewhere moves it back one,
                        // and Math.min keeps it inside the new text.
                        int index = start + 1;
                        if (start < buffer.length() && buffer.charAt(start) == ' '){
                            if (before == 0){
                                index ++;
                            } else {
                                index--;
                            }
                        }else {
                            if (before == 1){
                                index--;
                            }
                        }
                        phoneEdit.setText(buffer.toString());
                        phoneEdit.setSelection(Math.min(index, buffer.length()));
                    }
                    updateLoginButton();
                    // Get-code is enabled only for a complete grouped number.
                    if (phoneEdit.getText().length() == 13){
                        getCodeButton.setEnabled(true);
                    } else{
                        getCodeButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A tap shows the cursor again, because picking a history entry or opening the dropdown
        // hides it.
        phoneEdit.setOnClickListener(v -> phoneEdit.setCursorVisible(true));
        phoneEdit.setOnFocusChangeListener((view, gainFocus) -> {
            if (!gainFocus){
                clearPhoneButton.setVisibility(View.GONE);
            } else {
                phoneEdit.setCursorVisible(true);
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    //获取输入框焦点
                    RemarkReporter.insertNormalPageLogged("30", "3006");
                }

            }

        });
        codeEdit = (EditText) findViewById(R.id.edit_verify_code);
        // Six characters is the same code length that updateLoginButton requires.
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearCodeButton.setVisibility(View.GONE);
                } else {
                    clearCodeButton.setVisibility(View.VISIBLE);
                }
                updateLoginButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    clearCodeButton.setVisibility(View.GONE);
                } else
                {
                    if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
                        clearCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        //获取输入框焦点
                        RemarkReporter.insertNormalPageLogged("30", "3005");
                    }
                }
            }
        });

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the loading dialog appears.
                CommonUtil.hideSoftInputForActivity(StartPhoneLogin.this);
                login();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.left_bt);
        if(btnClose != null)
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemarkReporter.insertNormalPage(null, "30", "3004");
                    ((BaseActivityCallback)callback).loginPending.set(true);
                    finish();
                }
            });
        // History loads before the preset number, so a number supplied by the intent replaces the
        // first history entry in the field.
        loadPhoneHistory();
        if (!TextUtils.isEmpty(presetPhone)){
            fillPhone(presetPhone);
        }
        // Tapping the screen background hides the keyboard.
        findViewById(R.id.kk_start_phone_login_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideSoftInputForActivity(StartPhoneLogin.this);
            }
        });

        findViewById(R.id.kk_account_appeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartPhoneLogin.this, AppealIdActivity.class));
            }
        });
    }

    private void loadPhoneHistory() {
        // Replaces historyItems only when the store returns entries, so a null or empty result
        // leaves the list unchanged.
        List<AdSlotIds> list=historyStore.getHistory(-5);
        if(list!=null&&list.size()>0){
            historyItems.clear();
            historyItems.addAll(list);
        }
        arrowIcon = findViewById(R.id.arrow_icon);
        if (historyItems.size()>0){
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleHistoryDropdown();
                }
            });
            //默认显示历史记录第一项
            String phone = historyItems.get(0).primaryId;
            // Builds the grouped form from the first 11 characters; primaryId needs at least 11
            // characters, since substring(7, 11) throws otherwise.
            if (!TextUtils.isEmpty(phone)) {
                String text = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
                phoneEdit.setText(text);
                phoneEdit.setSelection(text.length());
            }
        }else{
            // Without history the arrow is hidden, and the code button stays disabled until the
            // watcher sees a full number.
            arrowIcon.setVisibility(View.GONE);
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * Called from onCreate and from both text watchers; it needs both fields full, at 13 and 6
     * characters, which are the caps set by their length filters.
     */
    public void updateLoginButton() {

        if(phoneEdit.getText().length() == 13 && codeEdit.getText().length() == 6){
            loginButton.setEnabled(true);
        }else{
            loginButton.setEnabled(false);
        }

    }

    private void requestVerifyCode() {
        // Strips every run of spaces, so 138 1234 5678 is sent as 13812345678; an empty field
        // sends nothing.
        String phoneNumber = phoneEdit.getText().toString().replaceAll(" +","");
        if (!TextUtils.isEmpty(phoneNumber)) {
            TaskQueue.getInstance().add(new KeywordRequest(this, result -> {
                // Code 0 starts a 60-second countdown and moves focus to the code field. Code
                // 1220009 shows the count-limit dialog. Any other code shows the message
                // ErrorMessages maps it to and logs it.
                if (result.getCode() == 0) {
                    startCountdown(60);
                    CommonUtil.showToast(StartPhoneLogin.this, R.string.get_verify_code);
                    codeEdit.requestFocus();
                } else if (result.getCode() == 1220009L) {
                    CommonUtil.showMessageDialogById(StartPhoneLogin.this, R.string.login_phone_count_limit);
                } else {
                    CommonUtil.showToast(StartPhoneLogin.this, ErrorMessages.getMessage(result.getCode()));
                    Logger.info(TAG, "get sms code failed = " + result.getCode());
                }
            }, phoneNumber, 8));
        }
    }

    private void startCountdown(int defaultTime) {
        // Resets the count, replaces any running Timer and schedules ticks on a daemon Timer with
        // no delay and a one-second period. Starting at 60, the first tick runs at once and shows
        // 59, and the zero message follows about 59 seconds later.
        countdownSeconds = defaultTime;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer(true);
        countdownTimer.schedule(createCountdownTask(), 0, 1000);
        counting = true;
    }

    private TimerTask createCountdownTask() {
        // Cancels the previous task so an earlier countdown cannot keep ticking alongside the new
        // one.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                countdownSeconds--;
                // Reads the field once, so the null check and the send use the same handler even
                // if onDestroy clears the field on the main thread.
                Handler h = handler;
                if (h != null) {
                    if (countdownSeconds == 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        h.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = countdownSeconds + "";
                        h.sendMessage(msg);
                    }
                }
            }
        };
        return countdownTask;
    }

    /**
     * Runs on every dismissal, including an outside touch and picking a number, so the flag and
     * the arrow match what is on screen.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            historyShowing = false;
            if (arrowIcon != null){
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }
        }
    };

    /**
     * A popup kept from before is shown or dismissed according to historyShowing. Dismissing
     * through this method also drops the popup, so the next toggle builds a new one. Picking an
     * item dismisses without dropping it, so that popup is reused.
     */
    private void toggleHistoryDropdown(){
        if (historyItems == null || historyItems.size() < 0) {
            return;
        }
        if (historyPopup != null) {
            if (!historyShowing){
                historyPopup.showAsDropDown(usernameLayout);
                // While the list is open, the clear button and the cursor are hidden.
                clearPhoneButton.setVisibility(View.GONE);
                phoneEdit.setCursorVisible(false);
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
                historyShowing = true;
            }else {
                historyShowing = false;
                historyPopup.dismiss();
                historyPopup = null;
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }
        } else {
            // createHistoryDropdown leaves historyShowing false, so a freshly built popup is
            // shown.
            createHistoryDropdown();
            if (!historyShowing){
                historyShowing = true;
                historyPopup.showAsDropDown(usernameLayout);
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
            }else{
                historyShowing = false;
                historyPopup.dismiss();
                historyPopup = null;
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }
        }
    }

    private void createHistoryDropdown(){
                // 弹出下拉列表
        // 列表展示
        ListView list = new ListView(StartPhoneLogin.this);
        // The adapter reads historyItems directly, so removals show up after notifyDataSetChanged.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return historyItems.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when none is recycled; otherwise it reuses the holder stored
                // in the row's tag.
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(StartPhoneLogin.this).inflate(R.layout.kk_start_user_login_dropdown,
                            parent, false);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.textview);
                    holder.deleteButton = convertView.findViewById(R.id.delete);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.textView.setText(historyItems.get(position).primaryId);
                // Listeners are rebound on every getView call, so a recycled row acts on its
                // current position.
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneId = historyItems.get(position).primaryId;
                        // Uses the same 3-4-4 grouping as loadPhoneHistory; the watcher then sees
                        // 13 characters and enables the code button.
                        String text = phoneId.substring(0,3) + " " + phoneId.substring(3,7) + " " + phoneId.substring(7,11);
                        phoneEdit.setText(text);
                        phoneEdit.setCursorVisible(false);
                        // Dismissing fires dismissListener, which resets the flag and the arrow;
                        // the popup object itself is kept.
                        if (historyPopup != null) {
                            historyPopup.dismiss();
                        }
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 删除
                        historyStore.updateHistory(historyItems.get(position).primaryId, null,
                                -5, 1);
                        // The entry is removed from the store first and then from the local list
                        // that backs the adapter.
                        AdSlotIds item = historyItems.get(position);
                        historyItems.remove(item);

                        // the input field holds the number with grouping spaces
                        final String phone = phoneEdit.getText().toString();
                        // Compares with spaces removed, because the field holds the grouped form
                        // and primaryId holds the bare digits.
                        if (!TextUtils.isEmpty(phone) && phone.replaceAll(" +", "").equals(item.primaryId)) {
                            if(historyItems.size() > 0) {
                                // Sets the bare number; the text watcher regroups it into 3-4-4
                                // form.
                                phoneEdit.setText(historyItems.get(0).primaryId);
                            }
                            else {
                                phoneEdit.setText("");
                                if(historyPopup != null && historyPopup.isShowing())
                                    historyPopup.dismiss();
                            }
                        }
                        // Refreshes the list so the deleted row disappears.
                        notifyDataSetChanged();
                    }
                });

                return convertView;
            }
        });
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_eeeeee)));
        list.setDividerHeight(CommonUtil.dpToPx(this, 1.0F));
        CommonUtil.dpToPx(this, 10.0F);

        // 弹出框
        historyPopup = new PopupWindow(list, phoneEditLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        historyPopup.setOutsideTouchable(true);
        historyPopup.setBackgroundDrawable(getResources().getDrawable(R.color.kk_f7f7f7));
        // 获取焦点
        historyPopup.setFocusable(true);
        historyPopup.setOnDismissListener(dismissListener);
        // A new popup starts hidden; the caller shows it next.
        historyShowing = false;
    }


    /**
     * Does nothing when either field is empty, and the login button is disabled in that case
     * anyway. The outcome arrives later in onResult.
     */
    public void login() {
        String phoneNumber = phoneEdit.getText().toString().replaceAll(" +","");

        if(TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        String verifyCode = codeEdit.getText().toString();
        if(TextUtils.isEmpty(verifyCode)){
            return;
        }
        // Kept so onResult can save the number that was actually submitted, even if the field
        // changes during the request.
        pendingPhone = phoneNumber;
        showLoadingDialog();
        LoginManager.getInstance().loginWithPassword(phoneNumber, verifyCode);
        RemarkReporter.insertNormalPage(null, "30", "3003");
    }

    private void showLoadingDialog() {
        ensureLoadingDialog();
        loadingDialog.show();
    }

    /**
     * Builds the dialog once and reuses it. It cannot be cancelled by the back key or an outside
     * touch, so it stays up until onResult or onDestroy dismisses it.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_logining));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
    }

    private String pendingPhone;

    @Override
    public void onResult(ResponseParser result) throws Exception {
        // Only state 40001011 is handled, and replies in any other state are ignored. The dialog
        // is dismissed for every reply in that state, whatever its code.
        switch (result.getState()) {
            case 40001011: {
                dismissLoadingDialog();
                if (result.getCode() == 0) {
                    // Stores the submitted number together with the token from the reply; this
                    // cast requires the parser for this state to be a ParseResultHolder.
                    AccountManager.getInstance().updateHistory(pendingPhone, ((ParseResultHolder)result).getToken(),
                            -4, 2);
                    CommonUtil.showToast(this, R.string.kk_room_http_login_success);

                    // Success is sent out before the next screen opens and this one finishes.
                    notifyLoginSuccess();

                    // A guide screen opens only when the intent asks for it and the source channel
                    // matches the Baidu channel. Otherwise MainActivity opens only when the login
                    // came from Loading.
                    if (getIntent().getBooleanExtra(UserLogin.needGuideKey, false)
                            && Channel.CHANNEL_BAIDU.hasCode(AppSettings.getInstance().getSourceChannel())) {
                        startActivity(new Intent(this, NewUserGuideActivity.class));
                    } else {
                        if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                    }
                    finish();
                } else if (result.getCode() == 1310108L) {
                    CommonUtil.showSingleButtonDialog(this, ErrorMessages.getMessage(result.getCode()));
                } else if(result.getCode() != 1130108L) {
                    CommonUtil.showToast(this, ErrorMessages.getMessage(result.getCode()));
                    Logger.error(TAG, "phone login failed rc == " + result.getCode());
                }
            } break;
        }

    }

    private void notifyLoginSuccess() {
        // Sends request -65528 with an empty argument array through RequestDispatcher.
        RequestDispatcher.getInstance().sendRequest(-65528, new Object[]{});
    }

    /**
     * Keeps a row's text and delete views in its tag so getView skips findViewById on recycled
     * rows.
     */
    static class ViewHolder {
        TextView textView;
        View deleteButton;
    }
}
