package com.android.inputmethod.keyboard.internal;

/**
 * One long-press alternative of a key: its label, the code it types, or the text it types
 * (code -4).
 */
public final class MoreKeySpec {
    public final String label;
    public final int code;
    public final String text;

    public MoreKeySpec(String label, int code, String text) {
        this.label = label;
        this.code = code;
        this.text = text;
    }
}
