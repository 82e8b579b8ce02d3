/*
 * Screen for reporting a user. It builds its layout in code: a title bar, the reported user's
 * name, four report types as radio buttons, an optional reason field and a submit button. Choosing
 * a type enables submit. Submitting packs the report into a UserRecord and queues a UserReportReq.
 * The screen closes with a toast on success and re-enables submit on failure.
 */
package com.galmeto.kk.userreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserReportReq;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 举报用户：选择举报类型(色情低俗/辱骂攻击/其他违规/其他)，可填写理由，提交给服务器。
 * 被举报人和来源从 intent 的 toUserId、toUserName、reportTag 取得。
 */
public class UserReport extends BaseActivity {
    /**
     * Intent extra keys that callers use to pass in the reported user and the report source.
     */
    public static final String KEY_TO_USER_ID = "com.galmeto.meshow.room.UserReport.toUserId";
    public static final String KEY_TO_USER_NAME = "com.galmeto.meshow.room.UserReport.toUserName";
    public static final String KEY_REPORT_TAG = "com.galmeto.meshow.room.UserReport.reportTag";

    /**
     * The array order fixes each type's level: the first entry is level 1 and the last is level 4.
     */
    private static final int[] REPORT_LEVEL_NAMES = {R.string.kk_user_report_red, R.string.kk_user_report_yellow,
            R.string.kk_user_report_green, R.string.kk_user_report_other};

    private long toUserId;
    private String toUserName;
    private int reportTag;
    private RadioGroup levelGroup;
    private EditText reasonEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id reads as 0, which the screen then shows as "0" when no name is given
        // either.
        toUserId = getIntent().getLongExtra(KEY_TO_USER_ID, 0);
        toUserName = getIntent().getStringExtra(KEY_TO_USER_NAME);
        // 房间内举报不带 reportTag，按房间举报(1)处理
        reportTag = getIntent().getIntExtra(KEY_REPORT_TAG, 1);
        // The content, including the inflated title bar, has to be set before initTitleBar and the
        // right_bt_text lookup can find their views.
        setContentView(buildContentView());
        initTitleBar(getString(R.string.kk_user_report_title));
        TextView ruleButton = (TextView) findViewById(R.id.right_bt_text);
        ruleButton.setText(R.string.kk_user_report_rule);
        ruleButton.setVisibility(View.VISIBLE);
        ruleButton.setOnClickListener(v -> startActivity(new Intent(UserReport.this, UserReportRule.class)));
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.basic_title_bar_1, root, true);
        int padding = CommonUtil.dpToPx(15.0F);

        TextView userView = new TextView(this);
        userView.setPadding(padding, padding, padding, 0);
        // Falls back to the numeric id when the name is null or empty.
        userView.setText(TextUtils.isEmpty(toUserName) ? String.valueOf(toUserId) : toUserName);
        root.addView(userView);

        levelGroup = new RadioGroup(this);
        levelGroup.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < REPORT_LEVEL_NAMES.length; i++) {
            RadioButton button = new RadioButton(this);
            // 举报类型 level 从1开始
            button.setId(i + 1);
            button.setText(REPORT_LEVEL_NAMES[i]);
            levelGroup.addView(button);
        }
        // The listener only fires on user selection after buildContentView returns, by which time
        // submitButton has been assigned.
        levelGroup.setOnCheckedChangeListener((group, checkedId) -> submitButton.setEnabled(checkedId > 0));
        root.addView(levelGroup);

        reasonEdit = new EditText(this);
        reasonEdit.setMinLines(3);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(padding, 0, padding, 0);
        root.addView(reasonEdit, editParams);

        submitButton = new Button(this);
        submitButton.setText(R.string.more_setting_feedback_commit);
        // Submit stays disabled until a report type is picked.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submitReport());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(padding, padding, padding, 0);
        root.addView(submitButton, buttonParams);
        return root;
    }

    private void submitReport() {
        int level = levelGroup.getCheckedRadioButtonId();
        // Guards against a click arriving with no type chosen.
        if (level <= 0) {
            return;
        }
        CommonUtil.hideSoftInput(this, reasonEdit);
        UserRecord report = new UserRecord();
        // The fields are filled as the request expects them: reportTag becomes the type, the user
        // id goes into updateTime, the user name into label and the chosen type into level.
        report.setType(reportTag);
        report.setUpdateTime(toUserId);
        report.setLabel(toUserName);
        report.setLevel(level);
        // The reason is trimmed and only sent when something is left, so a reason of only spaces
        // is not sent.
        String reason = reasonEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(reason)) {
            report.setNickname(reason);
        }
        // Disabled while the request is in flight so that repeated taps do not queue duplicate
        // reports.
        submitButton.setEnabled(false);
        TaskQueue.getInstance().add(new UserReportReq(new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser response) throws Exception {
                // A response that arrives after the screen has started finishing is ignored.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    CommonUtil.showToast(R.string.kk_user_report_success);
                    finish();
                } else {
                    // A failed report lets the user submit again with the same choices.
                    submitButton.setEnabled(true);
                }
            }
        }, report));
    }
}
