package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link Rule} is a node that holds a {@link Value} with child nodes,
 * together with its confidence and its written forms.
 *
 * The written forms are not children of the {@link Rule} -- they are peers.
 *
 * The {@link Rule} confidence is between 0 and 1000 inclusive.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "confidence",
    "confidence_stable",
    "directedness",
    "directedness_stable",
    "value"
    })
public class Rule implements Node {
    // Returned by toWrittenForm for a negative or too-large index, so callers get a string rather
    // than an out-of-range exception.
    private static final String EMPTY_WRITTEN_FORM = "";
    // Not listed in JsonPropertyOrder, like "confidence_v2", so it is written after the listed
    // properties.
    @JsonProperty("written_form")
    private List<WrittenForm> mWrittenForm;
    // Values set by Jackson go through the no-arg constructor and bypass the 0 to 1000 range
    // checks run by the public constructors.
    @JsonProperty("confidence")
    private int mConfidence;
    @JsonProperty("confidence_stable")
    private Integer mConfidenceStable;
    @JsonProperty("confidence_v2")
    private Integer mConfidenceV2;
    @JsonProperty("directedness")
    private Integer mDirectedness;
    @JsonProperty("directedness_stable")
    private Integer mDirectednessStable;
    @JsonProperty("value")
    private Value mValue;

    // Orders by confidence, highest first. Confidences stay within 0 to 1000, so the difference
    // lies between -1000 and 1000 and cannot overflow. For example, 900 against 700 gives 700 -
    // 900 = -200, so the 900 rule sorts first.
    private static final Comparator<Rule> mConfidenceComparator = new Comparator<Rule>() {

        @Override
        public int compare(final Rule o1, final Rule o2) {
            return o2.getConfidence() - o1.getConfidence();
        }
    };

    private static final String SPACE = " ";

    /** Creates a default rule */
    Rule() {
        // Used by Jackson for deserialization.
        mWrittenForm = new ArrayList<>();
    }

    /**
     * @param value of rule
     */
    public Rule(final Value value) {
        // Defaults to SIRF.MAX_CONFIDENCE, which is 1000.
        this(value, SIRF.MAX_CONFIDENCE);
    }

    /**
     * @param value of rule
     * @param confidence of rule
     */
    public Rule(final Value value, final int confidence) {
        this(value, confidence, new ArrayList<WrittenForm>());
    }

    /**
     * @param value of rule
     * @param confidence of rule
     * @param confidenceStable of rule, can be null (optional)
     * @param confidenceV2 of rule
     */
    public Rule(final Value value,
                final int confidence,
                final Integer confidenceStable,
                final Integer confidenceV2) {
        // Starts with no written forms, and directedness and directednessStable are null.
        this(value, confidence, new ArrayList<WrittenForm>(), null, confidenceStable, confidenceV2, null);
    }

    /**
     * Constructs a rule
     * @param value of rule
     * @param confidence of rule
     * @param writtenForm list of WrittenForm to initialize with
     */
    public Rule(final Value value, final int confidence, final List<WrittenForm> writtenForm) {
        this(value, confidence, writtenForm, null);
    }

    /**
     * @param value of rule
     * @param confidence of rule
     * @param writtenForm list of WrittenForm to initialize with
     * @param directedness of rule
     */
    public Rule(final Value value,
                final int confidence,
                final List<WrittenForm> writtenForm,
                final Integer directedness) {
        // Leaves confidenceStable, confidenceV2 and directednessStable null.
        this (value, confidence, writtenForm, directedness, null, null, null);
    }

    /**
     * @param value of rule
     * @param confidence of rule
     * @param writtenForm list of WrittenForm to initialize with
     * @param directedness of rule
     * @param confidenceStable of rule, can be null (optional)
     * @param directednessStable of rule, can be null (optional)
     */
    public Rule(final Value value,
                final int confidence,
                final List<WrittenForm> writtenForm,
                final Integer directedness,
                final Integer confidenceStable,
                final Integer directednessStable) {
        // The full constructor takes confidenceV2 before directednessStable, so null goes in the
        // sixth slot and directednessStable moves to the last.
        this(value, confidence, writtenForm, directedness, confidenceStable, null, directednessStable);
    }

    /**
     * Constructs a rule
     * @param value of rule
     * @param confidence of rule
     * @param writtenForm list of WrittenForm to initialize with
     * @param directedness of rule
     * @param confidenceStable of rule, can be null (optional)
     * @param confidenceV2 of rule
     * @param directednessStable of rule, can be null (optional)
     */
    public Rule(final Value value,
                final int confidence,
                final List<WrittenForm> writtenForm,
                final Integer directedness,
                final Integer confidenceStable,
                final Integer confidenceV2,
                final Integer directednessStable) {
        // All argument checks run before any field is assigned.
        Preconditions.checkNotNull(value, "Value cannot be null");
        SIRF.validateConfidence(confidence);
        SIRF.validateOptionalConfidence(confidenceStable);
        SIRF.validateOptionalConfidence(confidenceV2);
        // Directedness values share the same 0 to 1000 range as confidences.
        SIRF.validateOptionalConfidence(directedness);
        SIRF.validateOptionalConfidence(directednessStable);
        mValue = value;
        mConfidence = confidence;
        mConfidenceStable = confidenceStable;
        mConfidenceV2 = confidenceV2;
        mDirectedness = directedness;
        mDirectednessStable = directednessStable;
        // The list is stored as given, not copied. Later changes made by the caller appear in this
        // rule and affect equals.
        mWrittenForm = writtenForm;
    }

    /**
     * @return The comparator used by this class to sort by confidence, highest first.
     */
    public static final Comparator<Rule> getConfidenceComparator() {
        return mConfidenceComparator;
    }

    /**
     * @param newNode add a new node
     */
    public final void addContent(final Node newNode) {
        Preconditions.checkNotNull(newNode, "Node cannot be null");
        // New nodes go into the Value's contents; the rule keeps no child list of its own.
        mValue.add(newNode);
    }

    /**@{inheritDoc} */
    @Override
    public final boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Rule))
            return false;
        // Compares all seven serialized fields, including the written forms.
        return !(!Objects.equal(mConfidence, ((Rule) o).mConfidence) ||
                !Objects.equal(mConfidenceStable, ((Rule) o).mConfidenceStable) ||
                !Objects.equal(mConfidenceV2, ((Rule) o).mConfidenceV2) ||
                !Objects.equal(mDirectedness, ((Rule)o).mDirectedness) ||
                !Objects.equal(mDirectednessStable, ((Rule) o).mDirectednessStable) ||
                !Objects.equal(mValue, ((Rule) o).mValue) ||
                !Objects.equal(mWrittenForm, ((Rule) o).mWrittenForm));
    }

    /**
     * @return the {@link Rule} confidence, between 0 and 1000
     */
    @JsonIgnore
    public final int getConfidence() {
        return mConfidence;
    }

    @JsonIgnore
    public final Optional<Integer> getConfidenceStable() {
        return Optional.fromNullable(mConfidenceStable);
    }

    @JsonIgnore
    public final Optional<Integer> getConfidenceV2() {
        return Optional.fromNullable(mConfidenceV2);
    }

    @JsonIgnore
    public final Optional<Integer> getDirectedness() {
        return Optional.fromNullable(mDirectedness);
    }

    @JsonIgnore
    public final Optional<Integer> getDirectednessStable() {
        return Optional.fromNullable(mDirectednessStable);
    }

    @JsonIgnore
    public final String getRuleName() {
        return mValue.getRuleName();
    }

    /**
     * @return the root {@link Value} of this {@link Rule}.
     */
    @JsonIgnore
    public final Value getValue() {
        return mValue;
    }

    /**
     * Return the list of WrittenForm paired with this Rule's Value
     * @return list of WrittenForm
     */
    @JsonIgnore
    public final List<WrittenForm> getWrittenForm() {
        return mWrittenForm;
    }

    /**@{@inheritDoc} */
    @Override
    public final int hashCode() {
        // Leaves out the written forms. Rules that are equal still hash alike, because equals
        // compares every field hashed here.
        return Objects.hashCode(mConfidence, mConfidenceStable, mConfidenceV2, mDirectedness, mDirectednessStable, mValue);
    }

    /**
     * @{@inheritDoc}
     *
     * @return Tokens that this rule represents, separated by whitespace.
     */
    @Override
    public final String toTokenString() {
        // Children whose token string is empty, such as tags, are skipped, so no double spaces
        // appear. For example, token "play", a tag and token "music" give "play music".
        StringBuilder sb = new StringBuilder();
        for (Node node : mValue.getContents()) {
            String child = node.toTokenString();
            if (!child.isEmpty()) {
                sb.append(child);
                sb.append(SPACE);
            }
        }
        // Removes the single trailing space left after the last appended child.
        return sb.toString().trim();
    }

    /**
     * @param index written form to fetch
     * @return text of the written form, or an empty string if the index is out of range
     */
    public final String toWrittenForm(final int index) {
        // For a list of two forms, indexes 0 and 1 return text, and -1 or 2 return the empty
        // string.
        return (index < 0 || mWrittenForm.size() <= index) ? EMPTY_WRITTEN_FORM : mWrittenForm.get(index).getText();
    }
}
