/*
 * Pairs a FalseWakeUpType with a boolean flag in one server message. Instances built through the
 * public constructor are read-only from outside the package. Same-package code can start from the
 * no-arg constructor and set each field separately.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.FalseWakeUpType;

public class FalseWakeUpWithFlagMessage implements SpeechToTextServerMessage {
    private FalseWakeUpType mFalseWakeUpType;
    /**
     * Java defaults this to false, so an instance from the no-arg constructor reports false until
     * the setter is called.
     */
    private boolean mUses3PWakewordEngine;

    /** For parsing. */
    FalseWakeUpWithFlagMessage() { }

    public FalseWakeUpWithFlagMessage(final FalseWakeUpType falseWakeUpType,
                                      final boolean uses3PwakewordEngine) {
        mFalseWakeUpType = falseWakeUpType;
        mUses3PWakewordEngine = uses3PwakewordEngine;
    }

    public FalseWakeUpType getFalseWakeUpType() {
        return mFalseWakeUpType;
    }

    public boolean getUses3PWakewordEngine() {
        return mUses3PWakewordEngine;
    }

    void setFalseWakeUpType(final FalseWakeUpType falseWakeUpType) {
        mFalseWakeUpType = falseWakeUpType;
    }

    void setUses3PWakewordEngine(final boolean uses3PWakewordEngine) {
        mUses3PWakewordEngine = uses3PWakewordEngine;
    }
}
