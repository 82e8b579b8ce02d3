/*
 * Shows a single wheel of labels built from a list and reports the chosen index when submit is
 * tapped. The Builder holds the listener, the starting index and the shared style, and the
 * constructor applies that style before adding the wheel. setPicker fills the wheel and can be
 * called again to replace the entries. A value-change listener tracks the index that onSubmit
 * passes on as the first argument.
 */
package com.galmeto.kkcommon.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one entry of a list on a single wheel; entries show as their toString().
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        /**
         * option2 and option3 are always 0 with one wheel.
         */
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private int selectedOption;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        // Runs before addWheel, so the wheel picks up the builder's colour and size.
        builder.applyTo(this);
        // Only a starting index; setPicker checks it against the list.
        selectedOption = builder.selectOption;
        wheel = addWheel();
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedOption = newVal;
            }
        });
    }

    public void setPicker(List<T> options) {
        int count = options == null ? 0 : options.size();
        // At least one label, so a null or empty list still gives a valid 0..0 range showing one
        // blank row.
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        // Clears the old labels before the range changes, so the wheel never indexes a label array
        // shorter than its new range; the new labels are set afterwards.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(cyclic);
        // An out-of-range index falls back to 0, e.g. 5 with a 3-entry list.
        if (selectedOption < 0 || selectedOption >= labels.length) {
            selectedOption = 0;
        }
        // Shows the kept index; selectedOption already holds it, so a submit without scrolling
        // reports that index.
        wheel.setValue(selectedOption);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            // The index into the last list passed to setPicker; with an empty list it is 0
            // although no entry exists.
            listener.onOptionsSelect(selectedOption, 0, 0, submitView);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnOptionsSelectListener listener;
        private int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setSelectOptions(int option) {
            selectOption = option;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
