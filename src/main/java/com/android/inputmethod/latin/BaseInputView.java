package com.android.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The root of the input view: the suggestion strip above the keyboard area.
 */
public class BaseInputView extends LinearLayout {
    protected View keyboardView;

    public BaseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Space above the keyboard area. */
    public void setKeyboardTopPadding(int keyboardTopPadding) {
        setPadding(getPaddingLeft(), keyboardTopPadding, getPaddingRight(), getPaddingBottom());
    }
}
