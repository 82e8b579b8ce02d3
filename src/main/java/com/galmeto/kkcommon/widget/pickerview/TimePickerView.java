/*
 * Shows a date and time dialog whose wheels all edit one Calendar, selected. The constructor
 * copies the range and first date from the Builder and clamps selected into the range. It then
 * adds one NumberPicker for each flag set in the type array, in FIELDS order. Each wheel change
 * writes its field into selected, clamps again and calls updateWheels, which recomputes every
 * wheel's bounds and value, because a finer wheel's limits depend on the coarser fields. onSubmit
 * passes selected's time to the listener.
 */
package com.galmeto.kkcommon.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker: wheels for year, month, day, hour, minute and second, each shown or left
 * out by setType, within the range set by setRangeDate.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Runs from coarsest to finest field and matches the type flags and the wheels array by index;
     * sameAbove relies on this order.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    /**
     * Starts at the current time and is overwritten by the Builder's date when one was given.
     */
    private final Calendar selected = Calendar.getInstance();
    private Calendar start;
    private Calendar end;
    /**
     * Entries stay null for fields whose type flag is false, and updateWheels skips those.
     */
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        builder.applyTo(this);
        start = builder.start;
        end = builder.end;
        if (builder.date != null) {
            selected.setTimeInMillis(builder.date.getTimeInMillis());
        }
        // Clamping before the wheels are built makes the first updateWheels show a value inside
        // the range.
        clampSelected();
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                final int field = FIELDS[i];
                NumberPicker wheel = addWheel();
                wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The day is saved and set to 1 before another field changes, so the
                        // lenient Calendar cannot roll over. For example, from 31 January,
                        // choosing February gives 1 February, and the day then becomes min(31, 28)
                        // = 28 in a non-leap year instead of spilling into March.
                        int day = selected.get(Calendar.DAY_OF_MONTH);
                        if (field != Calendar.DAY_OF_MONTH) {
                            selected.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        // Month wheels show 1 to 12 while Calendar.MONTH counts 0 to 11, so one is
                        // taken off.
                        selected.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                        if (field != Calendar.DAY_OF_MONTH) {
                            selected.set(Calendar.DAY_OF_MONTH,
                                    Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        }
                        clampSelected();
                        updateWheels();
                    }
                });
                wheels[i] = wheel;
            }
        }
        updateWheels();
    }

    private void clampSelected() {
        if (start != null && selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /**
     * Sets each wheel's bounds from the range and the fields above it, then its value.
     */
    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int field = FIELDS[i];
            // Default bounds follow the current selection; for example, the day wheel ends at 29
            // for February 2024.
            int min = selected.getActualMinimum(field);
            int max = selected.getActualMaximum(field);
            if (field == Calendar.YEAR) {
                // With no bound, the year range is 100 years either side of the selected year, so
                // it shifts with each change.
                min = start != null ? start.get(Calendar.YEAR) : selected.get(Calendar.YEAR) - 100;
                max = end != null ? end.get(Calendar.YEAR) : selected.get(Calendar.YEAR) + 100;
            } else {
                // A bound limits this field only while every coarser field equals the bound. With
                // start 15 March 2020, selecting March 2020 gives a day minimum of 15, but April
                // 2020 gives 1.
                if (start != null && sameAbove(start, i)) {
                    min = start.get(field);
                }
                if (end != null && sameAbove(end, i)) {
                    max = end.get(field);
                }
            }
            int offset = field == Calendar.MONTH ? 1 : 0;
            // Lowering the minimum to 0 first keeps min ≤ max while the new maximum is set, even
            // when that maximum is below the old minimum.
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(min, max) + offset);
            wheel.setMinValue(min + offset);
            wheel.setValue(selected.get(field) + offset);
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    // True when the selection equals the bound in every field above FIELDS[index]
    private boolean sameAbove(Calendar bound, int index) {
        for (int i = 0; i < index; i++) {
            if (bound.get(FIELDS[i]) != selected.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onTimeSelect(selected.getTime(), submitView);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnTimeSelectListener listener;
        /**
         * All six wheels are shown unless setType replaces this array.
         */
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * Six flags for year, month, day, hour, minute and second.
         */
        public Builder setType(boolean[] type) {
            // Null, or any length other than 6, is ignored and the previous flags stay; an
            // accepted array is held as passed, not copied.
            if (type != null && type.length == 6) {
                this.type = type;
            }
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Either bound may be null, which leaves that side open.
         */
        public Builder setRangeDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
