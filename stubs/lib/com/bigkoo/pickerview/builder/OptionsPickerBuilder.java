// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): builds an
// OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final OptionsPickerView<Object> view;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        view = new OptionsPickerView<>(context, listener);
    }

    public OptionsPickerBuilder setTitleText(String text) {
        view.titleText = text;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        view.cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        view.submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        view.titleBgColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        view.textColorCenter = color;
        return this;
    }

    /** The colour around the panel. */
    public OptionsPickerBuilder setBackgroundId(int color) {
        view.backgroundColor = color;
        return this;
    }

    /** NumberPicker draws its own divider, so the colour is not applied. */
    public OptionsPickerBuilder setDividerColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        view.contentTextSize = sp;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> OptionsPickerView<T> build() {
        return (OptionsPickerView<T>) (OptionsPickerView<?>) view;
    }
}
