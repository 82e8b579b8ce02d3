/*
 * Collects account appeal evidence from the user and submits it as one request. The screen has a
 * name field and an ID-card field, plus three growable lists of rows for phone numbers, passwords
 * and charge records. Each row is added by its header click and removed by its own delete button.
 * Every edit or removal calls updateNextButton, which enables submission once any field holds
 * text. Charge rows are filled by a round trip to AppealChargeHistoryActivity, which stores a
 * ChargeRecord as the row's tag. submitAppeal then packs every value into an ExtraDataBean, queues
 * it through TaskQueue and branches on the returned code.
 */
package com.galmeto.kk.account.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.AppealRequest;
import com.galmeto.kk.struct.AppealModeConf;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.struct.ExtraDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealProcessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each row kind keeps two parallel lists: the inflated row views, used for layout removal and
     * charge tags, and the inner input views that hasInput and submitAppeal read. Both lists must
     * change together whenever a row is added or deleted.
     */
    private List<View> phoneViews = new ArrayList<>();
    private List<View> passwordViews = new ArrayList<>();
    private List<View> chargeViews = new ArrayList<>();
    private List<View> phoneInputs = new ArrayList<>();
    private List<View> passwordInputs = new ArrayList<>();
    private List<View> chargeTextViews = new ArrayList<>();
    private Button nextButton;
    private EditInputLayout nameInput;
    private EditInputLayout cardInput;
    private LinearLayout phoneListLayout;
    private LinearLayout passwordListLayout;
    private LinearLayout chargeListLayout;
    /**
     * Shared by the name field and every phone and password row, so any text change in them
     * re-runs updateNextButton.
     */
    private TextWatcher inputWatcher;
    /**
     * Charge row whose click started the last AppealChargeHistoryActivity launch; onActivityResult
     * writes the returned record into this row.
     */
    private View pendingChargeView;
    private LoadingProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kk_activity_appeal_process);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from staying attached to a finished activity
        // while a request is still outstanding.
        hideLoading();
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_id_title));
        nextButton = (Button) findViewById(R.id.kk_next_btn);
        phoneListLayout = (LinearLayout) findViewById(R.id.phone_list_ly);
        passwordListLayout = (LinearLayout) findViewById(R.id.mima_list_ly);
        chargeListLayout = (LinearLayout) findViewById(R.id.charge_list_ly);
        nameInput = (EditInputLayout) findViewById(R.id.kk_name_edit);
        cardInput = (EditInputLayout) findViewById(R.id.kk_card_edit);

        findViewById(R.id.kk_rootview).setOnClickListener(this);
        findViewById(R.id.kk_scroll_view).setOnClickListener(this);
        nextButton.setOnClickListener(this);

        nameInput.getEditext().setTextSize(16);
        nameInput.getEditext().setSingleLine();
        nameInput.setMaxLength(20);
        nameInput.getEditext().setHint(R.string.account_appeal_p_name);

        cardInput.getEditext().setTextSize(16);
        cardInput.getEditext().setHint(R.string.account_appeal_p_card);
        cardInput.getEditext().setSingleLine();
        cardInput.setMaxLength(18);

        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        };

        nameInput.getEditext().addTextChangedListener(inputWatcher);
        // The card field gets its own watcher instead of inputWatcher. It strips every character
        // other than digits, x and X, trims the text to 18 characters and then refreshes the
        // button itself.
        cardInput.getEditext().addTextChangedListener(new RegexInputWatcher(cardInput.getEditext(), "[^0-9xX]", 18));

        findViewById(R.id.phone).setOnClickListener(this);
        findViewById(R.id.mima).setOnClickListener(this);
        findViewById(R.id.charge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_rootview:
            case R.id.kk_scroll_view:
                // Tapping the background only hides the keyboard; the add buttons hide it too
                // before inserting a row.
                CommonUtil.hideSoftInputForActivity(this);
                break;
            case R.id.phone:
                CommonUtil.hideSoftInputForActivity(this);
                addPhoneItem();
                break;
            case R.id.mima:
                CommonUtil.hideSoftInputForActivity(this);
                addPasswordItem();
                break;
            case R.id.charge:
                CommonUtil.hideSoftInputForActivity(this);
                addChargeItem();
                break;
            case R.id.kk_next_btn:
                submitAppeal();
                break;
        }
    }

    private void submitAppeal() {
        // The dialog cannot be cancelled, so it stays up until the callback runs hideLoading.
        showLoading();
        ExtraDataBean extraDataBean = new ExtraDataBean();
        // Values travel in ExtraDataBean fields by position rather than by field name: title holds
        // the appeal_phone extra, timestamp the appeal_userid extra (0 when absent), subtitle the
        // name and imageUrl the card number.
        extraDataBean.title = getIntent().getStringExtra("appeal_phone");
        extraDataBean.timestamp = getIntent().getLongExtra("appeal_userid", 0);
        extraDataBean.subtitle = nameInput.getText();
        extraDataBean.imageUrl = cardInput.getText();

        // Non-empty phone rows are joined with commas and the trailing comma is dropped. For
        // example, rows "111", "" and "222" give "111,222", and no filled rows give an empty
        // string.
        StringBuilder phoneBuilder = new StringBuilder();
        for (View v : phoneInputs) {
            if (!TextUtils.isEmpty(((EditInputLayout) v).getText())) {
                phoneBuilder.append(((EditInputLayout) v).getText());
                phoneBuilder.append(",");
            }
        }
        if (phoneBuilder.length() > 0) {
            phoneBuilder.deleteCharAt(phoneBuilder.length() - 1);
        }
        extraDataBean.linkUrl = phoneBuilder.toString();

        // Passwords are joined the same way into remark.
        StringBuilder passwordBuilder = new StringBuilder();
        for (View v : passwordInputs) {
            if (!TextUtils.isEmpty(((EditInputLayout) v).getText())) {
                passwordBuilder.append(((EditInputLayout) v).getText());
                passwordBuilder.append(",");
            }
        }
        if (passwordBuilder.length() > 0) {
            passwordBuilder.deleteCharAt(passwordBuilder.length() - 1);
        }
        extraDataBean.remark = passwordBuilder.toString();

        // Only charge rows whose tag was set by onActivityResult are sent, and unfilled rows are
        // skipped. items is left untouched when no row is filled, and a JSONException drops just
        // that one record.
        JSONArray itemsArray = new JSONArray();
        for (View v : chargeViews) {
            if (v.getTag() != null) {
                ChargeRecord record = (ChargeRecord) v.getTag();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("amount", record.amount);
                    jsonObject.put("chargeTime", record.chargeTime);
                    jsonObject.put("paymentMode", record.paymentMode);
                    itemsArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (itemsArray.length() > 0) {
            extraDataBean.items = itemsArray;
        }

        AppealRequest req = new AppealRequest(AppealProcessActivity.this, extraDataBean, new ResultCallback<SingleObjectParser<String>>() {
            @Override
            public void onResult(SingleObjectParser<String> object) throws Exception {
                // Runs first, so the dialog closes for every result code. A code that matches none
                // of the branches below closes the dialog and shows nothing else.
                hideLoading();
                // 服务端返回的错误码：超时、已申诉过、重复提交、账号禁止申诉
                if (object.isSuccess()) {
                    // On success the returned data goes to AppealCompleteActivity as appeal_code,
                    // and RESULT_OK is reported to the caller before this screen closes.
                    Intent intent = new Intent(AppealProcessActivity.this, AppealCompleteActivity.class);
                    intent.putExtra("appeal_code", object.getData());
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else if (object.getCode() == 5101010904L) {
                    CommonUtil.showToast(R.string.account_appeal_overtime);
                    finish();
                } else if (object.getCode() == 5101010901L) {
                    showAlreadyDoneDialog();
                } else if (object.getCode() == 5101010902L) {
                    CommonUtil.showToast(AppealProcessActivity.this.getString(R.string.account_appeal_duplicate));
                } else if (object.getCode() == 5101010903L) {
                    CommonUtil.showToast(AppealProcessActivity.this.getString(R.string.account_appeal_id_forbid));
                }
            }
        });
        TaskQueue.getInstance().add(req);
    }

    private void showAlreadyDoneDialog() {
        // The positive button opens AppealResultQueryActivity without finishing this screen. The
        // negative button and a tap outside only dismiss the dialog.
        CommonDialog dlg = new CommonDialog.Builder(this)
                .setMessageRes(R.string.account_appeal_already_done)
                .setPositiveButtonRes(R.string.account_appeal_query_i, dialog -> {
                    startActivity(new Intent(AppealProcessActivity.this, AppealResultQueryActivity.class));
                })
                .setNegativeButtonResNoListener(R.string.kk_think)
                .setCanceledOnTouchOutside(true)
                .build();
        dlg.show();
    }

    private void addPhoneItem() {
        // Each row is a fresh inflate of the shared edit-item layout. The final locals let the
        // delete listener remove exactly this row's view and input from the layout and from both
        // lists.
        final View v = LayoutInflater.from(this).inflate(R.layout.kk_activity_appeal_edit_item, null);
        phoneViews.add(v);
        final EditInputLayout editInputLayout = (EditInputLayout) v.findViewById(R.id.item_edit);
        phoneInputs.add(editInputLayout);
        editInputLayout.getEditext().setTextSize(16);
        editInputLayout.getEditext().setPadding(0, 0, CommonUtil.dpToPx(15.0F), 0);
        editInputLayout.getEditext().setHint(R.string.account_appeal_p_phone_i);
        // Numeric keyboard with an 11-character cap.
        editInputLayout.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);
        editInputLayout.getEditext().setSingleLine();
        editInputLayout.setMaxLength(11);
        editInputLayout.getEditext().addTextChangedListener(inputWatcher);
        phoneListLayout.addView(v);
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneListLayout.removeView(v);
                phoneViews.remove(v);
                phoneInputs.remove(editInputLayout);
                updateNextButton();
            }
        });
    }

    /**
     * Same structure as addPhoneItem, but with the password hint, a 16-character cap and no
     * numeric input type.
     */
    private void addPasswordItem() {
        final View v = LayoutInflater.from(this).inflate(R.layout.kk_activity_appeal_edit_item, null);
        passwordViews.add(v);
        final EditInputLayout editInputLayout = (EditInputLayout) v.findViewById(R.id.item_edit);
        passwordInputs.add(editInputLayout);
        editInputLayout.getEditext().setTextSize(16);
        editInputLayout.getEditext().setPadding(0, 0, CommonUtil.dpToPx(15.0F), 0);
        editInputLayout.getEditext().setHint(R.string.account_appeal_p_mima_i);
        editInputLayout.getEditext().setSingleLine();
        editInputLayout.setMaxLength(16);
        editInputLayout.getEditext().addTextChangedListener(inputWatcher);
        passwordListLayout.addView(v);
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordListLayout.removeView(v);
                passwordViews.remove(v);
                passwordInputs.remove(editInputLayout);
                updateNextButton();
            }
        });
    }

    /**
     * Charge rows hold no input. The row view itself is clickable, and its tag, set later in
     * onActivityResult, carries the ChargeRecord.
     */
    private void addChargeItem() {
        final View v = LayoutInflater.from(this).inflate(R.layout.kk_activity_appeal_text_item, null);
        chargeViews.add(v);
        final TextView textView = (TextView) v.findViewById(R.id.item_text);
        chargeTextViews.add(textView);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameter is the clicked row. It is remembered so that the result lands in
                // this row rather than in a new one.
                pendingChargeView = v;
                if (v.getTag() != null) {
                    ChargeRecord record = (ChargeRecord) v.getTag();
                    Intent intent = new Intent(AppealProcessActivity.this, AppealChargeHistoryActivity.class);
                    // Only fields that were actually set are passed to prefill the history screen:
                    // a non-empty time, a positive amount and a positive payment mode.
                    if (!TextUtils.isEmpty(record.chargeTime)) {
                        intent.putExtra("charge_time", record.chargeTime);
                    }
                    if (record.amount > 0) {
                        intent.putExtra("charge_amount", record.amount);
                    }
                    if (record.paymentMode > 0) {
                        intent.putExtra("charge_mode", new AppealModeConf(record.paymentMode, record.paymentName));
                    }
                    // Request code 2 is the value onActivityResult checks before it reads a
                    // record.
                    startActivityForResult(intent, 2);
                } else {
                    startActivityForResult(new Intent(AppealProcessActivity.this, AppealChargeHistoryActivity.class), 2);
                }
            }
        });
        chargeListLayout.addView(v);
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chargeListLayout.removeView(v);
                chargeViews.remove(v);
                chargeTextViews.remove(textView);
                updateNextButton();
            }
        });
    }

    private void updateNextButton() {
        // The button is enabled as soon as any one source has text, not only when all are filled.
        // For example, one typed phone digit with everything else blank enables it.
        nextButton.setEnabled(!TextUtils.isEmpty(nameInput.getText())
                || !TextUtils.isEmpty(cardInput.getText())
                || hasInput(phoneInputs)
                || hasInput(passwordInputs)
                || hasInput(chargeTextViews));
    }

    // 列表元素要么都是 EditInputLayout，要么都是 TextView
    private boolean hasInput(List<View> list) {
        // The first element decides the cast for the whole list, and an empty list returns false.
        // The loop stops at the first non-empty entry.
        boolean hasInput = false;
        if (!list.isEmpty()) {
            for (View v : list) {
                if (list.get(0) instanceof EditInputLayout) {
                    if (!TextUtils.isEmpty(((EditInputLayout) v).getText())) {
                        hasInput = true;
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(((TextView) v).getText())) {
                        hasInput = true;
                        break;
                    }
                }
            }
        }
        return hasInput;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored. Missing extras give a null time,
        // payment mode 0 with no name, and amount 0.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            ChargeRecord record = new ChargeRecord();
            record.chargeTime = bundle.getString("charge_time");
            AppealModeConf mode = (AppealModeConf) bundle.getSerializable("charge_mode");
            if (mode != null) {
                record.paymentMode = mode.paymentMode;
                record.paymentName = mode.paymentName;
            }
            record.amount = bundle.getLong("charge_amount");
            // No row was clicked first, so a new row is appended and the last row in chargeViews
            // becomes the target.
            if (pendingChargeView == null) {
                addChargeItem();
                pendingChargeView = chargeViews.get(chargeViews.size() - 1);
            }
            pendingChargeView.setTag(record);
            TextView tv = (TextView) pendingChargeView.findViewById(R.id.item_text);
            // The label is the time, the amount with the currency string, then the payment name,
            // separated by three spaces. For example, time T, amount 30 and no name give "T   30"
            // plus the currency string plus three spaces.
            tv.setText(record.chargeTime + "   "
                    + record.amount + getString(R.string.kk_yuan) + "   "
                    + (TextUtils.isEmpty(record.paymentName) ? "" : record.paymentName));
            updateNextButton();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        // One lazily created dialog is reused, and show() is skipped while it is visible, so
        // repeated submits don't stack dialogs.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Character filter used for the card field. Filtering happens in onTextChanged and truncation
     * happens in afterTextChanged.
     */
    class RegexInputWatcher implements TextWatcher {
        //只允许的最多输入字符数
        private int maxLength = 0;
        private int lastLength = 0;
        //需要过滤掉的字符的正则表达式
        private Pattern pattern;
        private EditText editText;
        int selectionEnd = 0;

        /**
         * @param regex     需要过滤掉的字符的正则表达式
         * @param maxLength 最多输入字符数（超过截取）
         */
        public RegexInputWatcher(EditText editText, String regex,
                                 int maxLength) {
            if (!TextUtils.isEmpty(regex)) {
                this.pattern = Pattern.compile(regex);
            }

            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This sum only survives when editText is null; otherwise it is replaced below by the
            // real length.
            lastLength = before + count;
            if (editText != null) {
                String text = editText.getText().toString();
                String newText = filter(text);
                if (!text.equals(newText)) {
                    // setText fires this watcher again. The nested pass finds the text already
                    // clean and skips setText, so the recursion stops after one level. For
                    // example, typing "12a3" with the card regex leaves "123".
                    editText.setText(newText);
                }
                // The cursor always moves to the end, and afterTextChanged uses that position as
                // the end of its deletion range.
                editText.setSelection(editText.length());
                lastLength = editText.length();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cuts from maxLength to the cursor. With the cursor at the end, 20 characters and a
            // limit of 18 lose the last 2.
            if (maxLength > 0 && lastLength > maxLength) {
                selectionEnd = editText.getSelectionEnd();
                editable.delete(maxLength, selectionEnd);
            }
            updateNextButton();
        }

        public String filter(String input) {
            // A null or empty regex leaves pattern null, and then the text passes through
            // unchanged.
            if (pattern != null) {
                Matcher matcher = pattern.matcher(input);
                return matcher.replaceAll("");
            } else {
                return input;
            }
        }
    }

    /**
     * One charge entry returned by AppealChargeHistoryActivity. It is stored as a row tag, and
     * only amount, chargeTime and paymentMode are serialized into items.
     */
    private class ChargeRecord {
        public String chargeTime;
        public int paymentMode;
        public String paymentName;
        public long amount;
    }
}
