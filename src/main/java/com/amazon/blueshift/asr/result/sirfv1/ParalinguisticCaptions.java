/*
 * Wraps a list of Caption entries under the JSON key contents. Equality ignores order: two
 * instances match when their lists have the same size and reduce to the same set of captions.
 * hashCode hashes that same set, so equal instances hash alike, and toString joins each caption's
 * text inside a contents array.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParalinguisticCaptions {
    @JsonProperty("contents")
    private final List<Caption> mContents;

    public ParalinguisticCaptions() {
        this(new ArrayList<>());
    }

    public ParalinguisticCaptions(final List<Caption> caption) {
        mContents = Preconditions.checkNotNull(caption, "List of captions cannot be null");
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParalinguisticCaptions)) {
            return false;
        }

        final ParalinguisticCaptions paralinguisticCaptionsComparedTo = (ParalinguisticCaptions) other;
        final List<Caption> bufferContentsComparedTo = paralinguisticCaptionsComparedTo.mContents;

        // Sizes must match first; after that only distinct members count, so [a, a, b] and [a, b,
        // b] compare equal because both reduce to {a, b}.
        if (mContents.size() != bufferContentsComparedTo.size()) {
            return false;
        }

        final Set<Caption> mContentsSet = new HashSet<Caption>(mContents);
        final Set<Caption> contentsComparedToSet = new HashSet<Caption>(bufferContentsComparedTo);
        if (!mContentsSet.equals(contentsComparedToSet)) {
            return false;
        }

        // If we are here, all fields match - so return true.
        return true;
    }

    @JsonIgnore
    public List<Caption> getContents() {
        return mContents;
    }

    @Override
    public final int hashCode() {
        // Hashes the set rather than the list, so reordered lists, which equals accepts, produce
        // the same hash.
        return Objects.hashCode(new HashSet<Caption>(mContents));
    }

    @Override
    public String toString() {
        // Two captions give
        // {"contents":[{"caption":"happy","confidence":"0.8"},{"caption":"neutral","confidence":"0.2"}]},
        // and an empty list gives {"contents":[]}.
        return "{\"contents\":["
                + mContents.stream().map(Object::toString).collect(Collectors.joining(","))
                + "]}";
    }
}
