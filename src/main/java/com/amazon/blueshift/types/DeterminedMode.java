/*
 * Holds a non-empty list of utterance time windows and rejects the list at construction if any two
 * windows overlap. Each UtteranceBoundary checks its own limits when built: start at least 0, end
 * at least 10, and end at least 10 past start. DeterminedMode then compares every pair of
 * boundaries using half-open overlap logic.
 */
package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Mode subclass for DETERMINED. Contains utterance boundaries requested by the caller
 *
 */
public class DeterminedMode {

    private final List<UtteranceBoundary> mBoundaryList;

    public DeterminedMode(final List<UtteranceBoundary> boundaryList) {
        Preconditions.checkNotNull(boundaryList,
                "Utterances boundaries must be provided.");

        Preconditions.checkArgument(boundaryList.size() > 0,
                "Utterance boundaries can not be empty");

        // Checks every pair across the whole list, so the cost grows with the square of the number
        // of boundaries, and the order of the list does not matter.
        if (!noOverlap(boundaryList)) {
            throw new IllegalArgumentException("Overlap in utterance boundaries detected");
        }
        mBoundaryList = boundaryList;
    }

    private boolean noOverlap(final List<UtteranceBoundary> boundaryList) {

       // Visits each pair once: i runs from the last index down to 1 and j covers every index
       // below i, so a single-element list returns true without any comparison.
       for(int i = boundaryList.size() - 1; i > 0; i--) {
           for(int j = i-1; j >=0; j--) {
               if(overlap(boundaryList.get(i), boundaryList.get(j))) {
                   return false;
               }
           }
       }
       return true;
    }

    private boolean overlap(UtteranceBoundary first, UtteranceBoundary second) {
        // Treats windows as half-open: [0,10] and [10,20] do not overlap because 10 < 10 is false,
        // while [0,15] and [10,20] do overlap.
        return first.getStart() < second.getEnd() && second.getStart() < first.getEnd();
    }

    public final List<UtteranceBoundary> getBoundaryList() {
        return mBoundaryList;
    }

    public static class UtteranceBoundary {
        // Minimum length of utterance window in milliseconds.
        private static final long UTTERANCE_WINDOW_MILLIS = 10;
        private static final long START_BOUNDARY_LOWER_LIMIT = 0;
        private static final long END_BOUNDARY_LOWER_LIMIT = 10;

        private long mStart;
        private long mEnd;

        public UtteranceBoundary() {}

        public UtteranceBoundary(final long start, final long end) {
            Preconditions.checkArgument(start >= START_BOUNDARY_LOWER_LIMIT,
                    "Start must be >= " + START_BOUNDARY_LOWER_LIMIT);
            Preconditions.checkArgument(end >= END_BOUNDARY_LOWER_LIMIT,
                    "End must be greater than " + END_BOUNDARY_LOWER_LIMIT + ".");
            // Enforces the minimum window: start 5 with end 15 passes, but end 14 fails because 5
            // + 10 > 14.
            Preconditions.checkArgument( (start + UTTERANCE_WINDOW_MILLIS) <= end,
                    "End must be greater than start for an Utterance.");
            mStart = start;
            mEnd = end;
        }

        /**
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object o) {
            return EqualsBuilder.reflectionEquals(this, o, false);
        }

        public long getEnd() {
            return mEnd;
        }

        void setEnd(final long end) {
            Preconditions.checkArgument(end >= END_BOUNDARY_LOWER_LIMIT,
                    "End must be greater than " + END_BOUNDARY_LOWER_LIMIT + ".");
            // Validates against the current mStart, so when both ends move, setting the start
            // first makes this check use the new start.
            Preconditions.checkArgument( (mStart + UTTERANCE_WINDOW_MILLIS) <= end,
                    "End must be greater than start for an Utterance.");
            mEnd = end;
        }

        public long getStart() {
            return mStart;
        }

        void setStart(final long start) {
            Preconditions.checkArgument(start >= START_BOUNDARY_LOWER_LIMIT,
                    "Start must be >= " + START_BOUNDARY_LOWER_LIMIT);
            mStart = start;
        }

        /**
         * @see Object#hashCode()
         */
        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this, false);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("start", mStart)
                    .add("end", mEnd)
                    .toString();
        }
    }
}
