/*
 * Holds an utterance's start and end byte offsets, read from and written to JSON under the two key
 * constants. The constructor rejects negative offsets and an end before the start.
 */
package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UtteranceByteOffsets {
    public static final String UTTERANCE_START_OFFSET = "UtteranceStartByteOffset";
    public static final String UTTERANCE_END_OFFSET   = "UtteranceEndByteOffset";

    @JsonProperty(UTTERANCE_START_OFFSET)
    private final long mUtteranceStartByteOffset;
    @JsonProperty(UTTERANCE_END_OFFSET)
    private final long mUtteranceEndByteOffset;

    /**
     * The annotated parameters let Jackson build instances through this constructor, so JSON input
     * passes the same checks. Equal offsets such as 100 and 100 are accepted, while start 200 with
     * end 100 fails.
     */
    public UtteranceByteOffsets(
            @JsonProperty(UTTERANCE_START_OFFSET) final long utteranceStartByteOffset,
            @JsonProperty(UTTERANCE_END_OFFSET) final long utteranceEndByteOffset) {
        Preconditions.checkArgument(utteranceStartByteOffset >= 0, "utteranceStartByteOffset cannot be negative.");
        Preconditions.checkArgument(utteranceEndByteOffset >= 0, "utteranceEndByteOffset cannot be negative");
        Preconditions.checkArgument(utteranceEndByteOffset >= utteranceStartByteOffset,
                "utteranceEndByteOffset cannot be less than utteranceStartByteOffset");

        mUtteranceStartByteOffset = utteranceStartByteOffset;
        mUtteranceEndByteOffset = utteranceEndByteOffset;
    }

    /**
     * Ignored so only the field keys, not getter names, appear in JSON.
     */
    @JsonIgnore
    public long getUtteranceEndOffset() {
        return mUtteranceEndByteOffset;
    }

    @JsonIgnore
    public long getUtteranceStartOffset() {
        return mUtteranceStartByteOffset;
    }

    @Override
    public String toString() {
        final ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add(UTTERANCE_START_OFFSET, mUtteranceStartByteOffset);
        helper.add(UTTERANCE_END_OFFSET, mUtteranceEndByteOffset);

        return helper.toString();
    }
}
