/*
 * Shows the payee setup screen with four entries: real-name verification, ID card upload, bank
 * card binding and electronic contract signing. Each tap opens the screen for that entry. Every
 * onResume shows a loading dialog and asks the presenter to load data. The presenter answers
 * through showInfo with both the verification info and the bank card info, or through showError.
 * showInfo stores both objects in fields that bindStatus and the click handlers read, and the root
 * view stays hidden until the first answer arrives. Taps on ID card upload and bank card binding
 * are blocked with a dialog until verifyStatus is 2.
 */
package com.galmeto.kk.payee.payee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.kk.payee.signAgreement.SignGuideWebView;
import com.galmeto.kk.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kk.zmcert.DisplayPersonalActivity;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

/**
 * 收款管理
 */
@PresenterBinding
public class PayeeActivity extends BaseMvpActivity<PayeeView, PayeePresenter> implements
        View.OnClickListener, PayeeView {

    private View rootView;
    private LoadingProgressDialog loadingDialog;
    private TextView titleText;
    private ImageView backButton;
    private View verifyIdView;
    private View uploadIdCardView, bindBankCardView, signContractView, signTipView;
    private TextView uploadCardTipText, verifyIdTipText, bindBankCardTipText, signContractTipText;
    /**
     * Latest verification state from the presenter, replaced on each showInfo; bindStatus, onClick
     * and openPersonalVerify read their status codes from it.
     */
    private UserVerifyInfo verifyInfo;
    /**
     * Latest bank card state, read by bindStatus for the bound or unbound label and passed on as a
     * whole to the bank card screen.
     */
    private UserBindBankCardInfo bankCardInfo;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the statuses whenever the user comes
        // back from a verification, binding or signing screen opened by onClick.
        showLoading();
        presenter.loadVerifyInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears anything still queued on the handler before the reference is dropped.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void showInfo(UserVerifyInfo userVerifyInfo, UserBindBankCardInfo userBindBankCardInfo) {
        verifyInfo = userVerifyInfo;
        bankCardInfo = userBindBankCardInfo;

        // hideLoading also reveals the root view, which initViews hid until the first data
        // arrives.
        hideLoading();
        bindStatus(verifyInfo);
    }

    @Override
    public void showError() {
        hideLoading();
        // The load is not retried here: dismissing the dialog finishes the activity, so the next
        // attempt comes from reopening the screen.
        CommonUtil.showDialogWithCallback(this, getString(R.string.kk_payee_dialog_error_tip),
                dialog -> finish());
    }

    /**
     * Sets each entry's label from the status codes in verifyInfo and from the bankCardInfo field,
     * which showInfo sets just before this call.
     */
    private void bindStatus(UserVerifyInfo verifyInfo) {
        // Contract code 2 shows the entry with the kk_un_sign label and code 1 with
        // kk_already_sign; any other code hides both the entry and its tip.
        if (verifyInfo.electronicContractStatus == 2) {
            signContractView.setVisibility(View.VISIBLE);
            signTipView.setVisibility(View.VISIBLE);
            signContractTipText.setText(getString(R.string.kk_un_sign));
        } else if (verifyInfo.electronicContractStatus == 1) {
            signContractView.setVisibility(View.VISIBLE);
            signTipView.setVisibility(View.VISIBLE);
            signContractTipText.setText(getString(R.string.kk_already_sign));
        } else { // 不需要签约 不显示入口
            signContractView.setVisibility(View.GONE);
            signTipView.setVisibility(View.GONE);
        }

        // verifyStatus 0 and 3 share the verify-now label and 2 shows the passed label; every
        // other value falls to the un-verified label.
        if (verifyInfo.verifyStatus == 0 || verifyInfo.verifyStatus == 3) {
            verifyIdTipText.setText(getString(R.string.kk_payee_verify_now));
        } else if (verifyInfo.verifyStatus == 2) {
            verifyIdTipText.setText(getString(R.string.kk_payee_verify_pass));
        } else {
            verifyIdTipText.setText(getString(R.string.kk_payee_un_verify));
        }


        // Codes 1 and 3 get the red rounded background with white text, while -1 and 2 get a plain
        // grey label. Any other code leaves the label as the previous bind or the layout left it.
        switch (verifyInfo.idPicStatus) {
            case -1://尚未认证
                uploadCardTipText.setBackground(null);
                uploadCardTipText.setTextColor(getResources().getColor(R.color.kk_acacac));
                uploadCardTipText.setText(getString(R.string.kk_upload_now));
                break;
            case 1://正在认证
                uploadCardTipText.setBackground(getResources().getDrawable(R.drawable.kk_sunshine_red_ten_bg));
                uploadCardTipText.setTextColor(getResources().getColor(R.color.kk_white));
                uploadCardTipText.setText(getString(R.string.kk_verify_ing));
                break;
            case 2://认证通过
                uploadCardTipText.setBackground(null);
                uploadCardTipText.setTextColor(getResources().getColor(R.color.kk_acacac));
                uploadCardTipText.setText(getString(R.string.kk_verify_pass));
                break;
            case 3://认证未通过
                uploadCardTipText.setBackground(getResources().getDrawable(R.drawable.kk_sunshine_red_ten_bg));
                uploadCardTipText.setTextColor(getResources().getColor(R.color.kk_white));
                uploadCardTipText.setText(getString(R.string.kk_verify_failed));
                break;
        }

        // Only a value of exactly 1 counts as bound; 0 or any other value shows the unbound label.
        if (bankCardInfo.bindBankCard == 1) {
            bindBankCardTipText.setText(getString(R.string.kk_bind));
        } else {
            bindBankCardTipText.setText(getString(R.string.kk_un_bind));
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.kk_payee_root);
        // Hidden until hideLoading runs, so the entries are not shown with layout placeholder
        // labels before the first load answers.
        rootView.setVisibility(View.GONE);

        loadingDialog = new LoadingProgressDialog(this);
        // A tap beside the dialog does not close it, so it stays up until hideLoading dismisses it
        // after an answer.
        loadingDialog.setCanceledOnTouchOutside(false);

        backButton = (ImageView) findViewById(R.id.left_bt);
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.more_user_verify);
        titleText.setTextColor(getResources().getColor(R.color.kk_white));
        backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(this);

        verifyIdView = findViewById(R.id.payee_verify_id);
        uploadIdCardView = findViewById(R.id.payee_upload_id_card);
        bindBankCardView = findViewById(R.id.bind_bank_card);
        signContractView = findViewById(R.id.sign_contract_view);
        signTipView = findViewById(R.id.sign_tip);
        verifyIdView.setOnClickListener(this);
        uploadIdCardView.setOnClickListener(this);
        bindBankCardView.setOnClickListener(this);
        signContractView.setOnClickListener(this);
        signContractTipText = findViewById(R.id.sign_contract_tip);

        uploadCardTipText = findViewById(R.id.payee_upload_card_tip);
        verifyIdTipText = findViewById(R.id.payee_verify_id_tip);
        bindBankCardTipText = findViewById(R.id.bind_bank_card_tip);
    }

    private void showLoading() {
        loadingDialog.setMessage(getString(R.string.kk_loading_long));
        loadingDialog.show();
    }

    private void hideLoading() {
        loadingDialog.dismiss();
        // Runs after both success and error, so the root view becomes visible on the first answer
        // of either kind and stays visible on later reloads.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the message by the id of the blocked entry; an id other than the upload or bank card
     * entries leaves the message empty. The positive button leads to openPersonalVerify.
     */
    private void showUnverifiedDialog(int id) {
        String des = "";
        if (id == R.id.payee_upload_id_card) {
            des = getString(R.string.kk_payee_un_verify_case_idcard_msg);
        } else if (id == R.id.bind_bank_card) {
            des = getString(R.string.kk_payee_un_verify_case_bankcard_msg);
        }

        new CommonDialog.Builder(this).setMessage(des).setPositiveButtonRes(R.string.kk_payee_verify_now,
                dialog -> {
                    openPersonalVerify();
                }).build().show();
    }

    private void openPersonalVerify() {
        // Opens the personal details screen, passing the whole verifyInfo under its class's simple
        // name, only when verifyStatus is 2; for any other value the call does nothing.
        if (verifyInfo.verifyStatus == 2) {
            Intent intent = new Intent(this, DisplayPersonalActivity.class);
            intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The back button skips the phone-binding check; every other entry must pass it first and
        // stops with a dialog if a phone still needs binding.
        if (view.getId() == R.id.left_bt) {
            this.onBackPressed();
        } else {
            if (CommonUtil.needsPhoneBinding()) {
                CommonUtil.showNeedBindPhoneDialog(this, R.string.kk_ask_check_phone);
                return;
            }
        }

        // Each entry is matched by view id; the back button matches none of the branches below.
        if (view.getId() == R.id.payee_verify_id) {
            openPersonalVerify();

        } else if (view.getId() == R.id.payee_upload_id_card) {
            // interceptIfUnverified has already shown the explanatory dialog when it returns true.
            if (interceptIfUnverified(view.getId()))
                return;

            if (verifyInfo != null) {
                Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
                // The result screen gets the raw idPicStatus code. The fail reason and name are
                // added only when they are non-empty, so that screen sees absent extras rather
                // than empty strings.
                intent.putExtra("status", verifyInfo.idPicStatus);
                if (!TextUtils.isEmpty(verifyInfo.verifyFailReason)) {
                    intent.putExtra("failReason", verifyInfo.verifyFailReason);
                }
                if (!TextUtils.isEmpty(verifyInfo.certName)) {
                    intent.putExtra("certName", verifyInfo.certName);
                }
                startActivity(intent);
            }

        } else if (view.getId() == R.id.bind_bank_card) {
            if (interceptIfUnverified(view.getId()))
                return;

            Intent intent = new Intent(this, BindBankCardActivity.class);
            Bundle bundle = new Bundle();
            // Both objects travel as Serializable extras keyed by their class's simple name, the
            // same key style used for the personal details screen.
            bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
            bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (view.getId() == R.id.sign_contract_view) {
            // A signed contract (code 1) opens the result screen with status 302 instead of the
            // signing page. Otherwise the web view gets the contract URL from verifyInfo plus the
            // fixed agreement page URL and title.
            if (verifyInfo.electronicContractStatus == 1) {
                Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
                intent.putExtra("status", 302);
                startActivity(intent);
            } else if (verifyInfo != null) {
                Intent intent = new Intent(this, SignGuideWebView.class);
                intent.putExtra("sign_url", verifyInfo.electronicContractUrl);
                intent.putExtra("ActionWebview.url", ServerUrl.SIGN_AGREEMENT.getUrl());
                intent.putExtra("ActionWebview.title", getString(R.string.kk_payee_sign_agreement_title));
                startActivity(intent);
            }
        }
    }

    /**
     * 是否拦截
     */
    private boolean interceptIfUnverified(int id) {
        // Returns true, after showing the dialog, for any verifyStatus other than 2; callers stop
        // handling the tap in that case.
        if (verifyInfo.verifyStatus != 2) {
            showUnverifiedDialog(id);
            return true;
        }

        return false;
    }
}
