/*
 * Drives the give-money payment screen. The user picks a preset amount tile, opens the
 * large-amount page, or types an amount and confirms it with the commit button. Each accepted
 * amount goes through updateButtonEnablement and then setMoney. loadConfig fills up to nine
 * pay-method buttons from the sorted server list, caches maxMoney and preselects an amount.
 * onViewClick marks the clicked pay-method button as selected for getPayScale, and the charge
 * button passes that method's quantity and the inherited money to the presenter. A text watcher
 * and a touch listener keep the edit box free of leading zeros, within maxMoney, and without the
 * unit suffix while it is being edited.
 */
package com.galmeto.fillmoney.newpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.compservice.meshowfragment.MeshowFragmentService;
import com.galmeto.fillmoney.newpay.callback.PayActivityCallback;
import com.galmeto.fillmoney.newpay.callback.PayCallback;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.payment.PaymentOrder;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GiveMoneyView extends BasePayView {
    private final static String TAG = GiveMoneyView.class.getSimpleName();

    private View money10View;

    private View money50View;

    private View money100View;

    private View money500View;

    private View money1000View;

    private LinearLayout largeAmountLayout;

    private View moneyChoiceLayout;

    private View moneyEditPanel;

    private View authTipView;


    /**
     * Upper limit taken from payConfig in loadConfig. The text watcher enforces it only when it is
     * above zero, while the commit branch compares against it directly.
     */
    private int maxMoney;

    /**
     * Each button's tag holds the PaymentOrder shown on it. A button with no tag starts the
     * quantity-4 flow in onViewClick and counts as the talent package in refreshPackageInfo.
     */
    private Button[] payMethodButtons;

    private View payMethodsLayout;

    private View thirdLine;

    /**
     * Set by bindListener; the click handling checks it for null before each call.
     */
    private PayActivityCallback payPresenter;

    private View rewardFlag;

    private TextView rewardTip;

    private ImageView bannerImg;

    private EditText moneyEdit;

    private TextView commitButton;


    private ScrollView scrollView;

    /**
     * Written only by layoutListener; true while the root view is shorter than 70% of the screen's
     * longest side.
     */
    private boolean keyboardShown;


    /**
     * initListeners runs after the superclass constructor and uses moneyEdit and rootView, so both
     * must already be bound when super returns.
     */
    public GiveMoneyView(Context context, View rootView, PayCallback callback) {
        super(context, rootView, callback);
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findView(R.id.kk_title_text)).setText(R.string.kk_give_money);
        authTipView = findView(R.id.auth_tip);
        authTipView.setOnClickListener(clickListener);
        updateAuthTip(false);
        scrollView = (ScrollView) findView(R.id.scroll_view);

        bannerImg = (ImageView) findView(R.id.banner_img);
        bannerImg.setOnClickListener(clickListener);

        accountText = (TextView) findView(R.id.account);
        leftMoneyText = (TextView) findView(R.id.left_money);

        largeAmountLayout = (LinearLayout) findView(R.id.kk_pay_large_amount_layout);
        largeAmountLayout.setOnClickListener(clickListener);

        //金额选择布局
        moneyChoiceLayout = findView(R.id.money_choice_layout);
        //本地写的金额
        money10View = findView(R.id.money_10_view);
        // Each tile carries its amount under R.id.money_tag, and onViewClick casts it back to
        // Integer, so the tag must stay an int.
        money10View.setTag(R.id.money_tag, 10);
        money50View = findView(R.id.money_50_view);
        money50View.setTag(R.id.money_tag, 50);
        money100View = findView(R.id.money_100_view);
        money100View.setTag(R.id.money_tag, 100);
        money500View = findView(R.id.money_500_view);
        money500View.setTag(R.id.money_tag, 500);
        money1000View = findView(R.id.money_1000_view);
        money1000View.setTag(R.id.money_tag, 1000);

        moneyEditPanel = findView(R.id.money_edit_panel);


        money10View.setOnClickListener(clickListener);
        money50View.setOnClickListener(clickListener);
        money100View.setOnClickListener(clickListener);
        money500View.setOnClickListener(clickListener);
        money1000View.setOnClickListener(clickListener);
        rewardFlag = findView(R.id.reward_flag);
        rewardTip = (TextView) findView(R.id.reward_tip);

        // Nine slots; refreshPayMethods fills at most this many and hides the rest.
        payMethodButtons = new Button[9];
        payMethodButtons[0] = (Button) findView(R.id.paymethod_1);
        payMethodButtons[1] = (Button) findView(R.id.paymethod_2);
        payMethodButtons[2] = (Button) findView(R.id.paymethod_3);
        payMethodButtons[3] = (Button) findView(R.id.paymethod_4);
        payMethodButtons[4] = (Button) findView(R.id.paymethod_5);
        payMethodButtons[5] = (Button) findView(R.id.paymethod_6);
        payMethodButtons[6] = (Button) findView(R.id.paymethod_7);
        payMethodButtons[7] = (Button) findView(R.id.paymethod_8);
        payMethodButtons[8] = (Button) findView(R.id.paymethod_9);
        for (int i = 0; i < payMethodButtons.length; i++) {
            payMethodButtons[i].setOnClickListener(clickListener);
        }
        // Slot 0 starts selected so getPayScale has a method before the user chooses one.
        payMethodButtons[0].setSelected(true);
        thirdLine = findView(R.id.third_line);

        moneyEdit = (EditText) findView(R.id.money_edit);
        moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_474747));
        commitButton = (TextView) findView(R.id.commit);
        // Hidden until text is typed; the text watcher shows it for non-empty input without the
        // suffix.
        commitButton.setVisibility(View.GONE);
        commitButton.setOnClickListener(clickListener);

        payMethodsLayout = findView(R.id.pay_methods_layout);

        //赠送模式下不显示充值按钮，选择金额后显示
        chargeButton.setVisibility(View.GONE);


        if (hideLeftMoney) {
            bannerImg.setVisibility(View.GONE);
        }
        // Tapping the root or the scroll content clears focus from the amount box and hides the
        // soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moneyEdit.clearFocus();
                CommonUtil.hideSoftInput(context, moneyEdit);
            }
        });
        findView(R.id.scroll_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.clearFocus();
                CommonUtil.hideSoftInput(context, moneyEdit);
            }
        });
    }

    /**
     * On finger release the box switches into edit mode. A confirmed amount ends with the unit
     * suffix, so the last character is cut off, turning 300 plus suffix into 300. The tiles and
     * the large-amount entry are deselected, and charging is disabled. Returning false lets the
     * EditText still handle the touch itself.
     */
    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    String s = moneyEdit.getText().toString();
                    if (!TextUtils.isEmpty(s) && s.contains(getString(R.string.kk_yuan))) {
                        int lastIndex = s.length() - 1;
                        if (lastIndex >= 0) {
                            s = s.substring(0, lastIndex);
                            // setText re-enters moneyTextWatcher, and because the suffix is gone
                            // the watcher now shows the commit button.
                            moneyEdit.setText(s);
                        }
                    }
                    money10View.setSelected(false);
                    money50View.setSelected(false);
                    money100View.setSelected(false);
                    money500View.setSelected(false);
                    money1000View.setSelected(false);
                    largeAmountLayout.setSelected(false);
                    moneyEdit.requestFocus();
                    moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_shape));
                    moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_text_disable_gray));
                    // Charging stays off until the commit branch or a tile click enables it again.
                    chargeButton.setEnabled(false);
                    CommonUtil.toggleSoftInputWithAppContext(context);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
            return false;
        }
    };

    /**
     * The layout listener added here is removed again in startChargePackage.
     */
    private void initListeners() {

        moneyEdit.addTextChangedListener(moneyTextWatcher);
        moneyEdit.setOnTouchListener(editTouchListener);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * Treats a root height below 70% of AppEnvironment.screenMaxSide as keyboard open. With a 2000
     * px longest side the threshold is 1400 px, so a 1300 px root sets keyboardShown true and a
     * 1500 px root sets it false.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int visibleHeight = rootView.getHeight();
            if (visibleHeight < AppEnvironment.screenMaxSide * 0.7) {
                // keyboard displayed
                if (!keyboardShown) {
                    keyboardShown = true;
                }
            } else {
                // keyboard hidden
                if (keyboardShown) {
                    keyboardShown = false;
                }
            }

        }
    };

    /**
     * Normalises the typed text after every edit. Text containing the unit suffix is skipped
     * entirely, since only formatAmountSpannable adds it. Otherwise the commit button is shown for
     * non-empty text, leading zeros are stripped, and values above maxMoney are replaced with
     * maxMoney.
     */
    private TextWatcher moneyTextWatcher = new TextWatcher() {
        // Matches from the first character that is not 0. In 007 it finds 7; in 0 or 000 it finds
        // nothing and the box is cleared.
        private Pattern pattern = Pattern.compile("[^0]\\d*");
        // Set before a corrective setText, so the nested afterTextChanged that setText triggers
        // returns early instead of correcting again.
        private boolean goToSetText = false;
        // Last accepted in-range text; its length places the cursor after a value is clamped.
        private String oldString = "";


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputStr = s.toString();
            if (!inputStr.contains(getString(R.string.kk_yuan))) {
                if (inputStr.length() > 0) {
                    commitButton.setVisibility(View.VISIBLE);
                    // Reserves 30 dp of right padding while the commit button is visible; the
                    // padding is removed again when the button hides.
                    moneyEdit.setPadding(0, 0, (int) (30 * AppEnvironment.screenDensity), 0);
                } else {
                    commitButton.setVisibility(View.GONE);
                    moneyEdit.setPadding(0, 0, 0, 0);
                }

                // The nested call after a correction resets the flag and stops here, leaving the
                // outer call to finish the range check.
                if (goToSetText) {
                    goToSetText = false;
                    return;
                } else {
                    // 设置后会再次调用afterTextChanged，所以要避免重复
                    // 处理0开头的情况
                    if (inputStr.startsWith("0")) {
                        goToSetText = true;
                        Matcher matcher = pattern.matcher(inputStr);
                        if (matcher.find()) {
                            inputStr = matcher.group();
                            moneyEdit.setText(inputStr);
                        } else {
                            moneyEdit.setText("");
                        }
                    }

                }

                // Reads the box again rather than inputStr, so the range check sees the text after
                // any leading-zero correction.
                String moneyText = moneyEdit.getText().toString();
                if (!TextUtils.isEmpty(moneyText)) {
                    // 处理数字超过最大数的问题
                    if (maxMoney > 0) {
                        try {
                            // Clamping example: with maxMoney 5000, typing 6000 shows the tip and
                            // sets 5000. That setText re-enters this watcher, which stores 5000 in
                            // oldString, so setSelection then puts the cursor at index 4, the end.
                            int money = Integer.valueOf(moneyText);
                            if (maxMoney > 0 && money > maxMoney) {
                                CommonUtil.showToast(getFormattedString(R.string.kk_max_money_tip, maxMoney));
                                moneyEdit.setText(maxMoney + "");
                                moneyEdit.setSelection(oldString.length());
                            } else
                                oldString = moneyText;
                        } catch (NumberFormatException e) {
                            CommonUtil.showToast(R.string.kk_input_error_tip);
                            moneyEdit.setText("");
                            return;
                        }
                    }

                }

            }
        }
    };

    @Override
    public void bindListener(PayCallback callback) {
        // The cast throws ClassCastException unless the callback is a PayActivityCallback.
        payPresenter = (PayActivityCallback) callback;
    }

    /**
     * Returns the superclass result. Only on success does it do the rest: load the banner, refresh
     * the pay buttons, read maxMoney and preselect an amount. The banner uses the first-charge
     * activity in new-pay mode and otherwise the other activity, sized to the shorter screen side
     * by 98 dp. The buttons are refreshed first so the preselection's updateButtonEnablement sees
     * their tags.
     */
    @Override
    protected boolean loadConfig() {
        boolean hasData;
        if (!super.loadConfig()) {
            hasData = false;
        } else {
            hasData = true;
            if (this.isNewPayMode && firstChargeActivity != null) {
                Glide.with(context).load(firstChargeActivity.getImageUrl()).asBitmap().override(AppEnvironment.screenMinSide, CommonUtil.dpToPx(context, 98.0f)).into(bannerImg);
            } else if (otherActivity != null) {
                Glide.with(context).load(otherActivity.getImageUrl()).asBitmap().override(AppEnvironment.screenMinSide, CommonUtil.dpToPx(context, 98.0f)).into(bannerImg);
            }
            this.refreshPayMethods(payConfig.getPayMethods());
            maxMoney = payConfig.getMaxMoney();
            // pendingType is inherited. A positive value goes straight to setMoney, which skips
            // tile selection and updateButtonEnablement.
            if (pendingType > 0) {
                setMoney(pendingType);
            } else {
                // Without a pending amount this click calls setMoney(100), so 100 is the amount
                // left selected.
                money100View.performClick();
            }
        }
        return hasData;
    }

    /**
     * 按从后台返回的支付方式列表排序
     *
     * @param payList
     * @return
     */
    private List<PaymentOrder> sortPayList(List<PaymentOrder> payList) {
        // Removes every quantity-4 entry from the passed list itself and moves one entry to the
        // front. That entry is the last remaining one with a non-empty productName, or failing
        // that the last one whose quantity equals the remembered pay mode. Example: [alipay 2,
        // wechat 22 with productName, talent 4] with remembered mode 2 becomes [wechat, alipay]. A
        // null list is returned as null.
        PaymentOrder hottest = null;
        PaymentOrder preferred = null;
        if (payList != null) {
            int preferredPayType = CommonSetting.getInstance().getPayModeRemember();
            List<PaymentOrder> movedPaymentList = new ArrayList<>();
            for (int i = 0; i < payList.size(); i++) {
                PaymentOrder pay = payList.get(i);
                if (pay != null) {
                    if (pay.quantity == 4) {
                        movedPaymentList.add(pay);
                    } else {
                        if (!TextUtils.isEmpty(pay.productName)) {
                            hottest = pay;
                        }
                        if (pay.quantity == preferredPayType) {
                            preferred = pay;
                        }
                    }
                }
            }

            if (hottest == null) {
                hottest = preferred;
            }

            for (PaymentOrder order : movedPaymentList) {
                payList.remove(order);
            }

            // Removing before re-inserting keeps the entry from appearing twice.
            if (hottest != null) {
                payList.remove(hottest);
                payList.add(0, hottest);
            }
        }

        return payList;
    }

    /**
     * Acts only while the first selected button has no tag. If slot 0 has no order or its payTime
     * is below the current money, the first quantity-2 slot is clicked; otherwise slot 0 is
     * clicked, both through onViewClick. Example: slot 0 with payTime 500 and money 1000 leads to
     * the quantity-2 slot.
     */
    public void refreshPackageInfo() {
        boolean talentPackage = false;
        for (Button button : payMethodButtons) {
            if (button.isSelected()) {
                talentPackage = button.getTag() == null;
                break;
            }
        }
        if (talentPackage) {
            Button payMethodsButton = payMethodButtons[0];
            PaymentOrder payScale = (PaymentOrder) payMethodsButton.getTag();
            if (payScale == null || payScale.payTime < money) {
                // need adjust other btn
                for (int i = 1; i < payMethodButtons.length; i++) {
                    Button btnOtherPay = payMethodButtons[i];
                    PaymentOrder otherScale = (PaymentOrder) btnOtherPay.getTag();
                    // Only quantity 2 serves as the fallback; if no slot has it, nothing is
                    // clicked.
                    if (otherScale != null && otherScale.quantity == 2) {//选择支付宝
                        btnOtherPay.performClick();
                        break;
                    }
                }
            } else {
                // select pay package
                payMethodsButton.performClick();
            }
        }

    }

    /**
     * Fills button i from entry i of the sorted list, up to nine entries. Known quantity codes map
     * to fixed string resources, and any other code uses orderName. Example: five entries fill
     * slots 0 to 4, and slots 5 to 8 become invisible with thirdLine gone.
     */
    private void refreshPayMethods(ArrayList<PaymentOrder> payList) {
        // Index 0 is read only when an entry remains after sorting; no pay methods give none.
        List<PaymentOrder> orderedList = payList == null ? new ArrayList<>() : sortPayList(payList);

        String packageName = orderedList.isEmpty() ? null : orderedList.get(0).productName;
        // The reward flag and tip appear only when the front entry carries a productName, which
        // sortPayList moves to the front.
        if (!TextUtils.isEmpty(packageName)) {
            rewardFlag.setVisibility(View.VISIBLE);
            rewardTip.setVisibility(View.VISIBLE);
            rewardTip.setText(orderedList.get(0).productName);
        }

        String payInName = "";
        // Remembered pay mode 4 clicks slot 0 after the labels are set, running the paymethod_1
        // branch.
        boolean selectTalentPackage = CommonSetting.getInstance().getPayModeRemember() == 4;
        int length = Math.min(orderedList.size(), payMethodButtons.length);
        for (int i = 0; i < length; i++) {
            switch (orderedList.get(i).quantity) {
                case 22:
                    payInName = getString(R.string.fill_money_wechat);
                    break;
                case 8:
                    payInName = getString(R.string.fill_money_china_union);
                    break;
                case 39:
                    payInName = getString(R.string.fill_money_qqwallet);
                    break;
                case 2:
                    payInName = getString(R.string.fill_money_alipay);
                    break;
                case 43:
                    payInName = getString(R.string.fill_money_payeco);
                    break;

                default:
                    payInName = orderedList.get(i).orderName;
                    break;
            }

            payMethodButtons[i].setText(payInName);
            payMethodButtons[i].setTag(orderedList.get(i));
        }

        if (selectTalentPackage) {
            payMethodButtons[0].performClick();
        }

        // INVISIBLE keeps the emptied slots' layout space, while thirdLine is removed entirely
        // whenever fewer than nine methods exist.
        if (length < payMethodButtons.length) {
            payMethodButtons[length].setVisibility(View.INVISIBLE);
            thirdLine.setVisibility(View.GONE);
            for (int i = length + 1; i < payMethodButtons.length; i++) {
                payMethodButtons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        // Until payConfig exists, a click with a bound presenter only calls onFinish and shows
        // loading. With no presenter the dispatch continues.
        if (payConfig == null && payPresenter != null) {
            payPresenter.onFinish();
            showLoading();
            return;
        } else if (id == R.id.kk_pay_large_amount_layout) {
        }
        if (id == R.id.banner_img) {
            // The banner link goes to the presenter through onError and is reported. As in
            // loadConfig, the first-charge activity takes precedence in new-pay mode.
            if (this.isNewPayMode && payPresenter != null && firstChargeActivity != null) {
                payPresenter.onError(firstChargeActivity.getLinkUrl());
                RemarkReporter.insertActivityRemark(context, "112", "11202", firstChargeActivity.getActivityId(), firstChargeActivity.getLinkUrl());
            }else if (payPresenter != null && otherActivity != null) {
                payPresenter.onError(otherActivity.getLinkUrl());
                RemarkReporter.insertActivityRemark(context, "112", "11202", otherActivity.getActivityId(), otherActivity.getLinkUrl());
            }
        } else if (id == R.id.money_10_view
                || id == R.id.money_50_view
                || id == R.id.money_100_view
                || id == R.id.money_500_view
                || id == R.id.money_1000_view
                || id == R.id.kk_pay_large_amount_layout) {
            // Tile and large-amount clicks hide the keyboard and reset the selection, which also
            // empties the box.
            moneyEdit.clearFocus();
            CommonUtil.hideSoftInput(context, moneyEdit);
            resetMoneySelection(id);
            if (id != R.id.kk_pay_large_amount_layout) {
                // Reads the amount stored in initViews, for example 500 for money500View.
                int amount = (Integer) view.getTag(R.id.money_tag);
                if (amount > 0) {
                    // Disables methods whose payTime limit is below the amount before the amount
                    // is applied.
                    updateButtonEnablement(amount);
                    chargeButton.setEnabled(true);
                    setMoney(amount);
                    RemarkReporter.insertRechargeRemark(context, "112", "11204", amount);
                }
            } else if (id == R.id.kk_pay_large_amount_layout) {
                // The large-amount page opens, and charging is disabled, only when the router
                // returns the service.
                MeshowFragmentService mss = (MeshowFragmentService) Router.getInstance().getService(MeshowFragmentService.class.getSimpleName());
                if (mss != null) {
                    mss.jump2LargeAmountPayH5(context);
                    this.chargeButton.setEnabled(false);
                }
            }
        } else if (id == R.id.commit) {
            // Confirms the typed text. A trailing unit suffix is cut off first, so 300 plus suffix
            // parses as 300. A value above maxMoney shows the tip and leaves the box as it is, and
            // unparseable text returns silently.
            String moneyText = moneyEdit.getText().toString();
            if (!TextUtils.isEmpty(moneyText)) {
                // 处理数字超过最大数的问题
                if (moneyText.contains(getString(R.string.kk_yuan))) {
                    int lastIndex = moneyText.length();
                    if (lastIndex > 0) {
                        moneyText = moneyText.substring(0, lastIndex - 1);
                    }
                }
                try {
                    int money = Integer.valueOf(moneyText);
                    if (money > maxMoney) {
                        CommonUtil.showToast(getFormattedString(R.string.kk_max_money_tip, maxMoney));
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Only text that parsed and is within maxMoney gets here, so the second parse below
            // succeeds.
            if (!TextUtils.isEmpty(moneyText)) {
                money10View.setSelected(false);
                money50View.setSelected(false);
                money100View.setSelected(false);
                money500View.setSelected(false);
                money1000View.setSelected(false);
                largeAmountLayout.setSelected(false);
                moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_shape));
                int money = Integer.valueOf(moneyText);
                // Enablement is updated before setMoney, in the same order as the tile branch.
                updateButtonEnablement(money);
                setMoney(money);

                commitButton.setVisibility(View.GONE);
                // The formatted text contains the suffix, so the watcher ignores it and the commit
                // button stays hidden.
                moneyEdit.setText(formatAmountSpannable(moneyText));
                moneyEdit.clearFocus();
                moneyEdit.setPadding(0, 0, 0, 0);

                chargeButton.setEnabled(true);
                RemarkReporter.insertRechargeRemark(context, "112", "11203", money);
            }
        } else if (id == R.id.charge_btn) {
            // Users flagged for the guide are sent to login instead of charging.
            if (CommonSetting.getInstance().isNeedShowGuide()) {
                CommonUtil.openLogin(context);
            } else {
                // getPayScale returns the selected button's order. With no selected tagged button
                // nothing is charged and an error is logged.
                PaymentOrder scale = getPayScale();
                if (scale == null) {
                    Logger.error(TAG, "payment is null!!");
                } else {
                    if (payPresenter != null) {
                        // Passes the method's quantity code, the inherited current money, and the
                        // bundle from createPayBundle.
                        payPresenter.onActivityResult(scale.quantity, money, createPayBundle());
                        RemarkReporter.insertNormalPage(context, "113", "11306");
                    }
                }
            }
        } else if (id == R.id.paymethod_1) {

            // The first slot re-shows the reward tip when its order carries a productName; the
            // other slots hide it in the branch below.
            PaymentOrder payment = (PaymentOrder) payMethodButtons[0].getTag();
            if (payment != null) {
                if (!TextUtils.isEmpty(payment.productName)) {
                    rewardTip.setVisibility(View.VISIBLE);
                }
            }

            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            payment = (PaymentOrder) payMethodButtons[0].getTag();
            if (R.id.paymethod_1 != id && payment != null && !TextUtils.isEmpty(payment.productName)) {
                rewardTip.setVisibility(View.INVISIBLE);
            }
            moneyEdit.clearFocus();
            // Marks only the clicked button as selected, so getPayScale later returns its order.
            for (Button button : payMethodButtons) {
                if (button == view) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }

            // A slot without an order starts the talent-package flow with quantity 4 and amount 0.
            if (view.getTag() == null) {
                if (payPresenter != null) {
                    payPresenter.onActivityResult(4, 0, null);
                    RemarkReporter.insertNormalPage(context, "112", "11307");
                }
            }
        } else if (id == R.id.paymethod_2
                || id == R.id.paymethod_3
                || id == R.id.paymethod_4
                || id == R.id.paymethod_5
                || id == R.id.paymethod_6
                || id == R.id.paymethod_7) {

            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            // Hides the reward tip, which belongs to the first slot's productName, while another
            // slot is chosen.
            PaymentOrder payment = (PaymentOrder) payMethodButtons[0].getTag();
            if (R.id.paymethod_1 != id && payment != null && !TextUtils.isEmpty(payment.productName)) {
                rewardTip.setVisibility(View.INVISIBLE);
            }
            moneyEdit.clearFocus();
            for (Button button : payMethodButtons) {
                if (button == view) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }

            if (view.getTag() == null) {
                // Unlike the first slot, these slots check the guide flag before starting the
                // quantity-4 flow.
                if (CommonSetting.getInstance().isNeedShowGuide()) {
                    CommonUtil.openLogin(context);
                } else {

                    if (payPresenter != null) {
                        payPresenter.onActivityResult(4, 0, null);
                        RemarkReporter.insertNormalPage(context, "112", "11307");
                    }
                }
            }
        } else if (id == R.id.tv_protocol) {
            // Opens the pay protocol page with its localized title.
            new JumpBuilder().setContext(context)
                    .setUrl(ServerUrl.PAY_PROTOCOL.getUrl())
                    .setTitle(ResourceUtil.getStringRes(R.string.kk_protocol_title)).start();
        }
    }


    /**
     * Appends the unit suffix and sizes the digits at 15 dp and the suffix at 12 dp, in pixels; at
     * density 3 that is 45 px and 36 px.
     */
    private Spannable formatAmountSpannable(String amount) {
        Spannable spannable = new SpannableString(amount + getString(R.string.kk_yuan));
        spannable.setSpan(
                new AbsoluteSizeSpan((int) (15 * AppEnvironment.screenDensity)),
                0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new AbsoluteSizeSpan((int) (12 * AppEnvironment.screenDensity)),
                amount.length(), amount.length() + (getString(R.string.kk_yuan)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * payTime acts as the upper amount limit of an order. For example, payTime 500 with amount
     * 1000 disables that slot. If the selected slot gets disabled, the first quantity-2 slot is
     * selected without checking that it is enabled. Slots without a tag are left unchanged.
     */
    private void updateButtonEnablement(int amount) {
        boolean needReselect = false;
        for (int i = 0; i < payMethodButtons.length; i++) {
            Button button = payMethodButtons[i];
            PaymentOrder scale = (PaymentOrder) button.getTag();
            if (scale != null) {
                // Strict comparison: payTime 1000 with amount 1000 keeps the slot enabled.
                if (scale.payTime < amount) {
                    button.setEnabled(false);
                    if (button.isSelected()) {
                        button.setSelected(false);
                        needReselect = true;
                    }
                } else {
                    // A lower amount re-enables slots that an earlier, larger amount disabled.
                    button.setEnabled(true);
                }
            }
        }

        if (needReselect) {
            for (int i = 0; i < payMethodButtons.length; i++) {
                Button button = payMethodButtons[i];
                PaymentOrder scale = (PaymentOrder) button.getTag();
                if (scale != null && scale.quantity == 2) {
                    button.setSelected(true);
                    return;
                }
            }
        }
    }

    /**
     * Clears the selected state of tiles and the large-amount entry per the id checks, then
     * selects the view found for id. Emptying the box runs the watcher, which hides the commit
     * button and clears its padding.
     */
    private void resetMoneySelection(int id) {
        if (money10View.isSelected() && id != R.id.money_10) {
            money10View.setSelected(false);
        }

        if (money50View.isSelected() && id != R.id.money_50) {
            money50View.setSelected(false);
        }

        if (money100View.isSelected() && id != R.id.money_100) {
            money100View.setSelected(false);
        }

        if (money500View.isSelected() && id != R.id.money_500) {
            money500View.setSelected(false);
        }

        if (money1000View.isSelected() && id != R.id.money_1000) {
            money1000View.setSelected(false);
        }

        if (largeAmountLayout.isSelected() && id != R.id.kk_pay_large_amount_layout) {
            largeAmountLayout.setSelected(false);
        }

        moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_nomal_shape));
        moneyEdit.setText("");
        moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_474747));
        // findView(id) must return a view, or setSelected throws NullPointerException.
        View selectedView = findView(id);
        selectedView.setSelected(true);
    }

    @Override
    protected PaymentOrder getPayScale() {
        PaymentOrder scale = null;
        for (Button button : payMethodButtons) {
            if (button.isSelected()) {
                scale = (PaymentOrder) button.getTag();
                break;
            }
        }
        return scale;

    }

    @Override
    protected void setMoney(int money) {
        payMethodsLayout.setVisibility(View.VISIBLE);
        bannerImg.setVisibility(View.GONE);
        chargeButton.setVisibility(View.VISIBLE);
        CommonUtil.hideSoftInput(context, moneyEdit);
        super.setMoney(money);
        RemarkReporter.insertNormalPage(context, "113", "99");
    }

    /**
     * A successful verification reloads the config, and loadConfig then preselects an amount
     * again.
     */
    public void onVerifyResult(boolean success) {
        hideLoading();
        if (success) {
            loadConfig();
        } else {
            CommonUtil.showToast(R.string.kk_load_failed);
        }
    }

    /**
     * Stops keyboard tracking. The listener is removed with the API 16 method where available,
     * then the field is nulled, so keyboardShown keeps its last value.
     */
    public void startChargePackage() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    public boolean isAutoSelectEnabled() {
        return false;
    }

    /**
     * Preset amounts click their tile; any other positive amount is written with the suffix and
     * confirmed through the commit branch, which strips the suffix and checks maxMoney. Example:
     * 300 becomes 300 plus suffix, then 300 is committed. Zero or negative amounts do nothing.
     */
    public void selectMoneyAmount(int amount) {
        if (amount > 0) {
            switch (amount) {
                case 10:
                    money10View.performClick();
                    break;
                case 50:
                    money50View.performClick();
                    break;
                case 100:
                    money100View.performClick();
                    break;
                case 500:
                    money500View.performClick();
                    break;
                case 1000:
                    money1000View.performClick();
                    break;
                default:
                    moneyEdit.setText(formatAmountSpannable(String.valueOf(amount)));
                    commitButton.performClick();
            }
        }
    }

    /**
     * Loading is shown only when the verification service exists. The callback hides it and counts
     * status 0 or 3 as verified, mapping a null status to -1 and so to unverified.
     */
    public void requestVerifyStatus(Context context) {
        KKService mKGService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
        if (mKGService != null) {
            showLoading();
            mKGService.reqUserVerifyStatus(context, status -> {
                hideLoading();
                if (status == null) {
                    status = -1;
                }
                updateAuthTip(status == 0 || status == 3);
            });
        }
    }

    private void updateAuthTip(boolean verified) {
    }
}
