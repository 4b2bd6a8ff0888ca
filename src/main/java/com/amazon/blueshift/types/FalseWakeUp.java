package com.amazon.blueshift.types;

import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * represents the False Wake Up Event corresponding to the false_wake_up object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FalseWakeUp {

    private static final String FALSE_WAKE_UP_TYPE_KEY = "false_wake_up_type";
    private static final String USES_3P_WAKEWORD_ENGINE_KEY = "uses_3p_wakeword_engine";
    @JsonProperty(FALSE_WAKE_UP_TYPE_KEY)
    private final FalseWakeUpType mFalseWakeUpType;
    @JsonProperty(USES_3P_WAKEWORD_ENGINE_KEY)
    private final boolean mUses3PWakewordEngine;

    public FalseWakeUp(final FalseWakeUpType falseWakeUpType) {
        // This defaults to not using a 3P wakeword engine.
        this(falseWakeUpType, false);
    }

    /**
     * @param type  Represents different type of False Wake Up Events. Populated in the false_wake_up_type field of the
     *              false_wake_up object
     * @param uses3PWakewordEngine represents if 3P Wakeword engine is used or not.
     */
    @JsonCreator
    public FalseWakeUp(@JsonProperty(FALSE_WAKE_UP_TYPE_KEY) final FalseWakeUpType type,
                       @JsonProperty(USES_3P_WAKEWORD_ENGINE_KEY) boolean uses3PWakewordEngine) {
        // Unknown JSON keys are ignored by the class annotation. A missing uses_3p_wakeword_engine
        // key leaves the primitive flag false.
        Preconditions.checkNotNull(type,
                "falseWakeUpType cannot be null");

        Preconditions.checkNotNull(Boolean.valueOf(uses3PWakewordEngine),
                "uses3PWakewordEngine cannot be null");

        mFalseWakeUpType = type;
        mUses3PWakewordEngine = uses3PWakewordEngine;
    }

    /**
     * Getters are hidden from Jackson, so only the annotated fields are written, under their
     * snake_case keys.
     */
    @JsonIgnore
    public FalseWakeUpType getType() {
        return mFalseWakeUpType;
    }

    @JsonIgnore
    public boolean isUsing3PWakewordEngine() {
        return mUses3PWakewordEngine;
    }
}
