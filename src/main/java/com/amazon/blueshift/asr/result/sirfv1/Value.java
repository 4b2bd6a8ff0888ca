package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * A Value contains a list of child Nodes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "rule_name",
    "contents"
})
public class Value {
    @JsonProperty("contents")
    private List<Node> mContents;
    @JsonProperty("rule_name")
    private String mRuleName;

    // Leaves the contents and the rule name null until they are filled in.
    Value() {
    }

    /**
     * Create an empty Value
     *
     * @param ruleName
     *         The name of the rule used to create this Value. This rule name will be used to identify
     *         and create this Value when encountered within the SIRF.
     */
    public Value(String ruleName) {
        // A fresh ArrayList, so add works on it.
        this(new ArrayList<Node>(), ruleName);
    }

    /**
     * Create a Value using the given list of Nodes
     *
     * @param contents
     *         A list of child nodes for this Value.
     */
    public Value(List<Node> contents) {
        // The rule name stays null.
        this(contents, null);
    }

    /**
     * Create a Value using the given list of Nodes
     *
     * @param contents
     *         A list of child nodes for this Value
     * @param ruleName
     *         The name of the rule used to create this Value. This rule name will be used to identify
     *         and create this Value when encountered within the SIRF.
     */
    public Value(List<Node> contents, String ruleName) {
        // Contents must be non-null. The list is stored as given, not copied, so later changes by
        // the caller show up in this Value. An unmodifiable list makes add throw
        // UnsupportedOperationException.
        Preconditions.checkNotNull(contents, "Contents cannot be null");
        mContents = contents;
        mRuleName = ruleName;
    }

    /**
     * Adds a {@link Node} to the end of this Value's content list.
     *
     * @param node
     *         The Node to add to this Value. Cannot be null.
     */
    public final void add(Node node) {
        // Only nodes added here are checked for null. Elements already in the list passed to the
        // constructor are not checked.
        Preconditions.checkNotNull(node, "Node cannot be null");
        mContents.add(node);
    }

    /**
     * Compares this Value object with the provided instance using the concept of value
     * equality, rather than reference equality. Two Values are considered to be equal if the
     * value of each field in one is equal to the corresponding value in the other.
     *
     * @param obj
     *         The second Value to compare to
     *
     * @return true when all of the individual fields in this Value and the provided Value are
     * considered equal. Otherwise return false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Value)) {
            return false;
        }

        Value other = (Value) obj;

        return ((Objects.equal(mContents, other.getContents()))
            && (Objects.equal(mRuleName, other.getRuleName())));
    }

    /**
     * Returns List of {@link Node}s in this Value.
     *
     * @return a list of {@link Node}s.
     */
    @JsonIgnore public final List<Node> getContents() {
        return mContents;
    }

    /**
     * Returns the rule name associated with this Value.
     *
     * @return the rule name associated with this Value.
     */
    @JsonIgnore public final String getRuleName() {
        return mRuleName;
    }

    /**
     * Returns the hash code value for this Value. Two Values for which the
     * {@link #equals(Object)} method will return true will have the same hash code.
     *
     * @return a hash code value for this Value, as an int.
     */
    @Override
    public final int hashCode() {
        // The hash uses the mutable list and the rule name. A Value changed by add or setRuleName
        // after being put into a hash-based collection may no longer be found there.
        return Objects.hashCode(mContents, mRuleName);
    }

    /**
     * Sets the rule name used to create this Value.
     *
     * @param ruleName
     *         The Rule name of this Value.
     */
    public final void setRuleName(String ruleName) {
        mRuleName = ruleName;
    }
}
