package com.android.inputmethod.keyboard;

/**
 * The tone of a change-tone request; name() goes on the wire.
 */
public enum Tone {
    PROOFREAD, IMPROVE, PROFESSIONAL, CASUAL, SHORTEN, WITTY, EMOJIFY, KEYPOINTS, ELABORATE;

    /** The request tone for a picked option. */
    public static Tone from(ToneOption option) {
        return valueOf(option.name());
    }
}
