/*
 * Carries a client abort with its reason or cause and an abort type, which stays ERROR unless a
 * public constructor sets it.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.client;

import com.amazon.blueshift.blueplex.core.client.Abortable;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.AbstractErrorMessage;

/**
 * Sent by the client when it needs to abort processing.
 */
public class AbortMessage extends AbstractErrorMessage implements ClientMessage {
    private Abortable.AbortType mAbortType = Abortable.AbortType.ERROR;

    /**
     * Package-private and leaves the abort type at ERROR.
     */
    AbortMessage() {}

    public AbortMessage(Abortable.AbortType type, String reason) {
        super(reason);
        mAbortType = type;
    }

    public AbortMessage(Abortable.AbortType type, Throwable cause) {
        super(cause);
        mAbortType = type;
    }

    public Abortable.AbortType getAbortType() {
        return mAbortType;
    }

    /**
     * Package-private, so only this package can change the type after construction.
     */
    void setAbortType(Abortable.AbortType abortType) {
        this.mAbortType = abortType;
    }
}
