package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A {@link Tag} is a node carrying a metadata value, optionally in "key:value" form.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "type",
    "value",
    "confidence"
    })
public class Tag implements Node {
    // Prefixes are matched against the text before the first ":", with spaces trimmed.
    public static final String INTENT_NAME_PREFIX = "_intent";
    public static final String SLOT_NAME_PREFIX = "_slotname";
    public static final String TAG_SEPARATOR = ":";

    @JsonProperty("value")
    private String mValue;
    @JsonProperty("confidence")
    private int mConfidence;

    // The default constructor is exposed only to satisfy JSON codecs.
    Tag() {
    }

    /**
     * Creates a {@link Tag} with confidence zero.
     * @param aValue Metadata described by this tag.
     */
    public Tag(final String aValue) {
        // A tag built without a confidence gets zero, the lowest allowed value.
        this(aValue, 0);
    }

    /**
     * Creates a {@link Tag} with a particular confidence level.
     * @param aValue Metadata described by this tag.
     * @param confidence Confidence level in the metadata
     */
    public Tag(final String aValue, final int confidence) {
        Preconditions.checkNotNull(aValue, "Value cannot be null");
        SIRF.validateConfidence(confidence);
        this.mValue = aValue;
        this.mConfidence = confidence;
    }

    /**
     * is intent tag or is slot name tag
     */
    private boolean hasPrefix(final String prefix) {
        // A match needs exactly two parts. "_intent:Play" matches, while "_intent:a:b" splits into
        // three parts and does not.
        String[] tokens = this.getValue().split(TAG_SEPARATOR);
        return tokens.length == 2 && tokens[0].trim().equals(prefix);
    }

    /**@{inheritDoc} */
    @Override
    public final boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Tag))
            return false;
        return!( !Objects.equal(this.getConfidence(), ((Tag) o).getConfidence()) ||
                 !Objects.equal(this.getValue(), ((Tag) o).getValue()) );
    }

    @JsonIgnore
    public final int getConfidence() {
        return mConfidence;
    }

    // for tag "key:value" will return "key".
    // if the value is not in "key:value" format, will return the tag value as is.
    @JsonIgnore
    public final String getRepresentedKey() {
        // For "_slotname : City" this returns "_slotname". String.split drops trailing empty
        // parts, so "key:" has one part and is returned whole as "key:".
        String[] tokens = getValue().split(TAG_SEPARATOR);
        return (tokens.length == 2) ? tokens[0].trim() : getValue();
    }

    // for tag "key:value" will return "value".
    // if the value is not in "key:value" format, will return null.
    @JsonIgnore
    public final String getRepresentedValue() {
        String[] tokens = getValue().split(TAG_SEPARATOR);
        // For "key:value" this returns "value". For "key:" or a value with no separator, it
        // returns null.
        return (tokens.length == 2) ? tokens[1].trim() : null;
    }

    /**
     * @return the value
     */
    @JsonIgnore
    public final String getValue() {
        return mValue;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(
            this.getConfidence(),
            this.getValue()
            );
    }

    /**
     * Returns whether this tag looks like it represents an intent name
     * @return true if this tag looks like it represents an intent name
     */
    public final boolean representsIntentName() {
        return hasPrefix(INTENT_NAME_PREFIX);
    }

    /**
     * Returns whether this tag represents a slot name
     * @return true if this tag represents a slot name
     */
    public final boolean representsSlotName() {
        return hasPrefix(SLOT_NAME_PREFIX);
    }

    /**
     * @{inheritDoc}
     * Doesn't print tag values.
     */
    @Override
    public final String toTokenString() {
        // Tags add nothing to token strings; Rule.toTokenString skips the empty result, so no
        // extra spaces appear.
        return "";
    }
}
