package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Input-type tests.
 */
public final class InputTypeUtils {
    /** Marks an action with a custom label; the caller then uses EditorInfo.actionId. */
    public static final int IME_ACTION_CUSTOM_LABEL = EditorInfo.IME_MASK_ACTION + 1;

    private InputTypeUtils() {
    }

    private static int variation(int inputType) {
        return inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    /** An e-mail address field. */
    public static boolean isEmailInputType(int inputType) {
        final int v = variation(inputType);
        return v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                || v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    /** A password field of the text class (hidden or web). */
    public static boolean isPasswordInputType(int inputType) {
        final int v = variation(inputType);
        return v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || v == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /** A visible-password field. */
    public static boolean isVisiblePasswordInputType(int inputType) {
        return variation(inputType) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /** A number, phone or date/time field. */
    public static boolean isNumberPhoneOrDateInputType(int inputType) {
        final int cls = inputType & InputType.TYPE_MASK_CLASS;
        return cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || cls == InputType.TYPE_CLASS_DATETIME;
    }

    /** A text field where spaces may be added automatically (not a URI, e-mail or password). */
    public static boolean isAutoSpaceFriendlyType(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        final int v = inputType & InputType.TYPE_MASK_VARIATION;
        return v != InputType.TYPE_TEXT_VARIATION_URI && v != InputType.TYPE_TEXT_VARIATION_FILTER
                && !isEmailInputType(inputType) && !isPasswordInputType(inputType)
                && !isVisiblePasswordInputType(inputType);
    }

    /**
     * A field that takes no predictions: URI, e-mail, password or not text. With
     * {@code ignoreNoSuggestionsFlag} false, a text field flagged NO_SUGGESTIONS counts too.
     */
    public static boolean isNoPredictionInputType(int inputType, boolean ignoreNoSuggestionsFlag) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return true;
        }
        final int v = inputType & InputType.TYPE_MASK_VARIATION;
        if (v == InputType.TYPE_TEXT_VARIATION_URI || isEmailInputType(inputType) || isPasswordInputType(inputType)
                || isVisiblePasswordInputType(inputType)) {
            return true;
        }
        return !ignoreNoSuggestionsFlag && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
    }

    /** Enter inserts a new line in this editor: a multi-line field or one without an Enter action. */
    public static boolean enterInsertsNewLine(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        return (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                || getImeOptionsActionId(editorInfo) == EditorInfo.IME_ACTION_NONE;
    }

    /**
     * The Enter key's action: IME_ACTION_NONE when the editor asks for no Enter action,
     * {@link #IME_ACTION_CUSTOM_LABEL} when it gives a label of its own, else the action in its
     * imeOptions.
     */
    public static int getImeOptionsActionId(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return IME_ACTION_CUSTOM_LABEL;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
