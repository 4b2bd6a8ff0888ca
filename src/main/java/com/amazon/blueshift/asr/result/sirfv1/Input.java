/*
 * Two input kinds with lowercase JSON strings: @JsonCreator makes Jackson read values through
 * fromString, and @JsonValue writes them through toString.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Input {
    SPEECH ("speech"),
    TEXT ("text");

    private String mInput;

    private Input(final String input) {
         mInput = input;
    }

    @JsonCreator
    public static Input fromString(final String text) {
        if (SPEECH.toString().equals(text)) {
            return SPEECH;
        } else if (TEXT.toString().equals(text)) {
            return TEXT;
        } else {
            return null;
        }
    }

    @JsonValue
    @Override
    public String toString() {
        return mInput;
    }
}
