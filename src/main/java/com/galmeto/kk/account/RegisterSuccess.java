/*
 * Completes a profile after quick registration. On creation it logs in with the phone number and a
 * password taken from the "RegisterSuccess.udpd" extra, then lets the user choose a nickname and
 * gender. validateUsername checks the name, then submitUserInfo either sends UpdateAccountRequest
 * or goes straight to completeRegistration. Completion sends dispatcher request -65495, opens the
 * next screen according to intent extras and finishes, and finish always sends -65440. The left
 * button, the complete button and back press all run the same validate-then-submit path, so back
 * does not close the screen until the name passes validation.
 */
package com.galmeto.kk.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.openplatform.OpenPlatformManager;
import com.galmeto.kk.http.UpdateAccountRequest;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.NewUserGuideActivity;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sensitive.word.filter.SensitiveWordFilter;

/**
 * 快速注册成功之后,完善个人信息
 *
 */
public class RegisterSuccess extends BaseActivity {

    private final static String TAG = RegisterSuccess.class.getSimpleName();

    private TextView userIdView;
    private ImageView manChoice, womanChoice;
    private EditText usernameEdit;
    private ArrayList<RoomNode> roomNodes;
    private ProgressDialog progressDialog;
    /**
     * 0 means woman and 1 means man, as set by selectWoman and selectMan; the value is sent with
     * UpdateAccountRequest and saveUserName.
     */
    private int gender;
    /**
     * nickname holds the name from AppSettings at start-up; submitUserInfo and validateUsername
     * compare the edited text against it to tell whether the name changed.
     */
    private String phoneNumber, nickname;
    private Button loginButton;
    private View manSelected, womanSelected;
    /**
     * Alternation of fixed words built once by initSensitivePattern and searched in every
     * validateUsername call.
     */
    private Pattern sensitiveWordPattern;
    private LoadingProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending-logout flag is set before the layout or any login work.
        AppSettings.getInstance().setPendingLogout(true);
        this.setContentView(R.layout.kk_user_register_success);
        // phoneNumber is needed by handleQuickRegister both to encode the password and to log in.
        this.phoneNumber = this.getIntent().getStringExtra("phoneNum");
        this.initViews();
        handleQuickRegister();
    }


    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.register_success_title);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener((View v) -> {
            if (validateUsername()) {
                this.submitUserInfo();
            }
        });
        this.loginButton = (Button) findViewById(R.id.login);
        this.userIdView = (TextView) this.findViewById(R.id.user_id);
        this.manChoice = (ImageView) this.findViewById(R.id.man_choice);
        this.manSelected = this.findViewById(R.id.man_s);
        this.womanChoice = (ImageView) this.findViewById(R.id.woman_choice);
        this.womanSelected = findViewById(R.id.woman_s);
        this.usernameEdit = (EditText) this.findViewById(R.id.username_edit);
        initSensitivePattern();
        this.nickname = AppSettings.getInstance().getNickname();
        // With no stored name the button starts disabled until afterTextChanged sees at least 3
        // trimmed characters.
        if (TextUtils.isEmpty(nickname)) {
            loginButton.setEnabled(false);
        } else {
            usernameEdit.setText(nickname);
            loginButton.setEnabled(true);
            // Puts the cursor after the prefilled name.
            usernameEdit.setSelection(usernameEdit.getText().length());
            findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
        }

        this.manChoice.setOnClickListener((View v) -> {
            this.selectMan();
        });
        this.womanChoice.setOnClickListener((View v) -> {
            this.selectWoman();
        });
        this.usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows for any non-empty text, but the button needs 3 trimmed
                // characters; for example, "  ab " shows the clear button yet disables login.
                if (usernameEdit.getText().length() == 0) {
                    findViewById(R.id.username_clear).setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                } else {
                    findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
                    if (usernameEdit.getText().toString().trim().length() >= 3) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });

        this.userIdView.setText("" + AppSettings.getInstance().getUserId());
        gender = AppSettings.getInstance().getGender();
        // A stored gender of 0 selects woman, and any other value selects man, which sets gender
        // to 1.
        if (gender == 0) {
            selectWoman();
        } else {
            selectMan();
        }
    }

    /**
     * Builds "(w1|w2|...)" by appending each word followed by "|" and then replacing the last "|"
     * with ")". find() then matches any word anywhere in the name, with case mattering.
     */
    private void initSensitivePattern() {
        StringBuilder sensitiveWholeWord = new StringBuilder();
        sensitiveWholeWord.append("(");
        String Sensitive = "KK唱响,官方,运营,代理,客服,米秀,小米,巡管,管理,kktv,kktv1,kktv2,kktv3,kktv4," +
                "kktv5,kktv6,kktv7,kktv8,kktv9,kk唱响";
        String[] Sensitives = Sensitive.split(",");
        for (Object word : Sensitives) {
            sensitiveWholeWord.append(word + "|");
        }
        sensitiveWholeWord.replace(
                sensitiveWholeWord.length() - 1,
                sensitiveWholeWord.length(), ")");
        sensitiveWordPattern = Pattern.compile(sensitiveWholeWord.toString());
    }

    public void clearNameEdit(View view) {
        // Emptying the text fires afterTextChanged, which hides the clear button and disables the
        // button.
        usernameEdit.setText("");
    }

    public void onCompleteClick(View view) {
        if (validateUsername()) {
            this.submitUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The request is sent when the stored name was empty, when the edited text differs, or when
     * gender is 0. For example, a stored and typed name "abc" with gender 1 skips straight to
     * completeRegistration, but the same name with gender 0 still sends the request.
     */
    private void submitUserInfo() {
        //昵称未变且性别不为0时，不请求接口
        if (TextUtils.isEmpty(nickname) || (!nickname.equals(usernameEdit.getText().toString())
                || gender == 0)) {
            //更新用户信息
            loadingDialog = CommonUtil.showProgress(this, null, getString(R.string.kk_quick_register_update_userinfo), false, false);
            // The arguments after the callback are an empty string, the chosen gender and the
            // typed name.
            TaskQueue.getInstance().add(new UpdateAccountRequest(this, new ResultCallback<SimpleParser>() {
                @Override
                public void onResult(SimpleParser parser) throws Exception {
                    dismissSubmitDialog();
                    // Only on success is the typed name saved; code 30001047 saves the AppSettings
                    // nickname instead, and other failures only show a toast and keep the screen
                    // open.
                    if (parser.isSuccess()) {
                        saveUserName(usernameEdit.getText().toString());
                    } else {
                        if (parser.getCode() == 30001047L) {
                            saveUserName(AppSettings.getInstance().getNickname());
                            CommonUtil.showToast((Context) RegisterSuccess.this, ErrorMessages.getMessage(parser.getCode()));
                        } else {
                            CommonUtil.showToast((Context) RegisterSuccess.this, ErrorMessages.getMessage(parser.getCode()));
                        }
                    }
                }
            }, "", gender, usernameEdit.getText().toString()));
        } else {
            completeRegistration();
        }
    }

    private void saveUserName(String userName) {
        // The account is recorded in OpenPlatformManager, then request 10001008 carries a UserBean
        // with gender, name and empty follow ids before completion.
        OpenPlatformManager.getInstance().addAccount(AppSettings.getInstance().getUserId(), userName, gender);

        UserBean bean = new UserBean();
        bean.setGender(gender);
        bean.setAccount(userName);
        bean.setFollowIds("");
        RequestDispatcher.getInstance().sendRequest(10001008, new UserBean[]{bean});
        completeRegistration();
    }

    //完成注册
    private void completeRegistration() {
        // The -65495 request is sent before navigation, so it goes out before finish sends -65440.
        RequestDispatcher.getInstance().sendRequest(-65495, new Object[0]);
        navigateAfterRegister();
    }

    /**
     * 处理快速注册流程
     */
    private void handleQuickRegister() {
        String udpd = this.getIntent().getStringExtra("RegisterSuccess.udpd");
        // Without the extra no login is attempted, and the screen still works for editing the
        // profile.
        if (TextUtils.isEmpty(udpd)) {
            Logger.error(TAG, "not phoneregister or other register");
            return;
        }
        try {
            JSONObject jsonObject = CommonUtil.decodeUserInfo(udpd);
            // Only a decoded object with a "password" key leads to a login; otherwise, and on any
            // exception, the only effect is a log message.
            if (jsonObject != null && jsonObject.has("password")) {

                String pwd = jsonObject.getString("password");
                // 未注册的新用户用谁的手机号登陆，就用手机号印跟密码生成个唯一的密码
                pwd = CommonUtil.encodeUserPassword(phoneNumber, pwd);
                // The encoded password is stored in AppSettings and then used for loginWithPhone
                // with the arguments -4 and 2.
                AppSettings.getInstance().setPassword(pwd);

                AccountManager.getInstance().loginWithPhone(phoneNumber, pwd, -4, 2);
            } else {

                Logger.error(TAG, "server error:quick register has no phoneNumber1");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Logger.error(TAG, "server error:quick register has no phoneNumber2");
        }
    }

    private void navigateAfterRegister() {
        // The guide opens only when the needGuide extra is true and the channel matches; otherwise
        // MainActivity with Fragment "live" opens only when loginFromKey equals Loading's simple
        // name. In every case the screen finishes.
        boolean needGuide = getIntent().getBooleanExtra(UserLogin.needGuideKey, false);
        if (needGuide && Channel.CHANNEL_BAIDU.hasCode(AppSettings.getInstance().getChannel())) {
            startActivity(new Intent(this, NewUserGuideActivity.class));
        } else {
            boolean fromLoading = TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName());
            if (fromLoading) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("Fragment", "live");
                startActivity(mainIntent);
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press never closes directly: an invalid name keeps the screen open with a toast,
        // and a valid one goes through submitUserInfo.
        if (validateUsername()) {
            this.submitUserInfo();
        }
    }

    @Override
    public void finish() {
        // Every way out through finish, including navigateAfterRegister, sends request -65440
        // first.
        RequestDispatcher.getInstance().sendRequest(-65440, new Object[0]);
        Logger.info("mkp", "finish");
        super.finish();
    }

    /**
     * 验证用户名输入是否合法
     */
    private boolean validateUsername() {
        // Checks run in order and the first failure wins: empty name, fewer than 3 trimmed
        // characters, the fixed pattern or dictionary hit, then many digits. Each failure focuses
        // the field and shows a toast; for example, "ab " fails the length check.
        boolean ret = false;
        String nickname = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            usernameEdit.requestFocus();
            CommonUtil.showToast(R.string.kk_name_cant_null);
        } else {
            if (nickname.trim().length() < 3 ) {
                usernameEdit.requestFocus();
                CommonUtil.showToast(getString(R.string.kk_nick_name_length_min_tip, String.valueOf(3)));
            } else {
                // 敏感词库未加载时先从assets加载
                if (!SensitiveWordFilter.isInitialized()) {
                    try {
                        // If loading the dictionary throws IOException, only the stack trace is
                        // printed and filter is still called afterwards.
                        SensitiveWordFilter.init(getAssets().open("kktv/words.dict"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String sensitiveWords = SensitiveWordFilter.filter(nickname, '*').getSensitiveWords();
                // The name is rejected when the fixed pattern is found or when the filter reports
                // any non-empty sensitive words.
                if (sensitiveWordPattern.matcher(nickname).find() || (sensitiveWords != null && sensitiveWords.length() > 0)) {
                    usernameEdit.requestFocus();
                    CommonUtil.showToast(getString(R.string.kk_user_register_account_has_sensitive_sre));
                } else if(!nickname.equals(this.nickname) && CommonUtil.containsManyDigits(nickname)) {
                    usernameEdit.requestFocus();
                    CommonUtil.showToast(getString(R.string.kk_name_series_number));
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    protected void selectWoman() {
        womanChoice.setImageResource(R.drawable.kk_select_sex_woman_pressed);
        manChoice.setImageResource(R.drawable.kk_select_sex_man_normal);
        // selectWoman and selectMan both update the icons, the selected marker and gender, so the
        // chosen gender is always the one shown.
        gender = 0;
        womanSelected.setVisibility(View.VISIBLE);
        manSelected.setVisibility(View.GONE);
    }

    protected void selectMan() {
        manChoice.setImageResource(R.drawable.kk_select_sex_man_pressed);
        womanChoice.setImageResource(R.drawable.kk_select_sex_woman_normal);
        gender = 1;
        womanSelected.setVisibility(View.GONE);
        manSelected.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs, the node list and view fields are released after super.onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (roomNodes != null) {
            roomNodes.clear();
        }
        roomNodes = null;
        nickname = null;
        userIdView = null;
        manChoice = null;
        womanChoice = null;
    }

    private void dismissSubmitDialog() {
        // Any exception from dismiss is caught and printed, so the result callback still goes on
        // to saveUserName or the toast.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
