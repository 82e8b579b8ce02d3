/*
 * Activity screen for signing in with an account ID and a password, prefilled from the accounts
 * AccountManager stores for loginType. A PopupWindow dropdown lists those saved accounts. Picking
 * one fills the ID field and may mask the password field with a placeholder, so doLogin sends the
 * stored value instead of the typed text. The userEdited flag records whether the password text
 * came from the user: the text watchers set it, and each prefill resets it afterwards. Login
 * requests go to LoginManager, and their results come back through onResult, which is registered
 * with RequestDispatcher in onCreate and unregistered in onDestroy.
 */
package com.galmeto.kk.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.findpwd.FindPwdPhoneOrIdActivity;
import com.galmeto.kk.struct.AdSlotIds;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.cfg.KKConfig;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartKKLogin extends BaseActivity implements View.OnClickListener, ResultCallback<ResponseParser> {

    /**
     * Message codes handled by LoginHandler. REFRESH_USER_LIST is posted after deleteAccount
     * removes an account. CHECK_NETWORK is posted 200 ms after initViews finds both fields empty.
     */
    private static final int REFRESH_USER_LIST = 48;
    private static final int CHECK_NETWORK = 2;
    /**
     * Passed unchanged to getAccounts, loginWithCredentials and setLoginWithoutLogout.
     * phoneWatcher also compares it with -4.
     */
    private int loginType = -2;

    private AccountManager accountStore;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button loginButton;
    private ImageButton deletePhoneButton;
    private ImageButton dropdownButton;
    private PopupWindow dropdownWindow;
    /**
     * Mirrors whether the popup is on screen. toggleDropdown reads it to choose between show and
     * dismiss. dismissListener, LoginHandler and the phone touch listener set it back to false.
     */
    private boolean dropdownShowing;
    private View loginEditLayout;
    /**
     * 下拉框
     */
    private View usernameLayout;
    /**
     * 删除用户 listview
     */
    ListView dropdownList;

    /**
     * 删除按钮对应的下拉框数据
     */
    List<HashMap<String, Object>> dropdownData;

    /**
     * Rebuilt by showDropdown every time the popup is created, always over the dropdownData list
     * built in the same call.
     */
    DropdownAdapter dropdownAdapter;
    /**
     * 是否手动输入过
     */
    private boolean userEdited = false;
    /**
     * 登录进度框
     */
    private LoadingProgressDialog loadingDialog;

    private ImageButton deletePwdButton;
    private ImageView showPasswordView;
    private TextView forgetPwdView;

    /**
     * Filled by initSavedAccounts. Row i of dropdownData is built from element i here, so the row
     * click handlers index into this list by adapter position.
     */
    private ArrayList<AdSlotIds> savedAccounts = new ArrayList<AdSlotIds>();
    /**
     * 下拉列表关闭时的监听事件
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // This runs for any dismissal, including outside touches and back presses, so the flag
            // and the arrow icon stay in step with the popup.
            dropdownShowing = false;
            if (dropdownButton != null)
                dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
        }
    };


    /**
     * Nulled in onDestroy after its pending messages are removed.
     */
    private LoginHandler handler = new LoginHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a delayed message cannot keep a
     * destroyed screen reachable. A message that arrives after the activity has been collected
     * does nothing.
     */
    private static class LoginHandler extends Handler {

        private WeakReference<StartKKLogin> ref;

        public LoginHandler(StartKKLogin host) {
            super();
            ref = new WeakReference<StartKKLogin>(host);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final StartKKLogin host = ref.get();
            if (host != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHECK_NETWORK:
                        CommonUtil.checkNetwork(host);
                        break;
                    case REFRESH_USER_LIST:
                        // Runs after deleteAccount has changed dropdownData. It redraws the rows
                        // and resizes the popup. When no accounts remain, it closes the popup,
                        // clears both fields, hides the arrow and shrinks the clear button's right
                        // margin to 5 px, since the arrow no longer sits beside it.
                        host.dropdownAdapter.notifyDataSetChanged();
                        host.dropdownWindow.update();
                        if (host.dropdownData == null || host.dropdownData.size() == 0) {
                            if (host.dropdownWindow != null) {
                                host.dropdownShowing = false;
                                host.dropdownWindow.dismiss();
                                host.dropdownWindow = null;
                            }
                            host.phoneEdit.setText("");
                            host.verifyCodeEdit.setText("");
                            host.dropdownButton.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams res = (RelativeLayout.LayoutParams) host.deletePhoneButton
                                    .getLayoutParams();
                            res.setMargins(0, 0, 5, 0);
                            host.deletePhoneButton.setLayoutParams(res);
                        }

                        break;
                }
            }
        }
    }

    /**
     * getView is overridden, so rows are bound by hand from the "name" key, and the from/to arrays
     * passed to SimpleAdapter do not drive the binding. getCount reads the list this adapter was
     * built with.
     */
    class DropdownAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> items;

        public DropdownAdapter(Context context, List<HashMap<String, Object>> items, int resource, String[] from,
                               int[] to) {
            super(context, items, resource, from, to);
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the row's map.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unused")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            System.out.println(position);
            DropdownViewHolder holder;
            // Standard view-holder reuse: a new row is inflated only when no recycled view is
            // given, and the holder is stored in the tag.
            if (convertView == null) {
                holder = new DropdownViewHolder();
                convertView = LayoutInflater.from(StartKKLogin.this).inflate(R.layout.kk_start_user_login_dropdown,
                        parent, false);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
                holder.textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (DropdownViewHolder) convertView.getTag();
            }

            holder.textView.setText(items.get(position).get("name").toString());
            // Picking a row fills the ID field and decides whether the stored password applies.
            // With rememberAllPasswords set, every row qualifies, because position is never
            // negative. Otherwise only row 0 does. For example, tapping row 2 clears the password
            // field, so the user has to type one.
            holder.textView.setOnClickListener(v -> {
                String accountID = savedAccounts.get(position).primaryId;
                // This setText runs phoneWatcher, which sets userEdited to true and may clear the
                // password field. The code below then sets the password field again.
                phoneEdit.setText(accountID);
                RemarkReporter.insertNormalRemarkPairs("31", "3107", new String[]{"param", accountID});
                boolean isFirstItem;
                if (KKConfig.rememberAllPasswords) {
                    isFirstItem = position >= 0;
                } else {
                    isFirstItem = position == 0;
                }
                if (isFirstItem) {
                    // The masking setText below triggers the password watcher, which sets
                    // userEdited to true. Resetting it to false must come after that call, so that
                    // doLogin sends savedPassword and not the twelve asterisks.
                    savedPassword = savedAccounts.get(position).tertiaryId;
                    if (!TextUtils.isEmpty(savedPassword)) {
                        verifyCodeEdit.setText("************");
                        passwordHidden = true;
                        userEdited = false;
                        showPasswordView.setVisibility(View.GONE);
                        showPasswordView.setBackgroundResource(R.drawable.kk_pwd_hide);
                        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        verifyCodeEdit.setText("");
                    }
                } else {
                    verifyCodeEdit.setText("");
                }


                AppSettings.getInstance().setLoginWithoutLogout(loginType);


                // Closes the popup after a pick and nulls it, so the next open rebuilds the list
                // from savedAccounts.
                if (dropdownWindow != null) {
                    if (dropdownButton != null) {
                        dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
                    }
                    dropdownShowing = false;
                    dropdownWindow.dismiss();
                    dropdownWindow = null;
                }

            });
            // Deleting goes through a confirmation dialog in deleteAccount. Nothing changes until
            // the user confirms.
            holder.deleteButton.setOnClickListener(v -> {
                if (savedAccounts.size() <= 0) {
                    return;
                }
                deleteAccount(savedAccounts, position);

            });
            return convertView;
        }


    }

    class DropdownViewHolder {
        private TextView textView;
        private ImageButton deleteButton;
    }


    @Override
    public void onClick(View v) {
        // initSavedAccounts registers this activity only as the dropdown arrow's click listener.
        toggleDropdown(v);
    }

    /**
     * If a popup exists, it is shown or dismissed according to dropdownShowing. Otherwise
     * showDropdown builds a new one and leaves the flag false, so the show branch runs. Every
     * dismissal here nulls the window, so reopening always reflects the current account list.
     */
    private void toggleDropdown(View v) {
        if (savedAccounts == null || savedAccounts.size() < 0) {
            return;
        }

        if (dropdownWindow != null) {
            if (!dropdownShowing) {
                dropdownWindow.showAsDropDown(usernameLayout);
                deletePhoneButton.setVisibility(View.GONE);
                phoneEdit.setCursorVisible(false);
                dropdownButton.setImageResource(R.drawable.kk_active_arrow_up);
                dropdownShowing = true;
            } else {
                dropdownShowing = false;
                dropdownWindow.dismiss();
                dropdownWindow = null;
                dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
            }
        } else {
            showDropdown(savedAccounts);
            if (!dropdownShowing) {
                dropdownShowing = true;
                dropdownWindow.showAsDropDown(usernameLayout);
                deletePhoneButton.setVisibility(View.GONE);
                phoneEdit.setCursorVisible(false);
                dropdownButton.setImageResource(R.drawable.kk_active_arrow_up);
            } else {
                dropdownShowing = false;
                dropdownWindow.dismiss();
                dropdownWindow = null;
                dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
            }
        }
    }

    /**
     * Builds one map per account, holding "name" (the primaryId) and "drawable", then wraps the
     * rows in a ListView inside a focusable PopupWindow. The popup is as wide as loginEditLayout,
     * so that layout must already be measured. It is only called from a click, after layout has
     * run.
     */
    private void showDropdown(ArrayList<AdSlotIds> savedAccounts) {
        dropdownData = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < savedAccounts.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", savedAccounts.get(i).primaryId);
            map.put("drawable", R.drawable.kk_kecked_dialog_close_normal);
            dropdownData.add(map);
        }

        dropdownAdapter = new DropdownAdapter(this, dropdownData, R.layout.kk_start_user_login_dropdown, new String[]{
                "name", "drawable" }, new int[]{ R.id.textview, R.id.delete });

        dropdownList = new ListView(this);


        dropdownList.setAdapter(dropdownAdapter);
        dropdownList.setDivider(new ColorDrawable(this.getResources().getColor(R.color.kk_eeeeee)));

        int padding = CommonUtil.dpToPx(this, 10.0f);
        dropdownList.setDividerHeight(CommonUtil.dpToPx(this, 1.0f));

        // The last argument makes the popup focusable, so it takes touches and key events while it
        // is open.
        dropdownWindow = new PopupWindow(dropdownList, loginEditLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches and focus let the popup close itself. dismissListener then resets the
        // showing flag and the arrow icon.
        dropdownWindow.setOutsideTouchable(true);
        dropdownWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.kk_f7f7f7));
        dropdownWindow.setFocusable(true);
        dropdownWindow.setOnDismissListener(dismissListener);
        dropdownShowing = false;
    }


    /**
     * 密码是否以密文显示
     */
    private boolean passwordHidden = true;


    /**
     * On confirm, the account is updated through accountStore. Rows whose "name" matches the
     * account ID ignoring case are removed from dropdownData. The first element of firstAccounts
     * whose ID matches exactly is removed, and the next remaining ID is shown. The adapter passes
     * savedAccounts in, so this also changes the list that row clicks index into.
     */
    @SuppressLint("ResourceAsColor")
    public void deleteAccount(final ArrayList<AdSlotIds> firstAccounts, final int position) {
        CommonDialog dialog = new CommonDialog.Builder(this).setMessageRes(R.string.delete_account_info)
                .setNeutralButtonRes(R.string.kk_delete, commonDialog -> {
                    String accountId = firstAccounts.get(position).primaryId;
                    accountStore.updateAccount(accountId, null, 0, 1);

                    if (dropdownData != null && dropdownData.size() > 0) {
                        // 从dropdown删除Account
                        for (int i = 0; i < dropdownData.size(); i++) {
                            // 与数组dropdwon内的值一致
                            if (((String) dropdownData.get(i).get("name")).equalsIgnoreCase(accountId)) {
                                dropdownData.remove(i);
                            }
                        }
                    }

                    if (firstAccounts != null && firstAccounts.size() > 0) {
                        for (int j = 0; j < firstAccounts.size(); j++) {
                            String username = firstAccounts.get(j).primaryId;

                            // 与数组firstAccounts内的值一致
                            if (username.equals(accountId)) {
                                firstAccounts.remove(j);
                                // 删除后显示剩下的第一个账号
                                if (firstAccounts.size() > 0) {
                                    // This runs phoneWatcher, which clears a masked password
                                    // field, so the shown ID never appears with the deleted
                                    // account's placeholder.
                                    phoneEdit.setText(firstAccounts.get(0).primaryId);
                                }
                                break;
                            }
                        }
                    }
                    // The adapter refresh and the empty-list cleanup are posted through the
                    // handler instead of being done inline in the dialog callback.
                    Message m = handler.obtainMessage(REFRESH_USER_LIST);
                    handler.sendMessage(m);
                }).build();
        dialog.show();
    }


    /**
     * The ID that RequestDispatcher returns from register. onDestroy needs it to unregister this
     * activity.
     */
    private String httpCallbackId;
    /**
     * Sets phoneFocused so doLogin reports the ID field once per focus. On focus, the clear button
     * is hidden when the field is empty. When the arrow is hidden, clearButtonParams is applied.
     * Losing focus always hides the clear button.
     */
    private TextView.OnFocusChangeListener phoneFocusListener = new TextView.OnFocusChangeListener() {

        public void onFocusChange(View view, boolean isFocus) {
            if (isFocus) {
                phoneFocused = true;
                if (phoneEdit.getText().length() > 0) {
                    if (!phoneFocusPending) {
                        deletePhoneButton.setVisibility(View.VISIBLE);
                        phoneFocusPending = false;
                    }
                    if (dropdownButton.getVisibility() == View.GONE) {
                        deletePhoneButton.setLayoutParams(clearButtonParams);
                    }
                } else {
                    deletePhoneButton.setVisibility(View.GONE);
                }
            } else {
                deletePhoneButton.setVisibility(View.GONE);
            }

        }
    };
    /**
     * The stored password of the account currently shown. doLogin sends it when userEdited is
     * false. onDestroy empties it.
     */
    private String savedPassword;
    private boolean phoneFocusPending = true;

    /**
     * Layout params captured from the clear button in initSavedAccounts. They are reapplied
     * whenever the dropdown arrow is hidden.
     */
    RelativeLayout.LayoutParams clearButtonParams;

    /**
     * accountStore must be set before initViews, because initSavedAccounts loads the accounts from
     * it. The callback is registered before any login can start.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        Logger.debug(TAG, "===1229  startKKlogin onCreate");
        super.onCreate(arg0);

        setContentView(R.layout.kk_start_kk_login_layout);

        httpCallbackId = RequestDispatcher.getInstance().register(this);
        accountStore = AccountManager.getInstance();
        ensureLoadingDialog();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "===1229  startKKlogin onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // The page name is set before the base onResume runs.
        BaseActivityCallback.pageName = "31";
        super.onResume();
    }

    /**
     * Views are looked up and listeners attached here. The order matters, because the text
     * watchers must not see the prefill.
     */
    private void initViews() {

        loginEditLayout = findViewById(R.id.login_edit_layout);
        usernameLayout = findViewById(R.id.login_username_layout);
        ImageView mBackView = (ImageView) findViewById(R.id.left_bt);
        if (mBackView != null) {
            // Sets loginPending on the base callback before leaving through the normal back
            // handling.
            mBackView.setOnClickListener(v -> {
                ((BaseActivityCallback) callback).loginPending.set(true);
                super.onBackPressed();
            });
        }

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);

        loginButton = (Button) findViewById(R.id.login_btn);
        // The accounts are prefilled before either text watcher is attached, so the prefill's
        // setText calls neither run phoneWatcher nor flip userEdited.
        initSavedAccounts();
        phoneEdit.addTextChangedListener(phoneWatcher);
        dropdownShowing = false;
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyFocused = true;
                    showPasswordView.setVisibility(View.VISIBLE);
                    if (verifyCodeEdit.getText().length() > 0) {
                        deletePwdButton.setVisibility(View.VISIBLE);
                    } else {
                        deletePwdButton.setVisibility(View.GONE);
                    }
                } else {
                    deletePwdButton.setVisibility(View.GONE);
                    showPasswordView.setVisibility(View.GONE);
                }
            }
        });
        loginButton.setOnClickListener(v -> {
            doLogin();


        });

        // Returns false so the EditText still handles the touch itself, placing the cursor and
        // opening the keyboard. It also shows the clear button when there is text.
        phoneEdit.setOnTouchListener((v, event) -> {
            dropdownShowing = false;
            if (phoneEdit.getText().length() > 0) {
                deletePhoneButton.setVisibility(View.VISIBLE);
            }
            phoneEdit.setCursorVisible(true);
            // 不拦截触摸事件
            return false;
        });
        forgetPwdView = (TextView) findViewById(R.id.login_forget_layout);
        forgetPwdView.setOnClickListener(v -> openForgetPassword());
        registerForgetBar = findViewById(R.id.register_forget_bar);
        // Tapping the background hides the soft keyboard for both fields.
        findViewById(R.id.kk_login_ll).setOnClickListener(v -> {
            CommonUtil.hideSoftInput(StartKKLogin.this, phoneEdit);
            CommonUtil.hideSoftInput(StartKKLogin.this, verifyCodeEdit);
        });
        /** 如果为空，请求输入 */
        if (phoneEdit.getText().length() == 0 && verifyCodeEdit.getText().length() == 0) {
            // Nothing was prefilled, so the ID field gets focus and a network check runs 200 ms
            // later through the handler.
            phoneEdit.setCursorVisible(true);
            phoneEdit.requestFocus();
            phoneEdit.setFocusable(true);

            handler.sendEmptyMessageDelayed(CHECK_NETWORK, 200);
        }
        // Any change to the password text marks it as user input. The login button is enabled only
        // while both fields are non-empty. For example, clearing the password disables it.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userEdited = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    deletePwdButton.setVisibility(View.VISIBLE);
                } else {
                    deletePwdButton.setVisibility(View.GONE);
                }

                if (phoneEdit.getText().length() > 0 && verifyCodeEdit.getText().length() > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        // An ID was prefilled without a stored password, so focus moves to the password field and
        // login stays disabled until something is typed.
        if (phoneEdit.getText().length() > 0 && verifyCodeEdit.getText().length() <= 0) {
            verifyCodeEdit.setCursorVisible(true);
            verifyCodeEdit.requestFocus();
            verifyCodeEdit.setFocusable(true);
            loginButton.setEnabled(false);
        }
    }

    /**
     * 验证输入框输入是否正确
     *
     * @return true表示输入验证通过，false表示验证失败
     */
    private boolean validateInput() {
        // The ID needs at least 3 characters and the password at least 6. For example, "ab" with
        // "secret1" fails on the ID and focuses that field. Both failures show the same toast. The
        // twelve-asterisk placeholder passes the length check.
        boolean flag = true;
        String phone = phoneEdit.getText().toString();
        String code = verifyCodeEdit.getText().toString();
        boolean accountFlag = false;
        if (phone != null && phone.length() >= 3) {
            accountFlag = true;
        }
        boolean pswFlag = false;
        if (code != null && code.length() >= 6) {
            pswFlag = true;
        }
        if (!accountFlag) {
            CommonUtil.showToast(this, getString(R.string.kk_id_pwd_wrong));
            phoneEdit.requestFocus();
        } else if (!pswFlag) {
            verifyCodeEdit.requestFocus();
            CommonUtil.showToast(this, getString(R.string.kk_id_pwd_wrong));
        }
        if (accountFlag == false || pswFlag == false) {
            flag = false;
        }
        return flag;
    }

    /**
     * Chooses the password source. Typed text is sent through loginWithCredentials when userEdited
     * is true. Otherwise savedPassword is sent through loginByNickname, or the typed text if no
     * password is stored. For example, after picking a saved account with a stored value, the
     * field shows asterisks and userEdited is false, so the stored value is sent.
     */
    public void doLogin() {
        if (validateInput()) {
            showLoading();
            CommonUtil.hideSoftInput(StartKKLogin.this, verifyCodeEdit);
            String userId = phoneEdit.getText().toString();
            if (userEdited) {
                String pass = verifyCodeEdit.getText().toString();
                LoginManager.getInstance().loginWithCredentials(userId, pass, null, loginType);
            } else {
                if (!TextUtils.isEmpty(savedPassword)) {
                    LoginManager.getInstance().loginByNickname(userId, savedPassword);
                } else {
                    String pass = verifyCodeEdit.getText().toString();
                    LoginManager.getInstance().loginWithCredentials(userId, pass, null, loginType);
                }
            }
            // The focus flags are reset once reported, so each focus is reported at most once. The
            // final report runs on every login that passes validation.
            if (phoneFocused) {
                phoneFocused = false;
                RemarkReporter.insertKeyRemark("31", "3102", phoneEdit.getText().toString());
            }
            if (verifyFocused) {
                verifyFocused = false;
                RemarkReporter.insertNormalPage(this, "31", "3103");
            }
            RemarkReporter.insertNormalPage(this, "31", "3105");
        }
    }

    /**
     * The dialog is recreated on demand, because onDestroy nulls it.
     */
    public void showLoading() {
        ensureLoadingDialog();
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog is missing or not showing, so it can be called for any login
     * result.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_logining));
        }
    }

    /**
     * Set by the focus listeners and reset by doLogin after reporting.
     */
    boolean verifyFocused = false;
    boolean phoneFocused = false;

    /**
     * Binds the buttons and loads the saved accounts. The first account prefills the fields. When
     * there are no accounts, the arrow and the eye icon are hidden and login is disabled.
     */
    private void initSavedAccounts() {
        dropdownButton = (ImageButton) findViewById(R.id.dropdown_button);
        deletePwdButton = (ImageButton) findViewById(R.id.delete_pwd_button);

        deletePhoneButton = (ImageButton) findViewById(R.id.delete_phonenum_button);
        showPasswordView = (ImageView) findViewById(R.id.is_show_account_password);
        savedAccounts = accountStore.getAccounts(loginType);

        dropdownButton.setOnClickListener(this);
        if (savedAccounts.size() > 0) {
            dropdownButton.setVisibility(View.VISIBLE);
            AdSlotIds account = savedAccounts.get(0);
            phoneEdit.setText(account.primaryId);
            // A non-empty stored value masks the field with a placeholder. The real value stays in
            // savedPassword.
            savedPassword = account.tertiaryId;
            if (!TextUtils.isEmpty(savedPassword)) {
                verifyCodeEdit.setText("************");
                passwordHidden = true;
                showPasswordView.setVisibility(View.GONE);
                showPasswordView.setBackgroundResource(R.drawable.kk_pwd_hide);
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                AppSettings.getInstance().setLoginWithoutLogout(loginType);
            } else {
                verifyCodeEdit.setText("");
            }
        } else {
            dropdownButton.setVisibility(View.GONE);
            showPasswordView.setVisibility(View.GONE);
            loginButton.setEnabled(false);
        }
        // Clearing the ID also clears the password, so the ID and password never come from
        // different accounts.
        deletePhoneButton.setOnClickListener(v -> {
            phoneEdit.setText("");
            verifyCodeEdit.setText("");
            phoneEdit.requestFocus();
        });
        // Marks the password as user input, so doLogin sends whatever is typed next and not
        // savedPassword.
        deletePwdButton.setOnClickListener(v -> {
            loginButton.setEnabled(false);
            verifyCodeEdit.setText("");
            verifyCodeEdit.requestFocus();
            showPasswordView.setVisibility(View.VISIBLE);
            userEdited = true;
        });
        clearButtonParams = (RelativeLayout.LayoutParams) deletePhoneButton.getLayoutParams();
        clearButtonParams.setMargins(0, 0, 5, 0);
        // While the arrow is visible, the clear button is moved 30 dp left so it does not overlap
        // the arrow.
        if (dropdownButton.getVisibility() != View.GONE) {
            RelativeLayout.LayoutParams res = (RelativeLayout.LayoutParams) deletePhoneButton.getLayoutParams();
            res.setMargins(0, 0, CommonUtil.dpToPx(this, 30.0f), 0);
            deletePhoneButton.setLayoutParams(res);
        }
        phoneEdit.setCursorVisible(false);
        // Resets userEdited after the prefill, so a prefilled stored password is used by doLogin.
        userEdited = false;
        deletePhoneButton.setVisibility(View.GONE);
        // Toggles the password field between hidden and visible text and swaps the eye icon. The
        // cursor of the focused field is then put back at the end.
        showPasswordView.setOnClickListener(v -> {
            if (passwordHidden) {
                passwordHidden = false;
                showPasswordView.setBackgroundResource(R.drawable.kk_pwd_open_eye);
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordHidden = true;
                showPasswordView.setBackgroundResource(R.drawable.kk_pwd_close_eye);
                // 设定输入框隐藏密码
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // 设置光标位置
            if (verifyCodeEdit.hasFocus() && verifyCodeEdit.getText() != null)
                verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
            if (phoneEdit.hasFocus() && phoneEdit.getText() != null)
                phoneEdit.setSelection(phoneEdit.getText().length());
        });
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, FindPwdPhoneOrIdActivity.class);
        startActivity(intent);
    }

    private View registerForgetBar;

    /**
     * The callback is unregistered so login results stop reaching this screen. Pending handler
     * messages are removed, and the popup is dismissed so it is not left attached to a destroyed
     * window.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "===1229  startkklogin onDestroy");
        super.onDestroy();
        dismissLoading();
        RequestDispatcher.getInstance().unregister(httpCallbackId);
        loadingDialog = null;
        if (dropdownWindow != null) {
            dropdownWindow.dismiss();
            dropdownWindow = null;
        }
        savedPassword = "";
        phoneFocusPending = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Any edit to the ID after a prefill throws away the masked stored password. While userEdited
     * is false and savedPassword is set, the password field is cleared, and the edit then marks
     * userEdited. For example, typing one character after a prefill empties the password field, so
     * a new password has to be typed.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        private CharSequence temp;

        public void afterTextChanged(Editable arg0) {
            if (!userEdited && !TextUtils.isEmpty(savedPassword)) {
                verifyCodeEdit.setText("");
            }
            userEdited = true;
            if (loginType == -4) {
                int selectionStartPos = phoneEdit.getSelectionStart();
                int selectionEndPos = phoneEdit.getSelectionEnd();
                if (temp.length() > 11) {
                    arg0.delete(selectionStartPos - 1, selectionEndPos);
                    int tempSelection = selectionStartPos;
                    phoneEdit.setText(arg0);
                    phoneEdit.setSelection(tempSelection); // 恢复光标位置
                }
            }
            // An empty ID also empties the password. Otherwise the clear button shows only while
            // this field has focus.
            if (phoneEdit.getText().length() <= 0) {
                deletePhoneButton.setVisibility(View.GONE);
                verifyCodeEdit.setText("");
            } else {
                if (phoneEdit.hasFocus()) {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                }
                if (dropdownButton.getVisibility() == View.GONE) {
                    deletePhoneButton.setLayoutParams(clearButtonParams);
                }

            }
            String request = arg0.toString();
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    /**
     * State -65528 leaves the screen. States 40000021 and 40000022 carry a login result, where
     * code 0 finishes the activity. Other codes are handled only when checkNetwork succeeds. Code
     * 402101 opens the safe-login flow, code 1130110 shows a toast, codes 1070103 and 1130108 show
     * nothing, and any other code shows a message dialog with a retry button.
     */
    @Override
    public void onResult(ResponseParser parser) throws Exception {
        switch (parser.getState()) {
            case -65528:
                onBackPressed();
                break;
            case 40000021:
            case 40000022:
                // The progress dialog is closed for every login result before the code is
                // examined.
                dismissLoading();
                long code = parser.getCode();
                if (code == 0) {
                    finish();
                } else {
                    if (CommonUtil.checkNetwork(this)) {
                        if (code == 402101L) {
                            Logger.info(TAG, "msg:" + "LOGIN_ACCOUNT_PROTECT");
                            // For this code, the parser is expected to be a ParseResultHolder whose
                            // extra holds an AbnormalLoginParam.
                            AbnormalLoginParam data = (AbnormalLoginParam) (((ParseResultHolder) parser).getExtra());
                            // The parser is cast to ParseResultHolder and its extra to
                            // AbnormalLoginParam, which RoomUtils.startSafeLogin then receives.
                            RoomUtils.startSafeLogin(this, data);
                        } else if (code == 1130110L) {
                            CommonUtil.showToast(this, ErrorMessages.getMessage(code));
                            return;
                        } else if (code == 1070103L || code == 1130108L) {
                            // 这两种错误不弹框
                        } else {
                            String msg = ErrorMessages.getMessage(code);
                            CommonDialog dialog = new CommonDialog.Builder(this).setMessage(msg)
                                    .setPositiveButtonRes(R.string.kk_retry, commonDialog -> {
                                        // Retry runs the same validation and credential choice as
                                        // the login button, using the fields' current contents.
                                        doLogin();
                                        showLoading();
                                    }).build();
                            dialog.show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
