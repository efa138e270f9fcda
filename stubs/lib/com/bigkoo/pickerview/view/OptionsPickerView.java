// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): up to three option
// wheels, either linked (each wheel lists the children of the item picked on the wheel before it)
// or independent.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<?> options2;
    private List<?> options3;
    private boolean linked;
    private final int[] selected = new int[3];
    private final NumberPicker[] pickers = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Linked wheels: options2.get(i) belongs to options1 item i, options3.get(i).get(j) to both. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        linked = true;
    }

    /** Independent wheels; a null list leaves its wheel out. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        linked = false;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    @Override
    protected void initWheels() {
        List<?>[] lists = {options1, options2, options3};
        for (int i = 0; i < 3; i++) {
            if (lists[i] == null) continue;
            final int level = i;
            pickers[i] = addWheel();
            pickers[i].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(level + 1));
        }
        refresh(0);
        for (int i = 0; i < 3; i++) {
            if (pickers[i] == null) continue;
            pickers[i].setValue(Math.min(selected[i], pickers[i].getMaxValue()));
            refresh(i + 1);
        }
    }

    /** Refills the wheels from `level` on, after a wheel before them moved. */
    private void refresh(int level) {
        for (int i = level; i < 3; i++) {
            if (pickers[i] != null) setItems(pickers[i], texts(itemsOf(i)));
        }
    }

    private List<?> itemsOf(int level) {
        List<?> list = level == 0 ? options1 : level == 1 ? options2 : options3;
        if (!linked || level == 0 || list == null) return list;
        for (int i = 0; i < level && list != null; i++) {
            int index = value(i);
            list = index < list.size() ? (List<?>) list.get(index) : null;
        }
        return list;
    }

    private int value(int level) {
        return pickers[level] == null ? 0 : pickers[level].getValue();
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) listener.onOptionsSelect(value(0), value(1), value(2), v);
    }
}
