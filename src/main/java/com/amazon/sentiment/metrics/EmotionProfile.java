/*
 * Holds three float scores (valence, activation and satisfaction), a ConfidenceScore for each,
 * ValueStatistics for pitch and intensity, and a model version string, all fixed at construction.
 * The fields carry the JSON names while the getters are marked @JsonIgnore. Every property is
 * written even when null, in alphabetical order, and unknown input properties are ignored. The
 * shorter constructors chain into the nine-argument one and fill pitch and intensity with all-zero
 * statistics. equals compares the floats with Float.compare and the objects with null-tolerant
 * equals, which keeps it in step with the boxed values that hashCode hashes.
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
public class EmotionProfile {

	@JsonProperty("Valence")
	private final float valence;

	@JsonProperty("Activation")
    private final float activation;

	@JsonProperty("Satisfaction")
    private final float satisfaction;
    
    @JsonProperty("ValenceConfidence")
    private final ConfidenceScore valenceConfidence;
    
    @JsonProperty("ActivationConfidence")
    private final ConfidenceScore activationConfidence;
    
    @JsonProperty("SatisfactionConfidence")
    private final ConfidenceScore satisfactionConfidence;
    
    @JsonProperty("Pitch")
    private final ValueStatistics pitch;
    
    @JsonProperty("Intensity")
    private final ValueStatistics intensity;
    
    @JsonProperty("ModelVersion")
    private final String modelVersion;
    
    public EmotionProfile() {
        // Seven arguments select the constructor that adds zeroed pitch and intensity statistics.
        // The three confidences stay null and the model version is "1.0".
        this(0f, 0f, 0f, null, null, null, "1.0");
    }
    
    public EmotionProfile(float valence,
            float activation,
            float satisfaction,
            final ConfidenceScore valenceConfidence,
            final ConfidenceScore activationConfidence,
            final ConfidenceScore satisfactionConfidence,
            final ValueStatistics pitch,
            final ValueStatistics intensity,
            final String modelVersion){
        // No argument is checked: nulls and any float values, including NaN, are stored as given.
        this.valence = valence;
        this.activation = activation;
        this.satisfaction = satisfaction;
        this.valenceConfidence = valenceConfidence;
        this.activationConfidence = activationConfidence;
        this.satisfactionConfidence = satisfactionConfidence;
        this.pitch = pitch;
        this.intensity = intensity;
        this.modelVersion = modelVersion;
    }
    
    public EmotionProfile(float valence,
            float activation,
            float satisfaction,
            final ConfidenceScore valenceConfidence,
            final ConfidenceScore activationConfidence,
            final ConfidenceScore satisfactionConfidence,
            final String modelVersion){
        // Each call creates two separate ValueStatistics instances, with all four values set to 0,
        // for pitch and intensity.
        this(valence, activation, satisfaction, valenceConfidence, activationConfidence, satisfactionConfidence, new ValueStatistics(), new ValueStatistics(),
                modelVersion);
    }

    @JsonIgnore
    public ValueStatistics getPitch() {
        // Returns the stored instance itself, and because ValueStatistics has only final fields,
        // sharing it cannot change this profile.
        return pitch;
    }

    @JsonIgnore
    public ValueStatistics getIntensity() {
        return intensity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmotionProfile)) {
            return false;
        }

        EmotionProfile other = (EmotionProfile) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, unlike ==, which
        // keeps equals consistent with the Float hashes used in hashCode. Each object term below
        // is true when both sides are null or the left side's equals accepts the right.
        return Float.compare(valence, other.valence) == 0 &&
               Float.compare(activation, other.activation) == 0 &&
               Float.compare(satisfaction, other.satisfaction) == 0 &&
               !(valenceConfidence == null ? other.valenceConfidence != null : !valenceConfidence.equals(other.valenceConfidence)) &&
               !(activationConfidence == null ? other.activationConfidence != null : !activationConfidence.equals(other.activationConfidence)) &&
               !(satisfactionConfidence == null ? other.satisfactionConfidence != null : !satisfactionConfidence.equals(other.satisfactionConfidence)) &&
               !(pitch == null ? other.getPitch() != null : !pitch.equals(other.pitch)) &&
               !(intensity == null ? other.getIntensity() != null : !intensity.equals(other.intensity)) &&
               !(modelVersion == null ? other.modelVersion != null : !modelVersion.equals(other.modelVersion));
    }

    @JsonIgnore
    public float getActivation() {
        return activation;
    }

    @JsonIgnore
    public float getSatisfaction() {
        return satisfaction;
    }

    @JsonIgnore
    public float getValence() {
        return valence;
    }

    @Override
    public int hashCode() {
        // Guava boxes the three floats and hashes all nine fields in order, covering every field
        // that equals compares.
        return Objects.hashCode(valence, activation, satisfaction, valenceConfidence, activationConfidence, satisfactionConfidence, pitch, intensity,
                modelVersion);
    }


    @Override
    public String toString() {
        // Prints the eight measurement fields under their JSON names, without the model version.
        return MoreObjects.toStringHelper(this)
                          .add("Valence",valence)
                          .add("Activation",activation)
                          .add("Satisfaction",satisfaction)
                          .add("ValenceConfidence", valenceConfidence)
                          .add("ActivationConfidence", activationConfidence)
                          .add("SatisfactionConfidence", satisfactionConfidence)
                          .add("Pitch", pitch)
                          .add("Intensity", intensity)
                          .toString();
    }

}
