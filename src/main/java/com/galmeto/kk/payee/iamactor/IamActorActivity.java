/*
 * Shows an actor's withdrawable balance, ID-verification state, payout-account binding state and
 * agreement entry, and sends each tap to the matching screen or dialog. On every resume it asks
 * IamActorPresenter to fetch bank-card, poster, withdrawal, verification and bonus-badge data. The
 * presenter answers through the IamActorView callbacks, which cache the three records in fields
 * and update the views. The navigation methods read those cached fields, so until a response has
 * arrived they show a generic notice instead of opening anything. openWithdraw runs its checks in
 * a fixed order and may redirect to the service agreement, the signing prompt or ID verification
 * before it reaches the cash screen.
 */
package com.galmeto.kk.payee.iamactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.kk.payee.cash.WithdrawCashActivity;
import com.galmeto.kk.payee.payeeRecord.PayeeRecordActivity;
import com.galmeto.kk.payee.signAgreement.SignGuideWebView;
import com.galmeto.kk.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.kk.struct.ActorWithdrawInfo;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;

@PresenterBinding
public class IamActorActivity extends BaseMvpActivity<IamActorView, IamActorPresenter> implements View.OnClickListener, IamActorView {
    private static final String logTag = IamActorActivity.class.getSimpleName();

    private TextView moneyValueView;
    private TextView accountStateView;
    private TextView idStateView;
    private TextView idArrowView;
    private TextView skillApplyView;
    private View postApplyFailView;
    private View bonusRedView;

    private int actorState = -1;

    /**
     * These are the last successfully loaded records and stay null until the matching response
     * arrives. A null response leaves the previous value in place, so each navigation method
     * checks the records it needs before using them.
     */
    private UserVerifyInfo verifyInfo;
    private UserBindBankCardInfo bankCardInfo;
    private ActorWithdrawInfo withdrawInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_me_is_actor);
        initViews();
    }

    private void initViews() {

        initTitleBar(getString(R.string.kk_me_is_actor));
        findViewById(R.id.right_bt_text).setOnClickListener(this);
        findViewById(R.id.left_bt).setOnClickListener(this);
        findViewById(R.id.poster_panel).setOnClickListener(this);
        findViewById(R.id.skill_panel).setOnClickListener(this);
        findViewById(R.id.kk_imactor_record).setOnClickListener(this);
        findViewById(R.id.kk_imactor_id).setOnClickListener(this);
        findViewById(R.id.kk_imactor_agreement).setOnClickListener(this);
        findViewById(R.id.kk_imactor_account_bind).setOnClickListener(this);
        findViewById(R.id.kk_imactor_take_money_btn).setOnClickListener(this);
        findViewById(R.id.rl_my_wish).setOnClickListener(this);

        postApplyFailView = findViewById(R.id.me_post_apply_fail);
        skillApplyView = (TextView) findViewById(R.id.me_skill_apply);

        moneyValueView = (TextView) findViewById(R.id.kk_imactor_money_value);
        accountStateView = (TextView) findViewById(R.id.kk_imactor_account_state_arrow);
        idStateView = (TextView) findViewById(R.id.kk_imactor_id_state);
        idArrowView = (TextView) findViewById(R.id.kk_imactor_id_arrow);

        bonusRedView = findViewById(R.id.bonus_red);
    }

    /**
     * Bank-card, poster and withdrawal loads are requested only when their target view was found,
     * because findViewById returns null for an id missing from the layout and the callbacks write
     * straight into those views. Verification and bonus loads always run. Responses arrive
     * asynchronously and in any order.
     */
    private void refreshData() {

        if (accountStateView != null) {
            presenter.loadBankCardInfo();
        }

        if (postApplyFailView != null) {
            presenter.loadPosterState();
        }
        if (moneyValueView != null) {
            presenter.loadWithdrawInfo();
        }

        presenter.loadVerifyInfo();

        presenter.loadBonusRedState();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Reloading on every resume, not just once in onCreate, picks up binding, verification,
        // signing and withdrawal changes made in the child screens when the user comes back.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_bt) {
            onBackPressed();
        } else if (v.getId() == R.id.poster_panel) {
        } else if (v.getId() == R.id.kk_imactor_agreement) {
            openSignAgreement();
        } else if (v.getId() == R.id.skill_panel) {
            presenter.setPosterStatus(true);
        } else if (v.getId() == R.id.right_bt_text) {
            // 帮助说明
            showHelpDialog(ServerUrl.IAM_ACTOR_HELP.getUrl(), getString(R.string.kk_imactor_help));
        } else if (v.getId() == R.id.kk_imactor_record) {
            // 收款记录
            startActivity(new Intent(this, PayeeRecordActivity.class));
        } else if (v.getId() == R.id.kk_imactor_id) {
            // 身份认证
            openIdVerify();
        } else if (v.getId() == R.id.kk_imactor_account_bind) {
            // 收款账号绑定
            openBindBankCard();
        } else if (v.getId() == R.id.kk_imactor_take_money_btn) {
            // 提现
            openWithdraw();
        } else if (v.getId() == R.id.rl_my_wish) {
        }
    }

    /**
     * When payRoll is 1 and the card record has no tail number, a tip is shown instead of the
     * binding screen. Otherwise the card and verification records are passed, keyed by their
     * simple class names, and BindBankCardActivity must read them with the same keys; verifyInfo
     * may still be null here.
     */
    private void openBindBankCard() {
        if (bankCardInfo == null) {
            showWithdrawNotice();
        } else {
            if (bankCardInfo.payRoll == 1 && TextUtils.isEmpty(bankCardInfo.clientTailNumber)) {
                CommonUtil.showSingleButtonDialog(this,
                        getString(R.string.kk_imactor_bank_tailnum_null_tip));
            } else {
                // 银行卡信息已经读取到，则跳转
                Intent intent = new Intent(this, BindBankCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
                bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the signing web page with the contract URL from the verification record under
     * "sign_url", plus a fixed agreement URL and title. It needs only verifyInfo to be loaded.
     */
    private void openSignAgreement() {
        if (verifyInfo == null) {
            showWithdrawNotice();
        } else {
            Intent intent = new Intent(this, SignGuideWebView.class);
            intent.putExtra("sign_url",
                    verifyInfo.electronicContractUrl);
            intent.putExtra("ActionWebview.url", ServerUrl.SIGN_AGREEMENT.getUrl());
            intent.putExtra("ActionWebview.title",
                    getString(R.string.kk_payee_sign_agreement_title));
            startActivity(intent);
        }
    }

    /**
     * All three records are required because the service-agreement screen forwards them to the
     * cash or ID screen after the company agreement is signed.
     */
    private void openServiceAgreement() {
        if (withdrawInfo == null || verifyInfo == null || bankCardInfo == null) {
            showWithdrawNotice();
        } else {
            Intent intent = new Intent(this, ServiceAgreementWebView.class);
            intent.putExtra(ActorWithdrawInfo.class.getSimpleName(), withdrawInfo);
            intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
            intent.putExtra(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
            startActivity(intent);
        }
    }

    /**
     * rule of withdraw..
     */
    private void openWithdraw() {
        // The first unmet condition decides the outcome, so the order matters. For example, with
        // signServiceCompany 1, electronicContractStatus 1, payRoll 0, signStatus 1 and
        // idPicStatus 1, the ID-verification screen opens, and the cash screen is not reached
        // until idPicStatus is 2.
        if (verifyInfo == null || withdrawInfo == null || bankCardInfo == null) {
            showWithdrawNotice();
        } else {
            if (withdrawInfo.signServiceCompany == 0) {
                // 未签与服务公司的协议，先跳转
                openServiceAgreement();
            } else if (verifyInfo.electronicContractStatus == 2) {
                // 未签电子协议
                new CommonDialog.Builder(this).setMessage(R.string.kk_imactor_dialog_tip_0).setPositiveButton(R.string.kk_sign_now, dialog -> {
                    openSignAgreement();
                }).setNegativeButton(R.string.kk_s_i_know).create().show();
            } else if (withdrawInfo.payRoll == 0 && withdrawInfo.signStatus == 2) {
                // Shows the same signing prompt as the contract-status branch, but here the
                // withdrawal record selects it when payRoll is 0.
                new CommonDialog.Builder(this)
                        .setMessage(R.string.kk_imactor_dialog_tip_0)
                        .setPositiveButton(R.string.kk_sign_now, dialog -> {
                            openSignAgreement();
                        })
                        .setNegativeButton(R.string.kk_s_i_know)
                       .create().show();
            } else if (withdrawInfo.payRoll == 1 && withdrawInfo.clientSignStatus == 2) {
                // 三方服务公司未签
                CommonUtil.showSingleButtonDialog(this,
                        getString(R.string.kk_imactor_dialog_tip_1));
            }  else if (verifyInfo.idPicStatus != 2) {
                openIdVerify();
            } else if (bankCardInfo.payRoll == 1 && TextUtils.isEmpty(bankCardInfo.clientTailNumber)) {
                CommonUtil.showSingleButtonDialog(this,
                        getString(R.string.kk_imactor_bank_tailnum_null_tip));
            } else {
                // The extras use the literal keys "cardinfo" and "totalcash" plus the class-name
                // key for verification, the same keys ServiceAgreementWebView sends on this path.
                // totalcash carries the raw kBeans value, not the divided amount shown on screen.
                Intent intent = new Intent(this, WithdrawCashActivity.class);
                intent.putExtra("cardinfo", bankCardInfo);
                intent.putExtra("totalcash", withdrawInfo.kBeans);
                intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
                startActivity(intent);
            }
        }
    }

    @Override
    public void showBankCardInfo(UserBindBankCardInfo bankCardInfo) {
        // A null record is ignored, so the cached card and its label keep their previous state. A
        // bindBankCard value other than 0 or 1 makes the label visible without changing its text.
        if (bankCardInfo != null) {
            this.bankCardInfo = bankCardInfo;
            accountStateView.setVisibility(View.VISIBLE);
            switch (bankCardInfo.bindBankCard) {
                case 0:
                    accountStateView.setText(getString(R.string.kk_un_bind));
                    break;
                case 1:
                    accountStateView.setText(getString(R.string.kk_bind));
                    break;
            }
        }
    }

    @Override
    public void showWithdrawInfo(ActorWithdrawInfo data) {
        if (data != null) {
            this.withdrawInfo = data;
            // This only reveals the withdrawal section, help button and record entry; a later
            // response with showWithdraw false does not hide them again.
            if (data.showWithdraw) {
                right(getString(R.string.kk_imactor_help));
                findViewById(R.id.kk_imactor_withdraw_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.kk_imactor_tip_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.kk_imactor_record).setVisibility(View.VISIBLE);
            }
            // Zero is shown as a bare "0" rather than "0.00". Other values are divided by 1000 and
            // formatted, so kBeans 1234567 becomes 1234.567 and displays as "1,234.56".
            if (data.kBeans == 0) {
                // 显示0
                moneyValueView.setText("0");
            } else {
                moneyValueView.setText(formatMoney((double) data.kBeans / 1000));
            }
        }
    }

    /**
     * Groups thousands and keeps exactly two decimals, rounding toward negative infinity, so 2.999
     * gives "2.99" and is never rounded up to "3.00". The separators follow the default locale
     * that DecimalFormat uses.
     */
    public static String formatMoney(Double money) {
        DecimalFormat formater = new DecimalFormat("#,##0.00");
        formater.setRoundingMode(RoundingMode.FLOOR);
        return formater.format(money);
    }

    @Override
    public void setPostApplyFailVisible(boolean visible) {
        postApplyFailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVerifyInfo(UserVerifyInfo data) {
        if (data == null) {
            return;
        }

        // The agreement row appears only while electronicContractStatus is 2, the same value
        // openWithdraw treats as needing a signature.
        switch (data.electronicContractStatus) {
            case 2:
                findViewById(R.id.kk_imactor_agreement).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.kk_imactor_agreement).setVisibility(View.GONE);
                break;
        }

        verifyInfo = data;
        // Both labels are hidden first so that exactly one shows for statuses -1, 1, 2 and 3, and
        // neither shows for any other value. Statuses -1 and 2 use the arrow label; 1 and 3 use
        // the plain state label.
        idStateView.setVisibility(View.GONE);
        idArrowView.setVisibility(View.GONE);
        switch (data.idPicStatus) {
            case -1:
                idArrowView.setVisibility(View.VISIBLE);
                idArrowView.setText(getString(R.string.kk_upload_now));
                break;
            case 1:
                idStateView.setVisibility(View.VISIBLE);
                idStateView.setText(getString(R.string.kk_verify_ing));
                break;
            case 2:
                idArrowView.setVisibility(View.VISIBLE);
                idArrowView.setText(getString(R.string.kk_verify_pass));
                break;
            case 3:
                idStateView.setVisibility(View.VISIBLE);
                idStateView.setText(getString(R.string.kk_verify_failed));
                break;

        }
    }

    /**
     * 开启帮助界面
     */
    private void showHelpDialog(String url, String title) {
        // Does nothing when either the URL or the title is empty.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            new JumpBuilder().setContext(this)
                    .setUrl(url)
                    .setTitle(title)
                    .start();
        }
    }

    /**
     * 开启身份认证界面
     */
    private void openIdVerify() {
        // The status is always sent, but the failure reason and certificate name are added only
        // when non-empty, so the receiving screen finds them absent rather than empty.
        if (verifyInfo == null) {
            showWithdrawNotice();
        } else {
            Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
            intent.putExtra("status", verifyInfo.idPicStatus);
            if (!TextUtils.isEmpty(verifyInfo.verifyFailReason)) {
                intent.putExtra("failReason", verifyInfo.verifyFailReason);
            }
            if (!TextUtils.isEmpty(verifyInfo.certName)) {
                intent.putExtra("certName", verifyInfo.certName);
            }
            startActivity(intent);
        }
    }

    /**
     * 提现数据未加载时，进入该页面的dialog提示
     */
    private void showWithdrawNotice() {
        CommonUtil.showSingleButtonDialog(IamActorActivity.this,
                getString(R.string.kk_payee_dialog_error_tip));
    }

    @Override
    public void onLoadError(long errorType, boolean needCheckActivity) {
        // Every failed withdrawal, bank-card or verification load from the presenter ends here
        // with the same dialog. The isFinishing check keeps a dialog from opening over an activity
        // that is closing.
        if (!isFinishing()) {
            CommonUtil.showSingleButtonDialog(IamActorActivity.this,
                    getString(R.string.kk_payee_dialog_error_tip));
        }
    }

    @Override
    public void setBonusRedVisible(boolean visible) {
        bonusRedView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
