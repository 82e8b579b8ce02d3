/*
 * Combines an EditText and a clear button in one horizontal row. The text watcher and the focus
 * listener both call updateClearButton, which shows the button only while the field has focus and
 * is not empty. The button therefore follows typing, clearing and focus moves. setMaxLength stores
 * a limit, and apply installs it as a LengthFilter among the field's other filters.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.R;

import java.util.ArrayList;

/**
 * An input line: an EditText (id edt_input) with a clear button behind it. The button shows while
 * the field has focus and holds text, and empties the field when tapped.
 */
public class EditInputLayout extends LinearLayout {
    private EditText editText;
    private ImageView clearButton;
    /**
     * -1 means no limit has been set, and apply then leaves the filters alone; any negative value
     * behaves the same way.
     */
    private int maxLength = -1;

    public EditInputLayout(Context context) {
        super(context);
        init(context);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so an instance inflated from a layout gets the same two
     * children.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setId(R.id.edt_input);
        // A null background drops the EditText's default background drawable.
        editText.setBackgroundDrawable(null);
        // Zero width with weight 1 lets the field take all the space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text triggers afterTextChanged, which hides the button again.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for text set by code, not only for typed text.
                updateClearButton();
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        if (editText.hasFocus() && !TextUtils.isEmpty(editText.getText())) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }

    public EditText getEditext() {
        return editText;
    }

    /**
     * The text as typed, never null.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * Limits the field to the given number of characters, keeping any other input filter.
     */
    public EditInputLayout setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        apply();
        return this;
    }

    /**
     * Applies the length limit again, e.g. after the caller replaced the field's filters, and
     * shows or hides the clear button for the current text.
     */
    public void apply() {
        if (maxLength >= 0) {
            InputFilter[] filters = editText.getFilters();
            ArrayList<InputFilter> kept = new ArrayList<>();
            if (filters != null) {
                for (InputFilter filter : filters) {
                    // Every existing LengthFilter is dropped so only the new limit counts; for
                    // example, a limit of 10 followed by one of 5 leaves just the 5.
                    if (!(filter instanceof InputFilter.LengthFilter)) {
                        kept.add(filter);
                    }
                }
            }
            kept.add(new InputFilter.LengthFilter(maxLength));
            // setFilters replaces the whole array, which is why the list is rebuilt with the other
            // filters kept.
            editText.setFilters(kept.toArray(new InputFilter[0]));
        }
        // Runs even when no limit is set, so apply always refreshes the button.
        updateClearButton();
    }

    public void showClearButton() {
        // The next text or focus change recomputes the visibility and can undo this.
        clearButton.setVisibility(VISIBLE);
    }

    public void hideClearButton() {
        clearButton.setVisibility(GONE);
    }
}
