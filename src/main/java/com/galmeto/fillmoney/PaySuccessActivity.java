/*
 * Charge result screen: reads the charged amount, the purchased package and two optional promotion
 * entries from the launching intent, then fills the views. When both a package and a first-charge
 * promotion are present, it shows a gift entry that opens the promotion page and marks the
 * matching user packages as received, which PackageChargeAdapter then shows as already given. A
 * banner image opens the other promotion. Every way out goes through finish, which reports
 * RESULT_OK to the caller.
 */
package com.galmeto.fillmoney;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.payment.PaymentCategory;
import com.galmeto.kkcommon.payment.UserPackageInfo;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkfillmoney.R;

public class PaySuccessActivity extends BaseActivity {
    private final String tag = PaySuccessActivity.class.getSimpleName();

    private TextView rightButtonText;
    private TextView moneyNumView, contributionView, giftView;
    private ImageView bannerImage;
    private LinearLayout giftLayout;
    private View giftContainer;
    private ChannelInfo otherActivity;
    private ChannelInfo firstChargeActivity;
    private long xiubiAmount;
    private PaymentCategory chargePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_charge_success_layout);

        // Views must be looked up before bindData, which writes into them.
        initViews();
        bindData();
    }

    private void bindData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras leave the amount at 0 and the three objects null, so only the amount
            // and the banner divider are shown.
            xiubiAmount = b.getLong("xiubi");
            chargePackage = (PaymentCategory) b.getSerializable("package");
            otherActivity = (ChannelInfo) b.getSerializable("mOtherActivity");
            firstChargeActivity = (ChannelInfo) b.getSerializable("mFirstChargeActivity");
        }


        moneyNumView.setText(CommonUtil.formatNumber( xiubiAmount));

        // The banner divider appears only when no package was bought.
        if(chargePackage == null){
            findViewById(R.id.kk_pay_success_banner_line).setVisibility(View.VISIBLE);
        }

        if (chargePackage != null && firstChargeActivity != null) {
            findViewById(R.id.kk_pay_success_gift_view).setVisibility(View.VISIBLE);
        }

        if (chargePackage != null && firstChargeActivity != null) {
            Logger.info(tag, "" + chargePackage.amount);
            giftLayout.setVisibility(View.VISIBLE);
            giftView.setText(getString(R.string.kk_pay_success_gift) + chargePackage.amount + getString(R.string.kk_pay_success_gift_package));
            giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new JumpBuilder().setContext(PaySuccessActivity.this)
                            .setUrl(firstChargeActivity.getLinkUrl())
                            .setTitle(getString(R.string.activity_notify))
                            .setIntentBuilder(intent ->{
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", firstChargeActivity.getShareContent());
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", firstChargeActivity.getShareImageUrl());
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", firstChargeActivity.getShareUrl());
                                return null;
                            }).start();
                    finish();
                }
            });
            // Marks every user package whose packageId equals the bought package's count as
            // received, the same key buildItems uses to join packages to configs.
            for (UserPackageInfo userPackageInfo : CommonSetting.getInstance().getUserPackages()) {
                if (userPackageInfo.packageId == chargePackage.count) {
                    userPackageInfo.isRecive = 1;
                }
            }
        }

        // The banner image loads only when an image URL is present; without one it stays blank,
        // and its click does nothing unless a link URL exists.
        if(otherActivity != null &&! TextUtils.isEmpty(otherActivity.getImageUrl())) {
            Glide.with(this)
                    .load(otherActivity.getImageUrl())
                    .asBitmap()
                    .into(bannerImage);
        }
    }

    private void initViews() {
        findViewById(R.id.left_bt).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_charge_result);
        rightButtonText = (TextView) findViewById(R.id.right_bt_text);
        rightButtonText.setText(R.string.kk_finish);
        rightButtonText.setTextColor(getResources().getColor(R.color.kk_474747));
        // The finish button goes through back handling, which ends in finish and so still reports
        // RESULT_OK.
        rightButtonText.setOnClickListener(v -> onBackPressed());

        moneyNumView = (TextView) findViewById(R.id.kk_pay_success_money_num);
        contributionView = (TextView) findViewById(R.id.kk_pay_success_money_contribution);
        giftView = (TextView) findViewById(R.id.kk_pay_success_money_gift);
        giftLayout = (LinearLayout) findViewById(R.id.kk_pay_success_gift_ll);
        giftContainer = findViewById(R.id.kk_pay_success_gift_view);
        bannerImage = (ImageView) findViewById(R.id.kk_pay_success_banner);
        bannerImage.setOnClickListener(v -> {
            if(otherActivity != null && !TextUtils.isEmpty(otherActivity.getLinkUrl())) {
                new JumpBuilder().setContext(PaySuccessActivity.this)
                        .setUrl(otherActivity.getLinkUrl())
                        .setTitle(getString(R.string.activity_notify))
                        .setIntentBuilder(intent ->{
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", otherActivity.getShareContent());
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", otherActivity.getShareImageUrl());
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", otherActivity.getShareUrl());
                            return null;
                        }).start();
                RemarkReporter.insertNormalPage(this, "67", "6701");
                // Closes this screen after opening the promotion page, which also reports
                // RESULT_OK through finish.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The result is set here so that the back key, the finish button and both promotion links
        // all return RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
