/*
 * Holds one result's id, status and list of Hypothesis values as a mutable Jackson bean, omitting
 * null fields on output and ignoring unknown input properties. compareTo drives equality: equals
 * returns true exactly when compareTo yields 0, so the ordering below also decides which results
 * count as the same. hashCode sums the three field hashes plus one, using zero for each null
 * field.
 */
package com.amazon.bluefront.api.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NBestResult implements Comparable<NBestResult>{
    /**
     * Hypotheses results.
     */
    private List<Hypothesis> mHypotheses;

    /**
     * Result identifier.
     */
    private String mId;

    /**
     * Orders by id, then status, then hypotheses; null values sort first.
     */
    @Override
    public int compareTo(final NBestResult that) {
        if (that == null) {
            return -1;
        }

        if (that == this) {
            return 0;
        }

        Object thisId = this.getId();
        Object thatId = that.getId();
        // This is a reference check: identical ids, including both null, skip straight to the
        // status comparison. Otherwise a null id sorts before a non-null one.
        if (thisId != thatId) {
            if (thisId == null) {
                return -1;
            }

            if (thatId == null) {
                return 1;
            }

            // String ids are Comparable, so this branch orders them by String.compareTo. A nonzero
            // result ends the comparison, while zero falls through to status.
            if (thisId instanceof Comparable<?>) {
                @SuppressWarnings("unchecked")
                final int comp = ((Comparable<Object>) thisId).compareTo(thatId);
                if (comp != 0) {
                    return comp;
                    }
            } else if (!(thisId.equals(thatId))) {
                // For a non-Comparable id that is unequal, the smaller hash code sorts first, and
                // equal hashes fall through to the next field.
                final int thisHash = thisId.hashCode();
                final int thatHash = thatId.hashCode();
                if (thisHash < thatHash) {
                    return -1;
                }

                if (thisHash > thatHash) {
                    return 1;
                    }
                }
        }

        // Status follows the same rules as id: the same reference skips ahead, null sorts first,
        // then Comparable order or hash order applies.
        Object thisStatus = this.getStatus();
        Object thatStatus = that.getStatus();
        if (thisStatus != thatStatus) {
            if (thisStatus == null) {
                return -1;
            }

            if (thatStatus == null) {
                return 1;
            }

            if (thisStatus instanceof Comparable<?>) {
                @SuppressWarnings("unchecked")
                final int comp = ((Comparable<Object>) thisStatus)
                        .compareTo(thatStatus);
                if (comp != 0) {
                    return comp;
                    }
            } else if (!(thisStatus.equals(thatStatus))) {
                final int thisHash = thisStatus.hashCode();
                final int thatHash = thatStatus.hashCode();
                if (thisHash < thatHash) {
                    return -1;
                }

                if (thisHash > thatHash) {
                    return 1;
                    }
                }
        }

        Object thisHyp = this.getHypotheses();
        Object thatHyp = that.getHypotheses();
        if (thisHyp != thatHyp) {
            if (thisHyp == null) {
                return -1;
            }

            if (thatHyp == null) {
                return 1;
            }

            // Standard List implementations are not Comparable, so hypothesis lists take the else
            // branch. Equal lists fall through to 0, and unequal ones are ordered by their hash
            // codes.
            if (thisHyp instanceof Comparable<?>) {
                @SuppressWarnings("unchecked")
                final int comp = ((Comparable<Object>) thisHyp).compareTo(thatHyp);
                if (comp != 0) {
                    return comp;
                    }
            } else if (!(thisHyp.equals(thatHyp))) {
                final int thisHash = thisHyp.hashCode();
                final int thatHash = thatHyp.hashCode();
                if (thisHash < thatHash) {
                    return -1;
                }

                if (thisHash > thatHash) {
                    return 1;
                    }
                }
        }

        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof NBestResult) {
            // This delegates to compareTo, so equality follows id, status and hypotheses exactly
            // as ordered there. A null argument fails the instanceof test and returns false.
            final int comp = compareTo((NBestResult) o);
            return comp == 0;
        }

        return false;
    }

    public List<Hypothesis> getHypotheses() {
        return mHypotheses;
    }

    public String getId() {
        return mId;
    }

    /**
     * Utterance processing status.
     */
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int hashCode() {
        // Example: id "a" (hash 97) with null status and null hypotheses gives 97 + 1 + 0 + 0 =
        // 98.
        return (getId() == null ? 0 : getId().hashCode())
                + 1
                + (getStatus() == null ? 0 : getStatus().hashCode())
                + (getHypotheses() == null ? 0 : getHypotheses().hashCode());
    }

    public void setHypotheses(final List<Hypothesis> hypotheses) {
        this.mHypotheses = hypotheses;
    }

    public void setId(final String id) {
        this.mId = id;
    }

    public void setStatus(final String status) {
        this.mStatus = status;
    }
}
