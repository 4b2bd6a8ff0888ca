/*
 * Lists the caption labels, each with a lowercase string that Jackson writes through the
 * @JsonValue field and that toString also returns.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CaptionType {
    HAPPY("happy"),
    CONFIDENT("confident"),
    CURIOUS("curious"),
    FRUSTRATED("frustrated"),
    FEARFUL("fearful"),
    NEUTRAL("neutral"),
    CONFUSED("confused"),
    WHISPERED("whispered"),
    UNKNOWN("unknown");

    @JsonValue
    private final String mType;

    private CaptionType(final String type) {
        mType = type;
    }

    /**
     * Scans values() in order and returns null when nothing matches: "neutral" gives NEUTRAL, but
     * "NEUTRAL" or null gives null.
     */
    public static CaptionType fromString(final String text) {
        for (final CaptionType captionType : CaptionType.values()) {
            if (captionType.toString().equals(text)) {
                return captionType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mType;
    }
}
