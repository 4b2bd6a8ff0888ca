package com.android.inputmethod.keyboard;

/**
 * The writing-help features reported in session metrics.
 */
public enum WritingAssistFeature {
    PROOFREAD, IMPROVE, PROFESSIONAL, CASUAL, SHORTEN, WITTY, EMOJIFY, KEYPOINTS, ELABORATE
}
