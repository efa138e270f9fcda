/*
 * Shows an empty string instead of a null value or the literal text "null" by filtering everything
 * routed through setText(CharSequence, BufferType).
 */
package com.evbetor.driver.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class NullTextView extends AppCompatTextView {
    public NullTextView(Context context) {
        super(context);
    }

    public NullTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NullTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // contentEquals is an exact, case-sensitive match, so text such as "NULL" or " null" still
        // displays.
        super.setText(text == null || "null".contentEquals(text) ? "" : text, type);
    }
}
