/*
 * Lets the user pick a recharge amount and payment channel, launches that channel's activity and
 * records the outcome. GiveMoneyView drives the UI and reports back through payCallback. In
 * payCallback, the request code picks Alipay, WeChat, UnionPay or QQ, and each starter loads its
 * activity class by name and starts it under its own launch code. onActivityResult maps that
 * launch code back to the channel code, remembers it as the pay mode and calls goToPaySuccess,
 * which also refreshes first-recharge settings from the server. roomId and extras are inherited
 * state shared with CommonPayActivity.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.fillmoney.newpay.GiveMoneyView;
import com.galmeto.fillmoney.newpay.callback.PayActivityCallback;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkfillmoney.R;
import com.galmeto.model.Dimensions;
import com.galmeto.pay.req.GetConfigReq;
import com.galmeto.pay.req.GetDimensionsReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

public class PaymentMethods extends CommonPayActivity {
    private static final String TAG = PaymentMethods.class.getSimpleName();
    /**
     * Package name checked to decide whether WeChat is installed; the two URLs are opened from the
     * install or update prompts.
     */
    private final String wechatPackage = "com.tencent.mm";
    private final String wechatUrl = "http://weixin.qq.com/m";
    private final String qqUrl = "http://im.qq.com";

    private GiveMoneyView giveMoneyView;


    /**
     * Created in onCreate and read by isQqReady, so QQ pay can only start after onCreate has run.
     */
    IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_new_payment_methods);

        // The view reports cancel, error, finish and channel choice through payCallback.
        giveMoneyView = new GiveMoneyView(this, findViewById(R.id.pay_methods_ui), payCallback);

        openApi = OpenApiFactory.getInstance(PaymentMethods.this, "YOUR_QQ_APP_ID");

        // Preselection happens only when the screen is opened for a room and the intent carries a
        // positive money extra; a missing extra reads as 0 and is ignored.
        if (roomId > 0) {
            Intent intent = getIntent();
            int money = intent.getIntExtra("money", 0);
            if (money > 0) {
                giveMoneyView.selectMoneyAmount(money);
            }
        }
    }

    private void loadConfig() {
        // Started from payCallback.onFinish. Result code 0 merges the fetched config into the app
        // config before the view is told verification passed; any other code reports failure and
        // leaves the config untouched.
        TaskQueue.getInstance().add(new GetConfigReq(response -> {
            if (response.getResultCode() == 0) {
                ConfigListener configListener = response.listener;
                ConfigManager.getInstance().getAppConfig().update(configListener);
                giveMoneyView.onVerifyResult(true);
            } else {
                giveMoneyView.onVerifyResult(false);
            }
        }));
    }

    protected void startQqPay(int money) {
        // isQqReady has already shown the install or update prompt when this returns early.
        if (!isQqReady()) return;

        try {
            // The target is looked up by name at run time; when no such class exists, nothing is
            // launched. Launch code 17 is mapped back to pay mode 39 in onActivityResult.
            Class<?> cls = Class.forName("com.galmeto.kkmorepay.QQpayActivity");
            Intent intent = new Intent(PaymentMethods.this, cls);
            intent.putExtra("PaymentMethods.roomid", roomId);
            // Unlike the WeChat and Alipay starters, the amount is passed unscaled as an int.
            intent.putExtra("money", money);
            startActivityForResult(intent, 17);
        } catch (ClassNotFoundException e) {
        }
    }

    private boolean isQqReady() {
        // Two checks in order: QQ installed, then its API supports "pay"; either failure shows a
        // prompt whose button opens qqUrl.
        if (!openApi.isMobileQQInstalled()) {
            showInstallDialog(this, R.string.qq_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, qqUrl);
            return false;
        } else if (!openApi.isMobileQQSupportApi("pay")) {
            showInstallDialog(this, R.string.qq_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, qqUrl);
            return false;
        }
        return true;
    }

    public void startUnionPay(int transaction_id) {
        try {
            // Launch code 13 is mapped back to pay mode 8 in onActivityResult.
            Class<?> cls = Class.forName("com.galmeto.kkmorepay.PaymentUnionPay");
            Intent intent = new Intent(PaymentMethods.this, cls);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("money", transaction_id);
            startActivityForResult(intent, 13);
        } catch (ClassNotFoundException e) {
        }
    }

    public void onPaymentOption43(int transaction_id) {}

    public void startWechatPay(long money) {
        if (!isWechatReady()) return;

        try {
            Class<?> cls = Class.forName("com.galmeto.kk.wxapi.WXPayEntryActivity");
            Intent intent = new Intent(PaymentMethods.this, cls);
            intent.putExtra("PaymentMethods.roomid", roomId);
            // The amount is multiplied by 100 and sent as a long, e.g. 30 becomes 3000; launch
            // code 12 maps back to pay mode 22.
            intent.putExtra("money", money * 100);
            startActivityForResult(intent, 12);
        } catch (ClassNotFoundException e) {
        }
    }

    public void onPaymentOption4(int transaction_id) {}

    public void startAlipay(long money) {
        try {
            Class<?> cls = Class.forName("com.galmeto.fillmoney.AlipayActivity");
            Intent intent = new Intent(PaymentMethods.this, cls);
            intent.putExtra("PaymentMethods.roomid", roomId);
            // Scaled like WeChat (6 becomes 600), but with no readiness check first; launch code
            // 10 maps back to pay mode 2.
            intent.putExtra("money", money * 100);
            startActivityForResult(intent, 10);
        } catch (ClassNotFoundException e) {
        }
    }


    public void onPaymentOption29(int i) {}

    public boolean isWechatReady() {
        PackageInfo info = null;
        try {
            // Throws NameNotFoundException when WeChat is absent, which leaves info null and leads
            // to the install prompt.
            info = getPackageManager().getPackageInfo(wechatPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            showInstallDialog(this, R.string.wechat_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
            return false;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The installed app's supported API level must reach the fixed threshold below; a lower
        // level leads to the update prompt instead.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= 570425345) {
            return true;
        }

        showInstallDialog(this, R.string.wechat_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
        return false;
    }


    /**
     * Passed to the view at construction and rebound on every onResume.
     */
    private PayActivityCallback payCallback = new PayActivityCallback() {

        @Override
        public void onCancel() {
            // With auto-select on, a cancel only records two statistics events and keeps the
            // screen open. Otherwise the screen closes through the superclass back handling, which
            // skips this class's onBackPressed and its "97" event, and "98" is recorded instead.
            if (giveMoneyView.isAutoSelectEnabled()) {
                RemarkReporter.insertNormalPage(PaymentMethods.this, "113", "11302");
                RemarkReporter.insertNormalPageFlagged(PaymentMethods.this, "113", "112", true, true);
            } else {
                PaymentMethods.super.onBackPressed();
                RemarkReporter.insertNormalPage(PaymentMethods.this, "112", "98");
            }
        }

        @Override
        public void onError(String msg) {
            showMessage(msg);
        }

        @Override
        public void onFinish() {
            loadConfig();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Bundle extras) {
            // Extras are stored on the activity before the channel starts. requestCode names the
            // channel and resultCode carries the amount: for example (2, 30) calls
            // startAlipay(30), which sends 3000 on to the Alipay activity. Codes not listed do
            // nothing.
            PaymentMethods.this.extras = extras;
            switch (requestCode) {
                case 2:
                    startAlipay(resultCode);
                    break;

                case 22:
                    startWechatPay(resultCode);
                    break;

                case 8:
                    startUnionPay(resultCode);
                    break;

                case 39:
                    startQqPay(resultCode);
                    break;

                case 4:
                    onPaymentOption4(resultCode);
                    break;

                case 29:
                    onPaymentOption29(resultCode);
                    break;

                case 43:
                    onPaymentOption43(resultCode);
                    break;
            }
        }
    };


    /**
     * failId is the message and okId the positive button, which hands url to openUrl.
     */
    private void showInstallDialog(Context context, int failId, int titleId, int okId, int btnTextId, final String url) {
        new CommonDialog.Builder(context)
                .setTitleRes(titleId)
                .setMessageRes(failId)
                .setPositiveButtonRes(okId, dialog -> openUrl(url))
                .build()
                .show();
    }


    private void openUrl(String url) {
        Intent intent = new Intent();
        // This literal equals Intent.ACTION_VIEW, so the system picks the app that shows the URL.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info(TAG, "resultCode=" + requestCode);
        // RESULT_OK dispatches on the launch code; RESULT_CANCELED (0) is ignored, and any other
        // result code counts as a failed payment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Each success stores the code payCallback uses to start the same channel (10→2
                // Alipay, 12→22 WeChat, 13→8 UnionPay, 17→39 QQ). Codes 11 and 14 store 43 and 4,
                // but 14 closes the screen instead of showing success.
                case 10: {
                    CommonSetting.getInstance().setPayModeRemember(2);
                    goToPaySuccess();
                    break;
                }
                case 11: {
                    CommonSetting.getInstance().setPayModeRemember(43);
                    goToPaySuccess();
                    break;
                }
                case 12: {
                    CommonSetting.getInstance().setPayModeRemember(22);
                    goToPaySuccess();
                    break;
                }
                case 13: {

                    CommonSetting.getInstance().setPayModeRemember(8);

                    goToPaySuccess();
                    break;
                }
                case 17: {
                    CommonSetting.getInstance().setPayModeRemember(39);

                    goToPaySuccess();
                    break;
                }
                case 14: {
                    CommonSetting.getInstance().setPayModeRemember(4);

                    super.onBackPressed();
                    break;
                }
                // Both codes return a chosen amount as an Integer "money" extra, which is then
                // preselected in the view.
                case 101:
                case 102: {
                    int money = (Integer) data.getSerializableExtra("money");
                    giveMoneyView.selectMoneyAmount(money);
                    break;
                }

                // Closes through the superclass handler, bypassing the statistics in this class's
                // onBackPressed.
                case 18: {
                    super.onBackPressed();
                    break;
                }
            }
        } else if (resultCode != 0) {
            goToPayFail();
        }
    }

    @Override
    protected void goToPaySuccess() {
        // After the superclass success handling, the first-recharge settings are refreshed
        // asynchronously and RESULT_OK is set, so whoever opened this screen sees a success.
        super.goToPaySuccess();
        requestDimensions();
        setResult(RESULT_OK);
    }

    private void requestDimensions() {
        GetDimensionsReq dimensionReq = new GetDimensionsReq(new ResultCallback<GenericParser<Dimensions>>() {
            @Override
            public void onResult(GenericParser<Dimensions> object) throws Exception {
                // Dimensions serves as a pair here: width holds the first-recharge package id and
                // height its display status. A null payload leaves both settings unchanged.
                Dimensions dimensions = object.getData();
                if (dimensions != null) {
                    int packageId = dimensions.width;
                    int showFlag = dimensions.height;
                    CommonSetting.getInstance().setFirstRechargePackageId(packageId);
                    CommonSetting.getInstance().setFirstRechargeStatus(showFlag);
                }
            }
        });
        TaskQueue.getInstance().add(dimensionReq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        giveMoneyView.startChargePackage();
    }

    @Override
    public void onBackPressed() {
        // Mirrors payCallback.onCancel, but passes false as the first flag and records "97" when
        // the screen closes.
        if (giveMoneyView.isAutoSelectEnabled()) {
            RemarkReporter.insertNormalPage(this, "113", "11302");
            RemarkReporter.insertNormalPageFlagged(this, "113", "112", false, true);
        } else {
            RemarkReporter.insertNormalPage(this, "112", "97");
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is rebound on each resume, and page-view event "99" is recorded.
        giveMoneyView.refreshPackageInfo();
        giveMoneyView.bindListener(payCallback);

        RemarkReporter.insertNormalPage(this, "112", "99");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; onCreate's amount preselection is
        // not rerun.
        setIntent(intent);
    }
}
