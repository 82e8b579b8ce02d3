/*
 * Shows the result of the ID card verification flow by reading an integer status and an optional
 * failure text from the launching intent. It fills the title, picture, message, tip and button of
 * one shared layout to match. Statuses -1, 1, 2, 3, 300, 301 and 302 each get their own setup, and
 * any other value leaves the layout as inflated. The action button reopens the upload screen,
 * forwarding certName, only for status -1 or 3, and it closes this page for every status.
 */
package com.galmeto.kk.payee.verifyIdCard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;

/**
 * 身份证上传结果提示页
 */

public class VerifyIdCardResultActivity extends BaseActivity {
    private int status;  // 页面显示模式
    private String failReason;  // 失败原因

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kk_activity_verify_id_card_tip);
        initViews();
    }

    private void initViews() {
        // -1 is the fallback when the intent has no status extra; it keeps the default layout and
        // sets only the upload-card title.
        status = getIntent().getIntExtra("status", -1);
        failReason = getIntent().getStringExtra("failReason");
        findViewById(R.id.left_bt).setOnClickListener(clickListener);
        findViewById(R.id.btn_apply).setOnClickListener(clickListener);
        if (status == -1) {  // 上传身份证
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_upload_id_card);
        } else if (status == 2) { // 认证通过
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_upload_id_card);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_success);
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_verify_id_passed);
            ((TextView) findViewById(R.id.txt_tip)).setText(R.string.kk_payee_verify_id_passed_tip);
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_finish);
        } else if (status == 1) { // 审核中
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_apply_request_wait_title);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_verifing);
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_verify_id_handling);
            ((TextView) findViewById(R.id.txt_tip)).setText(R.string.kk_payee_verify_id_handling_tip);
            ((ImageView) findViewById(R.id.left_bt)).setImageResource(R.drawable.kk_close_selector);;
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_finish);
        } else if (status == 3) { // 审核失败
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_verify_id_fail_title);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_fail);
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_verify_id_fail);
            // The layout's own tip text stays unless a non-empty failure reason was passed in, in
            // which case that text is shown as given.
            if (!TextUtils.isEmpty(failReason)) {
                ((TextView) findViewById(R.id.txt_tip)).setText(failReason);
            }
            ((ImageView) findViewById(R.id.left_bt)).setImageResource(R.drawable.kk_close_selector);;
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_payee_verify_id_fail_retry);
        } else if (status == 300) { // 个人认证通过
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_apply_request_pass_title);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_success);  // 替换图片；
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_apply_persoanl_success);
            ((ImageView) findViewById(R.id.left_bt)).setImageResource(R.drawable.kk_close_selector);;
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_finish);
        } else if (status == 301) { // 个人认证未通过
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_apply_persoanl_fail_title);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_fail);  // 替换图片；
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_apply_persoanl_fail);
            if (!TextUtils.isEmpty(failReason)) {
                ((TextView) findViewById(R.id.txt_tip)).setText(failReason);
            }
            ((ImageView) findViewById(R.id.left_bt)).setImageResource(R.drawable.kk_close_selector);;
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_payee_apply_persoanl_fail_retry);
        } else if (status == 302) {// 已签署协议
            ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_sign_agreement_title);
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.verify_id_card_success);
            ((TextView) findViewById(R.id.txt_info)).setText(R.string.kk_payee_sign_agreement_success);
            ((TextView) findViewById(R.id.txt_tip)).setText(R.string.kk_payee_sign_agreement_success_tip);
            ((Button) findViewById(R.id.btn_apply)).setText(R.string.kk_finish);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_bt) {   //back button pressed
                ((BaseActivityCallback) callback).loginPending.set(true);
                VerifyIdCardResultActivity.this.onBackPressed();
            } else if (v.getId() == R.id.btn_apply) {
                // certName is forwarded only when non-empty; otherwise the upload screen shows its
                // masked *** label.
                if (status == -1 || status == 3) { // 首次上传身份证或审核不通过
                    // 跳转重新上传身份证页面
                    String name = getIntent().getStringExtra("certName");
                    Intent intent = new Intent(VerifyIdCardResultActivity.this, VerifyIdCardActivity.class);
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra("certName", name);
                    }
                    startActivity(intent);
                } else if (status == 301) { // 个人认证未通过，暂无处理
                }
                // Runs for every status, so this page closes whether or not a new upload screen
                // was started. For 301 the branch above adds nothing.
                finish();
            }
        }
    };
}
