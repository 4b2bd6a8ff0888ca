/*
 * Base for candidate bar layouts. It holds the keyboard action listener and candidate listener
 * that subclasses read, and sizes itself to the keyboard plus the suggestion strip. Subclasses
 * supply refresh, composing state and the suggestion list.
 */
package com.amazon.inputmethod.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.textinput.R;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardManager;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;

import java.util.ArrayList;

public abstract class AbstractCandidateBar extends LinearLayout {
    protected KeyboardActionListener keyboardActionListener;
    protected CandidateBar.CandidateListener listener;

    protected AbstractCandidateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void refresh();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first so children get measured; the size set below then
        // replaces this view's own measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Resources res = getContext().getResources();
        // Width is the keyboard width plus this view's left and right padding, whatever width the
        // parent's spec asks for.
        final int width = KeyboardSizeUtils.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = KeyboardSizeUtils.getKeyboardHeight(res) +
                res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height) +
                getPaddingTop() + getPaddingBottom();

        // In half-screen mode the computed height is discarded and a fixed total height dimension
        // is used instead.
        setMeasuredDimension(width, KeyboardManager.getInstance().isHalfScreenMode() ?
                (int)res.getDimension(R.dimen.config_half_screen_total_height) : height);
    }

    public abstract void setComposing(boolean composing);

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false returns without touching the layer type, so a hardware layer set earlier
        // stays in place.
        if (!enabled) return;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
    }

    public void setListener(CandidateBar.CandidateListener listener) {
        this.listener = listener;
    }

    public abstract void setSuggestions(ArrayList<Candidate> list);
}
