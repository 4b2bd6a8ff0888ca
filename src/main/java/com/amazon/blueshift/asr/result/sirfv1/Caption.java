/*
 * Immutable pair of a CaptionType and a confidence string, mapped to the JSON keys caption and
 * confidence, with unknown keys ignored. The two-argument constructor resolves the caption text
 * through CaptionType.fromString and rejects text that matches no type. Both constructors
 * therefore leave a non-null type and confidence, and equals, hashCode and toString all build on
 * these two fields.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Caption {
    @JsonProperty("caption")
    private final CaptionType mCaption;

    @JsonProperty("confidence")
    private final String mConfidence;

    public Caption() {
        // Defaults to the UNKNOWN type with a confidence of "0".
        this("unknown", "0");
    }

    public Caption(final String caption, final String confidence) {
        // fromString returns null for text outside the CaptionType strings, such as "Happy" or
        // null, and checkNotNull then throws NullPointerException with this message.
        mCaption = Preconditions.checkNotNull(CaptionType.fromString(caption), "Caption string cannot be null");
        mConfidence = Preconditions.checkNotNull(confidence, "Confidence score cannot be null");
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Caption)) {
            return false;
        }

        // Compare caption and confidence.
        final Caption captionComparedTo = (Caption) other;
        // Both constructors guarantee non-null fields, so equals is called on them directly
        // without null guards.
        if (!mCaption.equals(captionComparedTo.mCaption)) {
            return false;
        }
        if (!mConfidence.equals(captionComparedTo.mConfidence)) {
            return false;
        }
        // If we are here, all fields match - so return true.
        return true;
    }

    @JsonIgnore
    public final CaptionType getCaption() {
        return mCaption;
    }

    @JsonIgnore
    public final String getConfidence() {
        return mConfidence;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mCaption, mConfidence);
    }

    @Override
    public String toString() {
        // Builds JSON-like text by string concatenation; the type prints through
        // CaptionType.toString, giving for example {"caption":"happy","confidence":"0.9"}.
        return "{\"caption\":\"" + mCaption + "\",\"confidence\":\"" + mConfidence + "\"}";
    }
}
