/*
 * Server message reporting a failure with a reason text and a status code. The public constructors
 * accept only 400 (client error) or 500 (server error); any other code makes Guava's checkArgument
 * throw IllegalArgumentException.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.server;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.AbstractErrorMessage;

public class FailureMessage extends AbstractErrorMessage implements
        ServerMessage {

    public static final int CLIENT_ERROR_CODE = 400;
    public static final int SERVER_ERROR_CODE = 500;

    private int mReasonStatusCode;

    /**
     * This package-private constructor leaves the code at 0 until setReasonStatusCode is called,
     * and neither of them checks the value against the two constants.
     */
    FailureMessage() {
    }

    public FailureMessage(String reason, int reasonStatusCode) {
        super(reason);
        Preconditions.checkArgument(reasonStatusCode == CLIENT_ERROR_CODE
                || reasonStatusCode == SERVER_ERROR_CODE,
                "Reason code must be one of the constants in this class");
        this.mReasonStatusCode = reasonStatusCode;
    }

    public FailureMessage(Throwable cause, int reasonStatusCode) {
        // The throwable's full stack trace becomes the reason text, as in AbstractErrorMessage;
        // this happens before the code check runs.
        super(cause);
        Preconditions.checkArgument(reasonStatusCode == CLIENT_ERROR_CODE
                || reasonStatusCode == SERVER_ERROR_CODE,
                "Reason code must be one of the constants in this class");
        this.mReasonStatusCode = reasonStatusCode;
    }

    public int getReasonStatusCode() {
        return mReasonStatusCode;
    }

    void setReasonStatusCode(int reasonStatusCode) {
        this.mReasonStatusCode = reasonStatusCode;
    }
}
