/*
 * Lets the user fill in one past recharge for an appeal: a date from a picker, a whole amount
 * typed into a filtered field, and a payment mode chosen from a list fetched from the server.
 * Values passed in the starting intent prefill the form. The next button returns all three as a
 * RESULT_OK result before finishing. The date, amount and mode texts together decide whether next
 * is enabled, so each path that changes one of them ends in updateSubmitState. The mode list is
 * empty until the request started in onCreate succeeds, so both the mode picker and any prefilled
 * mode wait on it.
 */
package com.galmeto.kk.account.appeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.AppealModeConfReq;
import com.galmeto.kk.struct.AppealModeConf;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.pickerview.OptionsPickerView;
import com.galmeto.kkcommon.widget.pickerview.TimePickerView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 充值记录填选
 */

public class AppealChargeHistoryActivity extends BaseActivity implements View.OnClickListener {
    private View nextButton;
    private TextView dateText;
    private TextView modeText;
    private EditText moneyEdit;
    /**
     * Selected date, kept so the picker can reopen on it; null until a prefill or a pick sets it.
     */
    private Date date;
    /**
     * Row of mode in modeList, used to preselect the picker; stays 0 when nothing matched.
     */
    private int modeIndex;
    private AppealModeConf mode;
    /**
     * Filled only by loadPaymentModes, which runs once from onCreate; empty until that request
     * succeeds.
     */
    private List<AppealModeConf> modeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_appeal_charge_history);
        // initViews must run first: loadIntentData writes into the views, and its setText on the
        // amount fires the watcher, which reads nextButton.
        initViews();
        loadIntentData();
        loadPaymentModes();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_charge_history));
        nextButton = findViewById(R.id.kk_next_btn);
        dateText = findViewById(R.id.date_text);
        modeText = findViewById(R.id.mode_text);
        moneyEdit = findViewById(R.id.money_edit);
        // Every typed or pasted edit is checked before it lands, so edits can only leave a
        // positive whole number of at most 8 digits, or an empty field.
        moneyEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
        findViewById(R.id.kk_rootview).setOnClickListener(this);
        findViewById(R.id.date_ly).setOnClickListener(this);
        findViewById(R.id.mode_ly).setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void loadIntentData() {
        // A missing or non-positive amount leaves the field empty rather than showing 0.
        long money = getIntent().getLongExtra("charge_amount", 0);
        if (money > 0) {
            moneyEdit.setText(money + "");
        }
        // The prefilled mode is stored but not shown; modeText is only filled by selectMode once
        // the list arrives, so next stays disabled until then.
        mode = (AppealModeConf) getIntent().getSerializableExtra("charge_mode");
        String date = getIntent().getStringExtra("charge_time");
        if (!TextUtils.isEmpty(date)) {
            // Expects the slash-separated year/month/day form that onTimeSelect writes; missing
            // parts stay 0.
            String[] ymd = date.split("/");
            int year = 0;
            int month = 0;
            int day = 0;
            if (ymd.length > 0) {
                year = Integer.parseInt(ymd[0]);
            }
            if (ymd.length > 1) {
                month = Integer.parseInt(ymd[1]);
            }
            if (ymd.length > 2) {
                day = Integer.parseInt(ymd[2]);
            }
            // The deprecated Date constructor counts years from 1900 and months from 0, hence the
            // offsets; the passed string itself is shown unchanged.
            this.date = new Date(year - 1900, month - 1, day);
            this.dateText.setText(date);
        }
        // Needed because setting dateText fires no watcher; only the amount field has one.
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_ly:
                CommonUtil.hideSoftInputForActivity((Context) this);
                showDatePicker();
                break;
            case R.id.kk_next_btn:
                Intent intent = new Intent();
                // Returns the values under the same keys loadIntentData reads, so a caller can
                // pass them back in to prefill. The parse relies on next being enabled only when
                // the amount field is non-empty.
                intent.putExtra("charge_time", dateText.getText());
                intent.putExtra("charge_amount", Long.parseLong(moneyEdit.getText().toString()));
                intent.putExtra("charge_mode", mode);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.kk_rootview:
                CommonUtil.hideSoftInputForActivity((Context) this);
                break;
            case R.id.mode_ly:
                CommonUtil.hideSoftInputForActivity((Context) this);
                showModePicker();
                break;
        }
    }

    private void showDatePicker() {
        Calendar startDate = Calendar.getInstance();
        // Picker bounds, built with the same 1900-based year and zero-based month as
        // loadIntentData.
        startDate.setTime(new Date(112, 0, 1));
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date(130, 11, 31));
        // Opens on the chosen date, or on today when none was picked or prefilled.
        Calendar selectedDate = Calendar.getInstance();
        if (date != null) {
            selectedDate.setTime(date);
        } else {
            selectedDate.setTimeInMillis(System.currentTimeMillis());
        }
        TimePickerView.Builder pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                AppealChargeHistoryActivity.this.date = date;
                // Writes the slash-separated form that loadIntentData splits, so a returned date
                // can be parsed back on the next visit.
                AppealChargeHistoryActivity.this.dateText.setText(new SimpleDateFormat("yyyy/MM/dd").format(date));
                updateSubmitState();
            }
        });
        pvTime.setType(new boolean[]{true, true, true, false, false, false})
                .setTitleBackgroundColor(ResourceUtil.getColorRes(R.color.kk_ededed))
                .setTextColor(Color.BLACK)
                .setTextSize(20)
                .setCyclic(false)
                .setSubmitText(ResourceUtil.getFormattedString(R.string.kk_settled_complete))
                .setDate(selectedDate)
                .setRangeDate(startDate, endDate)
                .build().show();
    }

    private void showModePicker() {
        // Does nothing until the modes have loaded, and never opens if the request failed or
        // returned none.
        if (!modeList.isEmpty()) {
            // options1 is a row index into modeList, which setPicker supplies below; the picker
            // reopens on modeIndex, the last selected row.
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, (options1, option2, options3, v) -> {
                selectMode(options1, modeList.get(options1));
            })
                    .setTitleBackgroundColor(ResourceUtil.getColorRes(R.color.kk_ededed))
                    .setTextColor(Color.BLACK)
                    .setTextSize(20)
                    .setCyclic(false)
                    .setSubmitText(ResourceUtil.getFormattedString(R.string.kk_settled_complete))
                    .setSelectOptions(modeIndex)
                    .build();
            pvOptions.setPicker(modeList);
            pvOptions.show();
        }
    }

    private void loadPaymentModes() {
        // The dialog can't be cancelled, so it stays until hideLoading runs at the top of the
        // callback, whatever the outcome.
        showLoading();
        TaskQueue.getInstance().add(new AppealModeConfReq(this, new ResultCallback<GenericParser<AppealModeConfReq.AppealModeConfList>>() {
            @Override
            public void onResult(GenericParser<AppealModeConfReq.AppealModeConfList> response) throws Exception {
                hideLoading();
                // Only a successful, non-empty list is added; otherwise modeList stays empty.
                if (response.isSuccess() && response.getData() != null && response.getData().confPaymentList != null && response.getData().confPaymentList.size() > 0) {
                    modeList.addAll(response.getData().confPaymentList);
                    if (mode != null) {
                        // Re-selects the prefilled mode against the fresh list so its name appears
                        // and the picker opens on its row; with no match the index falls back to 0
                        // while the prefilled object is kept.
                        selectMode(indexOfMode(mode, modeList), mode);
                    }
                }
            }
        }));
    }

    /**
     * Returns the row of the first entry whose paymentMode equals mode's by ==, or 0 for null or
     * empty input or no match.
     */
    private int indexOfMode(AppealModeConf mode, List<AppealModeConf> list) {
        if (list == null || list.isEmpty() || mode == null) {
            return 0;
        }
        for (AppealModeConf modeConf : list) {
            if (mode.paymentMode == modeConf.paymentMode) {
                return list.indexOf(modeConf);
            }
        }
        return 0;
    }

    private void selectMode(int index, AppealModeConf mode) {
        modeIndex = index;
        this.mode = mode;
        // An unset or nameless mode clears the text, which in turn disables next.
        modeText.setText(mode != null && !TextUtils.isEmpty(mode.paymentName) ? mode.paymentName : "");
        updateSubmitState();
    }

    private void updateSubmitState() {
        // The mode check reads modeText rather than mode, so a mode counts only once selectMode
        // has shown its name.
        boolean enable = !TextUtils.isEmpty(moneyEdit.getText())
                && !TextUtils.isEmpty(dateText.getText())
                && !TextUtils.isEmpty(modeText.getText());
        nextButton.setEnabled(enable);
    }

    private LoadingProgressDialog loadingDialog;

    private void showLoading() {
        // Built once and reused; neither back nor an outside tap dismisses it, only hideLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks the text with source replacing dest from dstart to dend; returning the replaced part
     * of dest drops the edit and keeps the old text.
     */
    class AmountInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An edit that leaves the field empty always passes, so the field can be cleared.
            StringBuilder result = new StringBuilder(dest.toString());
            // Builds the text as it would read after this edit. Example: dest "12", typing "3" at
            // the end gives "123", which passes, and source is kept.
            result.replace(dstart, dend, source.subSequence(start, end).toString());
            String value = result.toString();
            if (!TextUtils.isEmpty(value)) {
                // Over 8 characters is refused, so 99999999 is the largest amount that can be
                // entered.
                if (value.length() > 8) {
                    return dest.subSequence(dstart, dend);
                }
                try {
                    long amount = Long.parseLong(value);
                    // Zero is refused with a tip, so typing "0" into an empty field leaves it
                    // empty; "05" parses to 5 and passes.
                    if (amount <= 0) {
                        CommonUtil.showToast(R.string.account_appeal_money_tip);
                        return dest.subSequence(dstart, dend);
                    }
                } catch (Exception e) {
                    // Text that is not a plain long, such as "1.5", is dropped; "-3" parses but is
                    // refused above as non-positive.
                    e.printStackTrace();
                    return dest.subSequence(dstart, dend);
                }
            }
            return source;
        }
    }
}
