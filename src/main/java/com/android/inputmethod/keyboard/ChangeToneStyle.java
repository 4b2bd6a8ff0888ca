package com.android.inputmethod.keyboard;

/**
 * The tones the change-tone view offers. name() is what is sent to the writing-help service.
 */
public enum ChangeToneStyle implements ToneOption {
    PROOFREAD, IMPROVE, PROFESSIONAL, CASUAL, SHORTEN, WITTY, EMOJIFY, KEYPOINTS, ELABORATE
}
