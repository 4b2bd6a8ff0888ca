package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

/**
 * WrittenForm is an optional block which appears when Tablet has identified digits or symbols in an
 * utterance. The "text" field is present for all cases when there is a written form, while the
 * "contents" is only present if the sentence had a prosody mark attached to an intent. The
 * "contents" field is a list of "Tokens", containing a "value" field and a "confidence" field. The
 * value is a substring of the "text" field. The confidence field is a value between 0 and 1000 and
 * represents the confidence Tablet had that the identified text is what was heard.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrittenForm {

    @JsonProperty("text")
    private String mText;

    @JsonProperty("contents")
    private List<WrittenFormToken> mContents;

    /**
     * Leaves the text and the contents null until they are filled in.
     */
    WrittenForm() {
    }

    /**
     * Creates a WrittenForm with the given written form text.
     *
     * @param text
     *         The WrittenForm text
     */
    public WrittenForm(String text) {
        // A fresh LinkedList, so addToken can append to it.
        this(text, new LinkedList<WrittenFormToken>());
    }

    /**
     * Creates a WrittenForm with the given written form text and contents (written form tokens) of
     * the written form text.
     *
     * @param text
     *         The WrittenForm text
     * @param  contents
     *         The written form tokens associated with the text
     */
    public WrittenForm(String text, List<WrittenFormToken> contents) {
        // Text and contents must both be non-null. The list is stored as given, not copied, so the
        // caller's later changes show up here.
        mText = Preconditions.checkNotNull(text, "The written form text cannot be null");
        mContents = Preconditions.checkNotNull(contents, "WrittenForm contents cannot be null");
    }

    /**
     * Helper method for adding a token to the WrittenForm's content list.
     *
     * @param writtenFormToken
     *         The token to add to the WrittenForm.
     */
    public final void addToken(WrittenFormToken writtenFormToken) {
        // The token is appended as given. There is no null check and no check that its value is a
        // substring of the text.
        mContents.add(writtenFormToken);
    }

    /**
     * Compares this WrittenForm object with the provided instance using the concept of value
     * equality, rather than reference equality. Two WrittenForm are considered to be equal if the
     * value of each field in one is equal to the corresponding value in the other.
     *
     * @param obj
     *         The second WrittenForm to compare to
     *
     * @return true when all of the individual fields in this WrittenForm and the provided WrittenForm
     * are considered equal. Otherwise return false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof WrittenForm)) {
            return false;
        }

        WrittenForm other = (WrittenForm) obj;

        return ((Objects.equal(mText, other.getText()))
            && (Objects.equal(mContents, other.getContents())));
    }

    /**
     * The written form tokens associated with the WrittenForm text. Only present when a prosody
     * mark is attached to an intent.
     *
     * @return The written form tokens associated with the WrittenForm text.
     */
    @JsonIgnore public final List<WrittenFormToken> getContents() {
        return mContents;
    }

    /**
     * The text of the written form.
     *
     * @return The text of the written form.
     */
    @JsonIgnore public final String getText() {
        return mText;
    }

    @Override
    public final int hashCode() {
        // The hash uses the mutable contents list. Calling addToken after storing this WrittenForm
        // in a hash-based collection changes its hash code.
        return Objects.hashCode(mText, mContents);
    }
}
