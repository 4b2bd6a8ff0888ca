/*
 * Pairs a numeric status code with a message for a speaker-identification result. Codes 1000 to
 * 1999 count as success and 2000 to 2999 as errors. The public constructors enforce the overall
 * range and a non-empty message, supplying a default message when none is given, while the
 * package-private setters assign without checks.
 */
package com.amazon.bluefront.api.common;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SpeakerIdResultStatus {

    public static final int SC_SUCCESS = 1000;
    public static final int SC_ERROR = 2000;
    public static final int SC_ERROR_NOT_FOUND = 2001;
    public static final int SC_ERROR_FETCHING = 2002;
    public static final int SC_ERROR_ENGINE = 2003;
    public static final int CODE_LOWER_BOUND = 1000;
    public static final int CODE_UPPER_BOUND = 3000;
    public static final String DEFAULT_MESSAGE = "No reason given";
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    private int mCode;
    private String mMessage;

    /**
     * Leaves the code at 0 and the message null until the setters fill them, so isSucccess reports
     * false until a code is set.
     */
    SpeakerIdResultStatus() {

    }

    /**
     * @param code
     */
    public SpeakerIdResultStatus(final int code) {
        this(code, DEFAULT_MESSAGE);
    }

    /**
     * @param code
     * @param message
     */
    public SpeakerIdResultStatus(final int code, final String message) {

        // The lower bound is inclusive and the upper exclusive: 1000 and 2999 pass, while 3000
        // throws IllegalArgumentException.
        checkArgument(code >= CODE_LOWER_BOUND && code < CODE_UPPER_BOUND, String
                .format("code must be a number within range of [%d, %d)", CODE_LOWER_BOUND,
                        CODE_UPPER_BOUND));

        checkArgument(!Strings.isNullOrEmpty(message), "message can not be null or empty");

        this.mCode = code;
        this.mMessage = message;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return this.mCode;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return this.mMessage;
    }

    @JsonIgnore
    public boolean isSucccess() {
        // True only for codes from 1000 up to but not including SC_ERROR, so 1000 succeeds and
        // 2001 does not; JsonIgnore keeps this out of the JSON form.
        return mCode >= CODE_LOWER_BOUND && mCode < SC_ERROR ? true : false;
    }

    /**
     * @param code the code to set
     */
    void setCode(final int code) {
        this.mCode = code;
    }

    /**
     * @param message the message to set
     */
    void setMessage(final String message) {
        this.mMessage = message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
          add(CODE_KEY, this.mCode).
          add(MESSAGE_KEY, this.mMessage).
          toString();
    }
}
