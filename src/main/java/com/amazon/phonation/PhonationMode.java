/*
 * Two speech modes that serialize to JSON through toString as their lowercase text, "normal" or
 * "whispered".
 */
package com.amazon.phonation;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PhonationMode {
    NORMAL("normal"),
    WHISPERED("whispered");

    private final String value;

    PhonationMode(final String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return value;
    }

}
