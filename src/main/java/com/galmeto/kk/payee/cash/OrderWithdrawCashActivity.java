/*
 * Specialises the withdrawal screen with its own total, submit request and result screen. The base
 * class first builds the views from intent extras. This class then queues two server requests. The
 * bank card response replaces the card from the intent and redraws it, while the verify response
 * is only stored for the bind-card screen. On success the entered amount, scaled by 100, is
 * reported on OrderWithdrawCashResultActivity and this screen returns RESULT_OK.
 */
package com.galmeto.kk.payee.cash;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetUserVerifyInfoRequest;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.room.sns.req.BindBankCardRequest;
import com.galmeto.meshow.room.sns.req.UserDetailReq;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public class OrderWithdrawCashActivity extends WithdrawCashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These run after super.onCreate so the views exist when the card callback redraws them;
        // the two requests are queued independently, so either may answer first.
        loadBankCardInfo();
        loadVerifyInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected float getTotalCash() {
        // The "totalcash" extra is read in hundredths here, e.g. 12300 becomes 123.00, whereas the
        // base class divides by 1000.
        return getIntent().getLongExtra("totalcash", 0)/100.f;
    }

    @Override
    protected void setBankCardInfo(UserBindBankCardInfo info) {
        super.setBankCardInfo(info);
    }

    @Override
    protected String getSubmitText() {
        return getString(R.string.kk_sure_withdraw);
    }

    @Override
    protected void submitWithdraw() {
        // The user types whole units; the request gets them times 100, e.g. 300 is sent as 30000.
        TaskQueue.getInstance().add(new UserDetailReq(this, amount * 100, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser baseParser) throws Exception {
                long code = baseParser.getCode();
                if (baseParser.isSuccess()) {
                    Intent intent = new Intent(OrderWithdrawCashActivity.this, OrderWithdrawCashResultActivity.class);
                    // The tail number is chosen by payRoll the same way setBankCardInfo picks it
                    // for display.
                    intent.putExtra("cardnum", bankCardInfo.payRoll == 0 ? bankCardInfo.tailNumber : bankCardInfo.clientTailNumber);
                    intent.putExtra("amount", amount);
                    startActivity(intent);
                    // Unlike the base flow, the caller receives RESULT_OK before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (code == 10000001 || code == 10000000) {
                    // A zero string id makes showError fall back to the generic error tip, and
                    // false keeps this screen open.
                    showError(code, false, 0);
                } else if (code == 5206051604L) {
                    showError(code, false, R.string.kk_payee_withdraw_error_illegal);
                } else if (code == 5206051605L) {
                    showError(code, false, R.string.kk_error_cash_apply_unbound_bank_card);
                }
            }
        }));
    }

    /**
     * 获取银行卡绑定信息
     */
    public void loadBankCardInfo() {
        TaskQueue.getInstance().add(new BindBankCardRequest(this, new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> baseParser) throws Exception {
                if (baseParser.isSuccess()) {
                    // A successful response with null data passes null on, which redraws the
                    // no-card state; refreshBankCard instead ignores null data.
                    bankCardInfo = baseParser.getData();
                    setBankCardInfo(bankCardInfo);
                }
            }
        }));
    }

    /**
     * 获取实名认证信息
     */
    public void loadVerifyInfo() {
        TaskQueue.getInstance().add(new GetUserVerifyInfoRequest(this, new ResultCallback<GenericParser<UserVerifyInfo>>() {
            @Override
            public void onResult(GenericParser<UserVerifyInfo> baseParser) throws Exception {
                if (baseParser.isSuccess()) {
                    // Only stored; it is forwarded when the bind-card screen is opened.
                    verifyInfo = baseParser.getData();
                }
            }
        }));
    }
}
