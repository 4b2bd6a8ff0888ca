package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

/**
 *         Signifies that one of the arguments into the request signer is not valid.
 */
public class InvalidAuthArgumentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so signing and validation declare no throws clauses. The forms that take a cause
     * keep the underlying exception.
     */
    public InvalidAuthArgumentException(String msg)
    {
        super(msg);
    }

    public InvalidAuthArgumentException(String message, Throwable t)
    {
        super(message, t);
    }

    public InvalidAuthArgumentException(Throwable t)
    {
        super(t);
    }
}
