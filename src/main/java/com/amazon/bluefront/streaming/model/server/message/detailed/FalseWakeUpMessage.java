/*
 * Wraps a single FalseWakeUpType as a server message that outside code can only read; same-package
 * code may create an empty instance and set the type later through the package-private constructor
 * and setter.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.FalseWakeUpType;

public class FalseWakeUpMessage implements SpeechToTextServerMessage {
    private FalseWakeUpType mFalseWakeUpType;

    /** For parsing. */
    FalseWakeUpMessage() { }

    public FalseWakeUpMessage(final FalseWakeUpType falseWakeUpType) {
        mFalseWakeUpType = falseWakeUpType;
    }

    public FalseWakeUpType getFalseWakeUpType() {
        return mFalseWakeUpType;
    }

    void setFalseWakeUpType(final FalseWakeUpType falseWakeUpType) {
        mFalseWakeUpType = falseWakeUpType;
    }
}
