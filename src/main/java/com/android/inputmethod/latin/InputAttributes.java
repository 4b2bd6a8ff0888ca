package com.android.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;

/**
 * Facts about the current editor, read from its EditorInfo. Without an EditorInfo they are all
 * false.
 */
public final class InputAttributes {
    /** The input type, as given. */
    public final int inputType;
    /** Auto-correction is off for this field. */
    public final boolean isAutoCorrectionOff;
    /** Suggestions and composing are allowed. */
    public final boolean shouldShowSuggestions;
    /** Spaces may be added automatically. */
    public final boolean isAutoSpaceFriendly;
    /** A plain text field (double space types a period). */
    public final boolean isPlainTextField;
    /** Nothing typed here may be learned. */
    public final boolean isPrivate;
    /** The field asks for capitals. */
    public final boolean asksForCapitals;
    public final boolean capWords;
    public final boolean capSentences;
    public final boolean capCharacters;
    private final boolean mIsPassword;
    private final String mPackageName;
    private final int mFieldId;
    private final int mImeOptions;

    public InputAttributes(EditorInfo editorInfo, boolean isFullscreenMode, String packageNameForPrivateImeOptions) {
        final int inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
        this.inputType = inputType;
        mPackageName = editorInfo == null ? null : editorInfo.packageName;
        mFieldId = editorInfo == null ? 0 : editorInfo.fieldId;
        mImeOptions = editorInfo == null ? 0 : editorInfo.imeOptions;
        final boolean text = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
        mIsPassword = InputTypeUtils.isPasswordInputType(inputType) || InputTypeUtils.isVisiblePasswordInputType(inputType);
        final boolean noLearning = editorInfo != null
                && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0;
        capWords = text && (inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0;
        capSentences = text && (inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0;
        capCharacters = text && (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
        shouldShowSuggestions = text && !InputTypeUtils.isNoPredictionInputType(inputType, true)
                && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
        isAutoCorrectionOff = !shouldShowSuggestions;
        isAutoSpaceFriendly = InputTypeUtils.isAutoSpaceFriendlyType(inputType);
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        isPlainTextField = text && (variation == InputType.TYPE_TEXT_VARIATION_NORMAL
                || variation == InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                || variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
        isPrivate = noLearning || mIsPassword;
        asksForCapitals = (capWords || capSentences || capCharacters) && !mIsPassword
                && InputTypeUtils.isAutoSpaceFriendlyType(inputType);
    }

    /** The editor has the same input type and options as the one these attributes were read from. */
    public boolean isSameInputType(EditorInfo editorInfo) {
        return editorInfo != null && editorInfo.inputType == inputType && editorInfo.imeOptions == mImeOptions;
    }

    /** The editor is the very field these attributes were read from. */
    public boolean isSameField(EditorInfo editorInfo) {
        return isSameInputType(editorInfo) && editorInfo.fieldId == mFieldId
                && editorInfo.packageName != null && editorInfo.packageName.equals(mPackageName);
    }

    public boolean isPassword() {
        return mIsPassword;
    }

    /**
     * Whether the editor's private IME options hold {@code key}, alone or as
     * {@code packageName + "." + key}.
     */
    public static boolean inPrivateImeOptions(String packageName, String key, EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.privateImeOptions == null) {
            return false;
        }
        final String name = packageName == null ? key : packageName + "." + key;
        for (String option : editorInfo.privateImeOptions.split(",")) {
            if (option.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFlag(String packageName, String key, EditorInfo editorInfo) {
        return inPrivateImeOptions(packageName, key, editorInfo);
    }
}
