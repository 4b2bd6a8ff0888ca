package com.amazon.blueshift.asr.result.sirfv1;

/**
 * An {@link SIRFException} indicates that something in SIRF went wrong.
 */
public class SIRFException extends Exception {

    /** Serialization UID */
    private static final long serialVersionUID = -2019557816019127154L;

    /**
     * @param message description of the problem
     */
    public SIRFException(String message) {
        super(message);
    }

    /**
     * @param msg description of the problem
     * @param cause Whatever Exception that caused this one
     */
    public SIRFException(String msg, Throwable cause) {
        // Keeps the cause so the underlying stack trace appears in the chained trace.
        super(msg, cause);
    }

    /**
     * Cause
     * @param cause Whatever Exception that caused this one.
     */
    public SIRFException(Throwable cause) {
        // The message comes from the cause's toString when the cause is non-null.
        super(cause);
    }
}
