/*
 * Lists three tags, each paired with a lowercase wire string that toString returns; fromString
 * maps such a string back to its constant.
 */
package com.amazon.blueshift.asr.result.sirfv1;

public enum CaptchaTag {
    NON_USER_FLOOD("non_user_flood"),
    NON_USER_FINGERPRINT("non_user_fingerprint"),
    USER_TRIGGER("user_trigger");

    private final String mCaptchaTag;

    private CaptchaTag(final String captchaTag) {
        mCaptchaTag = captchaTag;
    }

    /**
     * Matches against the toString values, so "user_trigger" gives USER_TRIGGER, while
     * "USER_TRIGGER" or null gives null, which callers must handle.
     */
    public static CaptchaTag fromString(final String str) {
        if (USER_TRIGGER.toString().equals(str)) {
            return USER_TRIGGER;
        } else if (NON_USER_FLOOD.toString().equals(str)) {
            return NON_USER_FLOOD;
        } else if (NON_USER_FINGERPRINT.toString().equals(str)) {
            return NON_USER_FINGERPRINT;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return mCaptchaTag;
    }
}
