/*
 * Shows the signed-in user's masked phone number and two labels that say whether phone login and
 * password login are allowed, and opens VerifyPhoneActivity so the number can be changed.
 * refreshViews runs on every onResume, so the screen reads its settings again each time it comes
 * to the front, including after the verification screen closes. The displayed number comes from
 * the AppSettings user profile, while both labels are driven by CommonSetting values. Page views,
 * back actions and clicks are reported to RemarkReporter under page code "78".
 */
package com.galmeto.kk.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.retrievepw.VerifyPhoneActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;

public class PhoneNumActivity extends BaseActivity implements View.OnClickListener {

    public static String fromKey = "from";

    /**
     * Number last read from the user profile by refreshViews. It is set in onResume before any
     * click can arrive, and it is what the change-number screen receives.
     */
    private String phoneNum;

    private TextView phoneNumText; // 手机号
    private TextView phoneLoginText;
    private TextView phonePwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_phone_num);

        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_phone_num), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                RemarkReporter.insertNormalPage(PhoneNumActivity.this, "78", "98");
            }
        }, null);

        phoneNumText = findViewById(R.id.kk_phone_num_tv);
        phoneLoginText = findViewById(R.id.kk_phone_login_text);
        phonePwdText = findViewById(R.id.kk_phone_pwd_text);
        // Only this row reacts to clicks; the three text views just display values.
        findViewById(R.id.kk_phone_num_change_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_phone_num_change_rl: {

                Intent intent = new Intent(this, VerifyPhoneActivity.class);
                // Passes the number cached by the latest refreshViews, not a fresh read from
                // settings.
                intent.putExtra("phoneNum", phoneNum);
                startActivity(intent);
                RemarkReporter.insertNormalPage(this, "78", "7801");

                break;
            }
            default: break;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the labels are refreshed whenever the activity returns,
        // for example after VerifyPhoneActivity finishes.
        refreshViews();
        super.onResume();
        RemarkReporter.insertNormalPage(this, "78", "99");
    }

    private void refreshViews() {
        phoneNumText.setText(CommonUtil.maskPhone(AppSettings.getInstance().getUserProfile().getPhoneNum()));

        // The password label reads allow when either a phone number or an account name is stored,
        // and none only when both are empty. For example, an empty phone number with an account
        // name set gives allow here but none on the login label below.
        if (TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum()) && TextUtils.isEmpty(CommonSetting.getInstance().getAccountName())) {
            phonePwdText.setText(getString(R.string.kk_phone_num_login_none));
        } else {
            phonePwdText.setText(getString(R.string.kk_phone_num_login_allow));
        }

        // The phone login label depends on the stored phone number alone.
        if (TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum())) {
            phoneLoginText.setText(getString(R.string.kk_phone_num_login_none));
        } else {
            phoneLoginText.setText(getString(R.string.kk_phone_num_login_allow));
        }

        phoneNum = AppSettings.getInstance().getUserProfile().getPhoneNum();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemarkReporter.insertNormalPage(this, "78", "97");
    }
}
