/*
 * Stores immutable min, max, mean and standard deviation floats, serialized in alphabetical order
 * under the JSON names Min, Max, Mean and StdDev. Every property is always written and unknown
 * input properties are ignored. Equality and hashing use all four values.
 */
package com.amazon.sentiment.metrics;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder(alphabetic=true)
public class ValueStatistics {

    @JsonProperty("Min")
    private final float min;

    @JsonProperty("Max")
    private final float max;

    @JsonProperty("Mean")
    private final float mean;

    @JsonProperty("StdDev")
    private final float stdDev;

    public ValueStatistics() {
        // All-zero statistics, which EmotionProfile uses when no pitch or intensity statistics are
        // supplied.
        this(0f, 0f, 0f, 0f);
    }

    public ValueStatistics(final float min,
            final float max,
            final float mean,
            final float stdDev){
        // No relation among the values is enforced, so min may exceed max and stdDev may be
        // negative.
        this.min = min;
        this.max = max;
        this.mean = mean;
        this.stdDev = stdDev;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValueStatistics)) {
            return false;
        }
        ValueStatistics other = (ValueStatistics) o;

        // Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, in step with the boxed
        // Float hashes in hashCode.
        return Float.compare(min, other.getMin()) == 0 &&
               Float.compare(max, other.getMax()) == 0 &&
               Float.compare(mean, other.getMean()) == 0 &&
               Float.compare(stdDev, other.getStdDev()) == 0;
    }

    @JsonIgnore
    public float getMax() {
        return max;
    }

    @JsonIgnore
    public float getMean() {
        return mean;
    }

    @JsonIgnore
    public float getMin() {
        return min;
    }

    @JsonIgnore
    public float getStdDev() {
        return stdDev;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(min, max, mean, stdDev);
    }

    @Override
    public String toString() {
        // The labels used here (Minimum, Maximum, StandardDeviation) are longer than the JSON
        // names, so this text is not the serialized form.
        return MoreObjects.toStringHelper(this)
                          .add("Minimum",min)
                          .add("Maximum",max)
                          .add("Mean",mean)
                          .add("StandardDeviation", stdDev)
                          .toString();
    }

}
