/*
 * Lets the user type a whole-number withdrawal amount, checks it against the available total and
 * the bound bank card, and submits it. initViews seeds the card, verify info and total from intent
 * extras. setBankCardInfo, updateMaxCash and onAmountChanged share the fields amount, maxCash and
 * bankCardInfo, and each one redraws its part and recomputes whether submit is enabled. Tapping
 * the card row opens BindBankCardActivity with request code 1001, and the card is fetched again on
 * return. Subclasses change the total, button text, verify source, card rendering and submit
 * request through the protected hooks.
 */
package com.galmeto.kk.payee.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.BatchUserStatusRequest;
import com.galmeto.kk.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.BindBankCardRequest;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

import java.text.DecimalFormat;
import java.util.Locale;

public class WithdrawCashActivity extends BaseActivity {
    private final String tag = WithdrawCashActivity.class.getSimpleName();

    private TextView bankNameText;
    private TextView bankCardText;
    private View bankCardArrow;
    private View agentLayout;

    private EditText amountEdit;
    private TextView amountText;
    private View deleteButton;
    private Button submitButton;
    private DecimalFormat decimalFormat;

    /**
     * Only forwarded to the bind-card screen in openBindBankCard.
     */
    protected UserVerifyInfo verifyInfo;
    /**
     * Null means no card; the submit callback dereferences it to pick the tail number.
     */
    protected UserBindBankCardInfo bankCardInfo;

    private LoadingProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_actor_withdraw_cash);
        initViews();
    }

    /**
     * Called from onCreate after setContentView; overrides must call super before touching these
     * views.
     */
    protected void initViews() {
        findViewById(R.id.left_bt).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_imactor_take_money);

        submitButton = findViewById(R.id.btn_ok);
        submitButton.setText(getSubmitText());
        submitButton.setOnClickListener(clickListener);
        findViewById(R.id.icbc_layout).setOnClickListener(clickListener);

        agentLayout = findViewById(R.id.is_agent);
        bankNameText = findViewById(R.id.icbc_txt);
        bankCardText = findViewById(R.id.bank_card_txt);
        bankCardArrow = findViewById(R.id.bank_card_arrow);

        amountText = findViewById(R.id.cash_amount);
        // Shows "0" until updateMaxCash at the end of this method writes the real total.
        amountText.setText(String.format(getString(R.string.kk_payee_cash_amount), "0"));
        decimalFormat = new DecimalFormat("0.00");

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(clickListener);

        amountEdit = findViewById(R.id.edit_withdraw_amount);
        SpannableString spannable = new SpannableString(getResources().getString(R.string.kk_payee_withdraw_amount_hint));
        // The true flag makes 18 a dip size, so the hint size is set independently of the typed
        // text.
        spannable.setSpan(new AbsoluteSizeSpan(18, true), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
// Set the new spannable as the hint of editText
        amountEdit.setHint(new SpannedString(spannable));
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // The delete button shows only while there is text to clear.
                if (TextUtils.isEmpty(value)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                onAmountChanged(value);
            }
        });

        // Without a "cardinfo" extra this is null, and setBankCardInfo draws the no-card state.
        bankCardInfo = (UserBindBankCardInfo) getIntent().getSerializableExtra("cardinfo");
        verifyInfo = getVerifyInfo();
        // maxCash is still 0 here, so submit stays disabled until updateMaxCash recomputes it on
        // the next line.
        setBankCardInfo(bankCardInfo);
        updateMaxCash(getTotalCash());
        amountEdit.requestFocus();
    }

    protected String getSubmitText() {
        return getString(R.string.kk_payee_withdraw_btn);
    }

    protected float getTotalCash() {
        // The extra is divided by 1000, e.g. 50000 becomes 50.00 in the label.
        return getIntent().getLongExtra("totalcash", 0)/1000.f;
    }

    protected UserVerifyInfo getVerifyInfo() {
        return (UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
    }

    protected void setBankCardInfo(UserBindBankCardInfo info) {
        bankCardInfo = info;
        if (bankCardInfo == null) {
            agentLayout.setVisibility(View.GONE);
            bankCardText.setVisibility(View.GONE);
            bankNameText.setText(R.string.kk_payee_withdraw_no_card);
        }else {
            // With payRoll 0 the agent layout is hidden, the arrow is shown and tailNumber is
            // used; any other value swaps these and uses clientTailNumber.
            agentLayout.setVisibility(bankCardInfo.payRoll == 0 ? View.GONE : View.VISIBLE);
            bankCardArrow.setVisibility(bankCardInfo.payRoll == 0 ? View.VISIBLE : View.GONE);
            bankCardText.setVisibility(bankCardInfo.bindBankCard == 1 ? View.VISIBLE : View.GONE);

            if (bankCardInfo.bindBankCard == 1) {
                String cardNum;
                if (bankCardInfo.payRoll == 0) {
                    cardNum = bankCardInfo.tailNumber;
                } else {
                    cardNum = bankCardInfo.clientTailNumber;
                }
                // A null tail number is shown as an empty string.
                bankCardText.setText(String.format(Locale.US, getString(R.string.kk_payee_bank_card_num), cardNum == null ? "" : cardNum));
            }
            bankNameText.setText(bankCardInfo.bindBankCard == 1 ? R.string.kk_payee_bank_icbc : R.string.kk_payee_withdraw_no_card);
        }
        // Recomputed because the card can arrive or change after the amount was typed.
        submitButton.setEnabled(isAmountValid() && isBankBound());
    }

    /**
     * Kept in the same units as amount, since isAmountValid compares them directly.
     */
    private float maxCash;

    private void updateMaxCash(float maxCash) {
        this.maxCash = maxCash;
        // During initViews amount is still 0; a later call re-checks whatever amount is already
        // entered.
        if (this.amount > this.maxCash) {
            amountText.setTextColor(getResources().getColor(R.color.kk_F7606D));
            amountText.setText(R.string.kk_payee_withdraw_amount_max);
        } else {
            amountText.setTextColor(getResources().getColor(R.color.kk_333333));
            amountText.setText(String.format(Locale.US, getString(R.string.kk_payee_cash_amount), this.maxCash == 0 ? "0" : decimalFormat.format(this.maxCash)));
        }
        submitButton.setEnabled(isAmountValid() && isBankBound());
    }

    private boolean isBankBound() {
        if (bankCardInfo != null) {
            return bankCardInfo.bindBankCard == 1;
        }
        return false;
    }

    protected int amount;
    private boolean isAmountValid() {
        // The amount must be at least 100, a multiple of 100 and not above maxCash. For example,
        // with maxCash 550.00, 500 passes, 550 fails the multiple check, 50 is too small and 600
        // is over the limit.
        return amount >= 100 && amount % 100 == 0 && amount <= maxCash;
    }

    private void onAmountChanged(String amountStr) {
        // Empty text counts as 0; any text that is not an int, including digits beyond int range,
        // makes Integer.valueOf throw NumberFormatException.
        amount = TextUtils.isEmpty(amountStr) ? 0 : Integer.valueOf(amountStr);
        // Over the total the label turns red with the max message; otherwise it shows the total
        // formatted as 0.00.
        if (amount > this.maxCash) {
            amountText.setTextColor(getResources().getColor(R.color.kk_F7606D));
            amountText.setText(R.string.kk_payee_withdraw_amount_max);
        } else {
            amountText.setTextColor(getResources().getColor(R.color.kk_333333));
            amountText.setText(String.format(Locale.US, getString(R.string.kk_payee_cash_amount), this.maxCash == 0 ? "0" : decimalFormat.format(this.maxCash)));
        }
        submitButton.setEnabled(isAmountValid() && isBankBound());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.left_bt) {
                ((BaseActivityCallback) callback).loginPending.set(true);
                onBackPressed();
            } else if (view.getId() == R.id.btn_ok) {
                // Offline, only a toast is shown and no request is queued.
                if (!CommonUtil.isNetworkConnected()) {
                    CommonUtil.showToast(WithdrawCashActivity.this, R.string.kk_home_error_no_network);
                } else {
                    submitWithdraw();
                }
            } else if (view.getId() == R.id.icbc_layout) {
                // The row does nothing without card info or when payRoll is 1.
                if (bankCardInfo != null && bankCardInfo.payRoll != 1) {
                    openBindBankCard();
                }
            } else if (view.getId() == R.id.delete_button) {
                // Clearing the text goes through afterTextChanged, so amount becomes 0, delete
                // hides and submit disables.
                amountEdit.setText("");
                amountEdit.requestFocus();
            }
        }
    };

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    protected void submitWithdraw() {
        // The amount is sent as typed, without scaling.
        TaskQueue.getInstance().add(new BatchUserStatusRequest(this, amount, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser baseParser) throws Exception {
                long code = baseParser.getCode();
                if (baseParser.isSuccess()) {
                    Intent intent = new Intent(WithdrawCashActivity.this, WithdrawCashResultActivity.class);
                    // Submit is only enabled while a card is bound, which is what lets this read
                    // bankCardInfo.
                    intent.putExtra("cardnum", bankCardInfo.payRoll == 0 ? bankCardInfo.tailNumber : bankCardInfo.clientTailNumber);
                    intent.putExtra("amount", amount);
                    startActivity(intent);
                    // The screen closes without setting a result.
                    finish();
                } else if (code == 10000001 || code == 10000000) {
                    // These two codes get the generic tip and the screen stays open.
                    showError(code, false, 0);
                } else if (code == 5101060816L) {
                    showError(code, false, R.string.kk_payee_withdraw_error_id);
                } else if (code == 5101060817L) {
                    showError(code, false, R.string.kk_payee_withdraw_error_illegal);
                } else if (code == 5101060822L) {
                    showError(code, false, R.string.kk_payee_withdraw_forbid);
                } else if (code == 5101060823L) {
                    showError(code, false, R.string.kk_payee_withdraw_agent_forbid);
                } else {
                    showError(code, false, R.string.kk_payee_withdraw_error_common);
                }
            }
        }));
    }

    private void openBindBankCard() {
        Intent intent = new Intent(this, BindBankCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
        bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
        intent.putExtras(bundle);
        // The request code 1001 is matched in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // The card is fetched again whatever the resultCode, so a cancelled bind also triggers
            // a fetch.
            refreshBankCard();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void refreshBankCard() {
        TaskQueue.getInstance().add(new BindBankCardRequest(this, new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> baseParser) throws Exception {
                if (baseParser.isSuccess()) {
                    // A successful response without data keeps the current card.
                    if (baseParser.getData() != null) {
                        setBankCardInfo(baseParser.getData());
                    }
                } else {
                    // A failed card fetch closes this screen once the dialog callback runs.
                    showError(baseParser.getCode(), true, 0);
                }
            }
        }));
    }

    protected void showError(long errCode, boolean finish, int strId) {
        // Nothing is shown once the activity is already finishing.
        if (!isFinishing()) {
            // A strId of zero or less falls back to the generic error tip; with finish true the
            // activity closes from the dialog callback.
            CommonUtil.showDialogWithCallback(this, getString(strId > 0 ? strId : R.string.kk_dialog_error_tip), dialog -> {
                if(finish){
                    finish();
                }
            });
        }
    }
}
