package com.android.inputmethod.keyboard;

/**
 * The tone an AI answer was written in.
 */
public enum ToneType implements ToneOption {
    PROOFREAD, IMPROVE, PROFESSIONAL, CASUAL, SHORTEN, WITTY, EMOJIFY, KEYPOINTS, ELABORATE
}
