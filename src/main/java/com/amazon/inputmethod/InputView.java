/*
 * Input view that holds the keyboard view and a placeholder container for the suggestion strip,
 * both found after inflation. The base input method adds the suggestion view to the container and
 * toggles its visibility; add and replace ignore null views, views that already have a parent, and
 * calls made before inflation. Touch events are never intercepted, so they reach the children.
 */
package com.amazon.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.textinput.R;
import com.android.inputmethod.latin.BaseInputView;

/**
 * Main input view of the keyboard. Its layout has a container dedicated to hold the suggestions view.
 */
public class InputView extends BaseInputView {

    private FrameLayout suggestionsContainer;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSuggestionsView(View newView) {
        // Does not remove existing children, so repeated calls with new views stack them;
        // replaceSuggestionsView keeps at most one.
        if (newView == null || newView.getParent() != null || suggestionsContainer == null) {
            return;
        }
        suggestionsContainer.addView(newView);
    }

    public void replaceSuggestionsView(View newView) {
        if (newView == null || newView.getParent() != null || suggestionsContainer == null) {
            return;
        }

        // The container's first child is treated as the single strip slot and removed before the
        // new view is added.
        View oldView = suggestionsContainer.getChildAt(0);
        if (oldView == newView) {
            return;
        }
        if (oldView != null) {
            suggestionsContainer.removeViewAt(0);
        }
        suggestionsContainer.addView(newView);
    }

    @Override
    protected void onFinishInflate() {
        // Finds the keyboard view and the suggestions placeholder; until this runs the container
        // is null and the suggestion methods return early.
        keyboardView = findViewById(R.id.keyboard_view);
        suggestionsContainer = findViewById(R.id.suggestions_view_placeholder);
    }

    @Override
    public void setKeyboardTopPadding(int keyboardTopPadding) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    public void setSuggestionsViewShown(boolean visible) {
        if (suggestionsContainer == null) {
            return;
        }

        int currentVisibility = suggestionsContainer.getVisibility();
        // Nothing to do when the container is already in the requested state
        if ((currentVisibility == View.VISIBLE && visible) || (currentVisibility == View.GONE && !visible)) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        suggestionsContainer.setVisibility(visibility);
    }
}
