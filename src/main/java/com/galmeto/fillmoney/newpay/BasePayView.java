/*
 * Shared base for a payment screen. It fills the account header with the signed-in user's avatar,
 * name, balance and unclaimed package count, handles the common clicks, and keeps the chosen
 * amount with its derived values for a payment Bundle. The constructor runs bindListener,
 * initViews and loadConfig in that order; subclasses add their own click handling through
 * onViewClick and supply the exchange scale through getPayScale. setMoney must run before
 * createPayBundle, since it sets the money, the xiubi amount and the selected package that the
 * bundle carries. The noble and package screens are started for a result, so the context must be
 * an Activity.
 */
package com.galmeto.fillmoney.newpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.fillmoney.ChargePackageGiftActivity;
import com.galmeto.fillmoney.newpay.callback.PayCallback;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.payment.PaymentCategory;
import com.galmeto.kkcommon.payment.PaymentOrder;
import com.galmeto.kkcommon.payment.UserPackageInfo;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkfillmoney.R;

import java.io.File;
import java.util.List;

public abstract class BasePayView {

    protected Context context;

    protected TextView chargeBarNameText;

    protected TextView accountText;

    protected TextView leftMoneyText;

    protected TextView nobleTipText;

    protected TextView protocolText;

    protected Button chargeButton;

    private PayCallback listener;

    protected View rootView;

    protected int money;

    protected UserMedal medal;

    private PaymentCategory selectedPackage;

    protected ChannelInfo firstChargeActivity;

    protected ChannelInfo otherActivity;

    protected AppConfig config;

    protected ConfigListener payConfig;

    protected CircleImageView avatarView;

    protected View accountInfoLayout;

    protected TextView packageInfoText;

    /**
     * Read at the end of initViews, which runs inside the constructor, so only a value already in
     * place by then hides the balance.
     */
    protected boolean hideLeftMoney;
    protected int pendingType;

    private final String tag = BasePayView.class.getSimpleName();

    /**
     * Amount in the scale's unit for the current money, set by setMoney and sent as the xiubi
     * extra. It keeps its last value when no scale is available.
     */
    private long xiubiAmount;

    /**
     * Set by loadConfig from the location check and the charge activities the config offers. It
     * stays false when neither branch matches.
     */
    protected boolean isNewPayMode;

    protected LoadingProgressDialog progressDialog;


    /**
     * The abstract bindListener is called while this constructor runs, before a subclass's own
     * field initializers and constructor body have run, so it must not rely on them.
     */
    public BasePayView(Context context, View rootView, PayCallback callback) {
        this.rootView = rootView;
        this.context = context;
        this.listener = callback;
        bindListener(callback);
        initViews();
        loadConfig();
    }

    protected void initViews() {
        ((TextView) findView(R.id.kk_title_text)).setText(R.string.kk_give_money);
        findView(R.id.left_bt).setOnClickListener(clickListener);
        avatarView = ((CircleImageView) findView(R.id.me_img_head));
        accountInfoLayout = findView(R.id.account_info_layout);
        accountText = (TextView) findView(R.id.account);
        leftMoneyText = (TextView) findView(R.id.left_money);
        packageInfoText = (TextView) findView(R.id.packageInfo);

        // Needs packageInfoText, which is looked up just above.
        refreshPackageInfo();

        findView(R.id.userinfo).setOnClickListener(clickListener);

        UserBean userInfo = CommonSetting.getInstance().getProfile();
        if (userInfo != null) {
            String avatarPath = userInfo.getAvatar();
            Logger.verbose(tag, "avatar---" + avatarPath);
            // The avatar is read only from the local cache, from a file named by the avatar
            // string's hashCode. A signed-out user or a missing file leaves the default image.
            if (!CommonSetting.getInstance().needsLogin() && !TextUtils.isEmpty(avatarPath)) {
                avatarPath = AppEnvironment.avatarCacheDir
                        + avatarPath.hashCode();
                File avatarurl = new File(avatarPath);
                if (avatarurl.exists() && avatarView != null) {
                    avatarView.setDrawBackground(true);
                    Logger.verbose(tag, "HTTP_VIEW_NAMECARD---setImageURI---" + avatarPath);
                    avatarView.setImageURI(Uri.parse(avatarPath));
                }
            }
            String ownName = CommonSetting.getInstance().getNickName();
            accountText.setText(ownName);
            // The balance text is the formatted value from getActorStartTime followed by the money
            // unit string.
            String moneyString = CommonUtil.formatNumber(CommonSetting.getInstance().getActorStartTime());
            String leftMoney = moneyString + getString(R.string.kk_money);
            leftMoneyText.setText(leftMoney);
            List<UserMedal> medals = userInfo.getMedals();
            if (medals != null) {
                // Keeps the first medal whose type is 2; later medals of that type are ignored.
                for (UserMedal temp : medals) {
                    if (temp.getMedalType() == 2) {
                        medal = temp;
                        break;
                    }
                }
            }
        }

        nobleTipText = (TextView) findView(R.id.noble_get_tip);
        nobleTipText.setOnClickListener(clickListener);

        chargeButton = (Button) findView(R.id.charge_btn);
        chargeButton.setOnClickListener(clickListener);
        protocolText = (TextView) findView(R.id.tv_protocol);

        protocolText.setOnClickListener(clickListener);
        chargeBarNameText = (TextView) findView(R.id.charge_bar_name);

        if (hideLeftMoney) {
            findView(R.id.left_money).setVisibility(View.GONE);
        }
    }

    /**
     * Counts packages whose isRecive is 0 and shows that count in the header. For example, three
     * packages of which two have isRecive 0 show the text with 2. With none, the text is hidden,
     * which also turns off the package click on userinfo.
     */
    private void refreshPackageInfo() {
        List<UserPackageInfo> packages = CommonSetting.getInstance()
                .getUserPackages();

        int packageCount = 0;
        for (UserPackageInfo info : packages) {
            if (info.isRecive == 0) {
                packageCount += 1;
            }
        }

        if (packageCount > 0) {
            packageInfoText.setVisibility(View.VISIBLE);
            packageInfoText.setText(context.getString(R.string.kk_package_charge,
                    packageCount));
        } else {
            packageInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both the app config and its listener are present. With a config but
     * no listener, the callback's onFinish runs and a loading dialog is shown. With no config at
     * all, nothing happens and false is returned.
     */
    protected boolean loadConfig() {
        boolean result = false;
        config = ConfigManager.getInstance().getAppConfig();
        if (config != null) {
            payConfig = config.getListener();
            if (payConfig == null) {
                if (listener != null) {
                    listener.onFinish();
                    showLoading();
                }
            } else {
                firstChargeActivity = payConfig.getFirstChargeActivity();
                otherActivity = payConfig.getOtherActivity();
                // With no location info, the new mode needs the config enabled and a first-charge
                // activity. With location info, an other-activity switches it off. Any other case
                // leaves isNewPayMode unchanged.
                if (CommonUtil.hasNoLocationInfo() && config.isEnabled() && firstChargeActivity != null) {
                    isNewPayMode = true;
                } else if (!CommonUtil.hasNoLocationInfo() && otherActivity != null) {
                    isNewPayMode = false;
                }
                result = true;
            }
        }
        return result;
    }


    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Subclass handling runs first for every click, before the shared cases below.
            BasePayView.this.onViewClick(v);
            int id = v.getId();
            // Both card fields only warn when no positive amount has been chosen yet.
            if (id == R.id.card_account_edit || id == R.id.card_account_pwd) {
                /**
                 * 检测金额是否小于等于0
                 */
                if (money <= 0) {
                    CommonUtil.showToast(R.string.set_money_no_card_selected);
                }
            } else if (id == R.id.left_bt) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (id == R.id.me_img_head || id == R.id.account_info_layout) {
                CommonUtil.handleAuthEvent(context, CommonSetting
                        .getInstance().getSelfId(), false, false,
                        CommonSetting.getInstance().getAvatarUrl(),
                        CommonSetting.getInstance().isVisibleActor());
            } else if (id == R.id.noble_get_tip) {
                startChargeNoble();
            } else if (id == R.id.userinfo) {
                // 点击充值礼包
                if (packageInfoText.getVisibility() == View.VISIBLE) {
                    startChargePackage();
                }
            } else if (id == R.id.auth_tip) {
                if (!TextUtils.isEmpty("com.galmeto.kk.zmcert.ApplyPersonalActivity")) {

                    try {
                        Intent intent = new Intent();
                        // The activity is looked up by name at runtime. If the class is not in the
                        // app, the exception is printed and nothing opens.
                        intent.setComponent(new ComponentName(context, Class.forName("com.galmeto.kk.zmcert.ApplyPersonalActivity")));
                        intent.putExtra("Type", 1);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Context must be an Activity; the noble amount picked returns there with request code 102.
     */
    private void startChargeNoble() {
        Intent intent = new Intent(context, ChargeNobleActivity.class);
        ((Activity) context).startActivityForResult(intent, 102);
    }

    protected abstract void onViewClick(View v);

    protected abstract void bindListener(PayCallback listener);

    /**
     * Like startChargeNoble, this needs an Activity context; the result comes back with request
     * code 101.
     */
    private void startChargePackage() {
        Intent intent = new Intent(context, ChargePackageGiftActivity.class);
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * Example: a scale with createTime 100 and money 6 gives a xiubi amount of 600, and the tip is
     * formatted with 100 and 1. Without a scale the tip uses 1000 and 1.
     */
    protected void setMoney(int money) {
        this.money = money;
        PaymentOrder scale = getPayScale();
        if (scale != null) {
            xiubiAmount = scale.createTime * money;
        }
        String tipMsg;
        if (scale != null) {
            tipMsg = getFormattedString(R.string.kk_pay_scale, scale.createTime, 1);
        } else {
            // 默认汇率
            tipMsg = getFormattedString(R.string.kk_pay_scale, 1000, 1);
        }
        nobleTipText.setText(tipMsg);

        PaymentCategory paymentCategory = RechargeTierUtil.findTierForAmount(money, payConfig);
        // Cleared first so a package matched for an earlier amount is not sent with a new one. The
        // tier found for the amount is kept only when some user package has a packageId equal to
        // the tier's count and isRecive 0.
        selectedPackage = null;
        if (paymentCategory != null) {
            List<UserPackageInfo> packages = CommonSetting.getInstance()
                    .getUserPackages();
            for (UserPackageInfo info : packages) {
                if (info.packageId == paymentCategory.count) {
                    if (info.isRecive == 0) {
                        selectedPackage = paymentCategory;
                    }
                }
            }
        }
    }

    protected abstract PaymentOrder getPayScale();

    /**
     * Carries the state set by setMoney and loadConfig. The package entry is null when setMoney
     * found no matching unclaimed package.
     */
    protected Bundle createPayBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("package", selectedPackage);
        bundle.putSerializable("mOtherActivity", otherActivity);
        bundle.putSerializable("mFirstChargeActivity", firstChargeActivity);
        bundle.putInt("money", money);
        bundle.putLong("xiubi", xiubiAmount);
        return bundle;
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected String getString(int res) {
        return context.getResources().getString(res);
    }

    protected String getFormattedString(int id, Object... args) {
        return context.getResources().getString(id, args);
    }

    /**
     * hideLoading dismisses a dialog that is showing, while a new dialog is created and shown only
     * when none has been made yet.
     */
    protected void showLoading() {
        hideLoading();
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(context);
            progressDialog.show();
        }
    }

    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
