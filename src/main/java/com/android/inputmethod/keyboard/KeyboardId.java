/*
 * Describes one built keyboard and never changes after construction: the subtype, element, editor
 * mode, pixel size, split flag and editor it was made for. The element constants are ordered so
 * that range checks can classify them. Values 0 to 4 are the alphabet and its shift states. Values
 * 5 and up are the symbol, phone and number pads. The three query methods rely on that order.
 */
package com.android.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

/**
 * What a keyboard was built for: subtype, element (alphabet, shifted, symbols...), editor mode,
 * size and options.
 */
public class KeyboardId {
    /**
     * Keep this numbering: isAlphabetLayout, isAlphabetShifted and the layout set's "alphabet"
     * test all compare against ELEMENT_SYMBOLS.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;

    /** The subtype the keyboard was built for. */
    public final InputMethodSubtype a;
    /** A split (wide) layout. */
    public final boolean o;
    public final int elementId;
    public final int mode;
    public final int width;
    public final int height;
    public final EditorInfo editorInfo;

    public KeyboardId(InputMethodSubtype subtype, int elementId, int mode, int width, int height, boolean split,
            EditorInfo editorInfo) {
        a = subtype;
        this.elementId = elementId;
        this.mode = mode;
        this.width = width;
        this.height = height;
        o = split;
        this.editorInfo = editorInfo;
    }

    public boolean isAlphabetLayout() {
        // True for 0 to 4, so the shifted and shift-locked alphabets count as alphabet too.
        return elementId < ELEMENT_SYMBOLS;
    }

    public boolean isNumberLayout() {
        return elementId == ELEMENT_NUMBER || elementId == ELEMENT_PHONE || elementId == ELEMENT_PHONE_SYMBOLS;
    }

    public boolean isAlphabetShifted() {
        // True for 1 to 4, so a shift-locked alphabet (3) counts as shifted; the plain alphabet
        // (0) and the pads do not.
        return elementId > ELEMENT_ALPHABET && elementId < ELEMENT_SYMBOLS;
    }
}
