// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): wheels for the chosen
// fields of a date and time (year, month, day, hour, minute, second) within a range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    public boolean[] type = {true, true, true, false, false, false};
    public boolean centerLabel = true;
    public Calendar date = Calendar.getInstance();
    public Calendar startDate;
    public Calendar endDate;
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initWheels() {
        Calendar start = startDate != null ? startDate : yearOf(1900);
        Calendar end = endDate != null ? endDate : yearOf(2100);
        int[][] ranges = {{start.get(Calendar.YEAR), end.get(Calendar.YEAR)}, {1, 12},
                {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (!type[i]) continue;
            final int field = i;
            NumberPicker wheel = addWheel();
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            String label = centerLabel ? "" : LABELS[i];
            wheel.setFormatter(value -> (value < 10 && field > 0 ? "0" : "") + value + label);
            wheel.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            if (i <= 1) wheel.setOnValueChangedListener((picker, oldVal, newVal) -> limitDays());
            pickers[i] = wheel;
        }
        limitDays();
    }

    private static Calendar yearOf(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }

    /** The day wheel ends at the last day of the picked month. */
    private void limitDays() {
        if (pickers[2] == null) return;
        Calendar month = picked();
        month.set(Calendar.DAY_OF_MONTH, 1);
        pickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The start date with each shown field replaced by its wheel; hidden fields keep `date`. */
    private Calendar picked() {
        Calendar calendar = (Calendar) date.clone();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            int value = pickers[i] != null ? pickers[i].getValue() - (i == 1 ? 1 : 0)
                    : date.get(FIELDS[i]);
            if (i != 2) calendar.set(FIELDS[i], value);
        }
        int day = pickers[2] != null ? pickers[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    @Override
    protected void onSubmit(View v) {
        Calendar calendar = picked();
        if (startDate != null && calendar.before(startDate)) calendar = (Calendar) startDate.clone();
        if (endDate != null && calendar.after(endDate)) calendar = (Calendar) endDate.clone();
        if (listener != null) listener.onTimeSelect(calendar.getTime(), v);
    }
}
