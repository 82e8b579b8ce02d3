/*
 * A money input made of an EditText and a unit label, set up from XML attributes for hint, text,
 * size, colours, maximum length and unit style. A text watcher keeps at most two digits after the
 * decimal point and turns a lone "." into "0.". It then tells the listener whether the field is
 * empty or holds an amount. getMoneyText returns the text without a trailing point.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.util.ResourceUtil;

public class MoneyEditText extends RelativeLayout {
    private final Context context;
    private int hintColor;
    private EditText input;
    private int textColor;
    private TextView unitView;
    /**
     * Set before a programmatic setText so the resulting afterTextChanged skips checkInput once;
     * it is cleared after every change.
     */
    private boolean ignoreChange;

    /**
     * 1 uses tv_unit and shows it only while text is present; 2 uses tv_unit_2, always visible,
     * and removes the input's padding.
     */
    private int unitType = 1;   //default

    public MoneyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
    }


    private MoneyEditListener editListener;

    public void setMoneyEditListener(MoneyEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * All attributes are read before recycle; the views are inflated and configured afterwards.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MoneyEditText);
        //hint
        hintColor = a.getColor(R.styleable.MoneyEditText_text_hint_color,
                Color.BLACK);
        String hint = a.getString(R.styleable.MoneyEditText_hint);

        //text
        int textSize = a.getInt(R.styleable.MoneyEditText_mtext_size, 16);
        textColor = a.getColor(R.styleable.MoneyEditText_text_color,
                Color.BLACK);
        String text = a.getString(R.styleable.MoneyEditText_text);

        //length
        int len = a.getInt(R.styleable.MoneyEditText_maxLength, 0);

        unitType = a.getInt(R.styleable.MoneyEditText_unit_type, 1);//1,2

        int textUnitColor = a.getColor(R.styleable.MoneyEditText_unit_text_color,
                ResourceUtil.getColorRes(R.color.kk_666666));
        a.recycle();


        // Inflated from getLayoutResource, which is public and can be overridden to supply another
        // layout with the same ids.
        View view = LayoutInflater.from(context).inflate(getLayoutResource(), this, true);

        input = (EditText) view.findViewById(R.id.et_money);
        if (unitType == 2) {
            unitView = (TextView) view.findViewById(R.id.tv_unit_2);
            unitView.setVisibility(View.VISIBLE);
            unitView.setTextColor(textUnitColor);
            input.setPadding(0, 0, 0, 0);
        } else {
            unitView = (TextView) view.findViewById(R.id.tv_unit);
        }

        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (len > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        }

        input.setFocusable(true);
        input.setFocusableInTouchMode(true);

        input.setHintTextColor(hintColor);
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        input.setTextColor(textColor);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Set before the watcher is attached, so checkInput does not run for the initial text.
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!ignoreChange) {
                    checkInput();
                }
                ignoreChange = false;
            }
        });
    }

    public int getLayoutResource() {
        return R.layout.kk_meshow_money_edit_text_layout;
    }

    public interface MoneyEditListener {
        void onMoneyValid(View view);

        void onMoneyEmpty(View view);
    }

    /**
     * Runs after each user edit. Empty text reports onMoneyEmpty; otherwise the text is trimmed to
     * two decimals, a lone point gets a leading zero, and onMoneyValid is reported.
     */
    private void checkInput() {
        if (input == null) {
            return;
        }

        String text = input.getText().toString();

        if (TextUtils.isEmpty(text)) {
            if (unitType == 1) {
                unitView.setVisibility(GONE);
            }
            if (editListener != null) {
                editListener.onMoneyEmpty(this);
            }
            return;
        }

        //只能输入两位小数
        if (text.contains(".")) {
            int indexPoint = text.indexOf(".");
            int length = text.length();
            // Example: "12.345" has length 6 and the point at 2, so 6 - 1 - 2 = 3 > 2 and the text
            // becomes "12.34". Dropping one character is enough because every keystroke passes
            // through here.
            if ((length - 1 - indexPoint) > 2) {
                text = text.substring(0, length - 1);
                //防止无限递归
                ignoreChange = true;
                input.setText(text);
                input.setSelection(text.length());
            }
        }
        //小数点开头变成 0.
        if (text.toString().trim().substring(0).equals(".")) {
            text = "0" + text;
            input.setText(text);
            input.setSelection(2);
        }

        // The unit label's visibility is only updated here when a listener is set.
        if (editListener != null) {
            if (text.length() > 0) {
                if (unitType == 1) {
                    unitView.setVisibility(VISIBLE);
                }
                editListener.onMoneyValid(this);
            } else {
                if (unitType == 1) {
                    unitView.setVisibility(GONE);
                }
                editListener.onMoneyEmpty(this);
            }
        }

    }

    /**
     * Example: "12." returns "12"; a null input or empty text returns "".
     */
    public String getMoneyText() {
        if (input == null) {
            return "";
        }

        String result = input.getText().toString();
        if (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

}
