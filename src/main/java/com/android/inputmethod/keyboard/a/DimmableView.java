package com.android.inputmethod.keyboard.a;

/**
 * A view that can be dimmed while another view is shown over it.
 */
public interface DimmableView {
    void setDimmed(boolean dimmed);
}
