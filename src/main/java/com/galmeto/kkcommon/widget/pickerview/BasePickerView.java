/*
 * Builds a dialog pinned to the bottom of the screen at full width, with a title bar holding the
 * submit button above a horizontal row for wheels. Subclasses apply their Builder's style first
 * and then call addWheel for each wheel, since a wheel takes the text colour and size that are
 * current when it is made; cyclic is only stored here, for the subclass to apply. A tap on submit
 * calls the subclass's onSubmit and then dismisses the dialog; a tap outside cancels it without
 * calling onSubmit.
 */
package com.galmeto.kkcommon.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * Bottom dialog shared by the pickers: a title bar with the submit button over a row of wheels
 * (NumberPickers). Tapping submit hands the choice to onSubmit and closes the dialog.
 */
public abstract class BasePickerView extends Dialog {
    protected final Context context;
    protected final LinearLayout wheelRow;
    private final LinearLayout titleBar;
    private final TextView submitView;
    /**
     * Wheel text colour and size, set by applyStyle and read by addWheel; a size of 0 leaves the
     * wheel's default.
     */
    private int textColor = Color.BLACK;
    private int textSize;
    protected boolean cyclic = true;

    BasePickerView(Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        submitView = new TextView(context);
        // The platform's OK string, kept until applyStyle supplies a submit text.
        submitView.setText(android.R.string.ok);
        submitView.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
        submitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dpToPx(14);
        submitView.setPadding(padding, padding, padding, padding);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                // Runs after onSubmit, so the subclass reads its wheels while the dialog is still
                // showing.
                dismiss();
            }
        });
        titleBar.addView(submitView);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width together with bottom gravity makes the dialog a strip along the screen's
            // bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract void onSubmit(View submitView);

    void applyStyle(int titleBackgroundColor, int textColor, int textSize, boolean cyclic, CharSequence submitText) {
        titleBar.setBackgroundColor(titleBackgroundColor);
        this.textColor = textColor;
        this.textSize = textSize;
        this.cyclic = cyclic;
        // Null keeps the current submit text.
        if (submitText != null) {
            submitView.setText(submitText);
        }
    }

    /**
     * A wheel added to the row, styled with the text colour and size (from Android 10 on).
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Keeps the picker's inner edit field from taking focus, so a tap scrolls the wheel
        // instead of opening the keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextColor and setTextSize exist only from API 29; older devices keep the
        // theme's look.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
            if (textSize > 0) {
                // setTextSize takes pixels, so the sp size is converted first, e.g. 18sp at a
                // scaled density of 3 becomes 54px.
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            }
        }
        // Zero width with weight 1 splits the row equally among the wheels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        wheelRow.addView(wheel, params);
        return wheel;
    }

    protected int dpToPx(float dp) {
        // The cast drops the fraction, e.g. 14dp at density 2.625 is 36.75 and becomes 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Title bar colour, wheel text colour and size, wrap-around and submit text, shared by the
     * pickers' builders.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected final Context context;
        /**
         * Defaults: a light grey title bar, black text, size 0 for the wheel's default,
         * wrap-around on, and a null submit text so the platform OK stays.
         */
        int titleBackgroundColor = Color.rgb(0xf5, 0xf5, 0xf5);
        int textColor = Color.BLACK;
        int textSize;
        boolean cyclic = true;
        CharSequence submitText;

        /**
         * Package-private, so only builders in this package can extend it.
         */
        Builder(Context context) {
            this.context = context;
        }

        public B setTitleBackgroundColor(int color) {
            titleBackgroundColor = color;
            // The unchecked cast to B lets chained calls keep the subclass's builder type.
            return (B) this;
        }

        public B setTextColor(int color) {
            textColor = color;
            return (B) this;
        }

        /**
         * Wheel text size in sp.
         */
        public B setTextSize(int size) {
            textSize = size;
            return (B) this;
        }

        public B setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return (B) this;
        }

        public B setSubmitText(CharSequence text) {
            submitText = text;
            return (B) this;
        }

        /**
         * Copies every setting onto the dialog; it has to run before the dialog's wheels are
         * added.
         */
        void applyTo(BasePickerView view) {
            view.applyStyle(titleBackgroundColor, textColor, textSize, cyclic, submitText);
        }
    }
}
