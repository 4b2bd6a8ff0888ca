package com.android.inputmethod.keyboard;

/**
 * A writing-help option the user can pick (a tone or style to rewrite text in).
 */
public interface ToneOption {
    String name();
}
