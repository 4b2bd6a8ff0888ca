package com.amazon.blueshift.asr.result.sirfv1;

/**
 * The purpose of UtteranceTypeTag is to interpret those result's speech recognition results so that
 * uninteresting results can be filtered out and thus provide a more natural user experience as it
 * relates to offline speech recognition.
 */
public enum UtteranceTypeTag {

    /**
     * The result contains only wake word tokens, and they contain only one value, "<wake_word>".
     * Examples
     * <p>
     * Result: "alexa" or "computer"
     * <p>
     * Utterance: [{"value": "<wake_word>"}]
     */
    WAKE_WORD_ONLY("wake_word_only"),

    /**
     * The result contains only wake word tokens and they contain at least one empty string or any
     * non-empty string that is not "<wake_word>". Examples
     * <p>
     * Result: "alexa alexa" or "alexa computer"
     * <p>
     * Utterance: [{"value": ""}, {"value": "<wake_word>"}]
     * <p>
     * Utterance: [{"value": "alexa"}, {"value": "computer"}]
     */
    WAKE_WORD_ONLY_TEXT("wake_word_only_text"),

    /**
     * The result begins with a wake word token, but contains text after the wake word tokens.
     * <p>
     * Examples
     * <p>
     * Result: "alexa turn on the lights" or "computer turn on the lights"
     * <p>
     * Utterance: [{"value": "<wake_word>"}, {"value": "turn"}, ...]
     */
    BEGINS_WITH_WAKE_WORD("begins_with_wake_word"),

    /**
     * The result does not contain any tokens.
     */
    EMPTY_RESULT("empty_result");

    /**
     * This is the lower-case string form used in results. It differs from name(), so parsing must
     * match this string and not the enum constant's name.
     */
    private final String mUtteranceTypeTag;

    UtteranceTypeTag(String utteranceTypeTag) {
        mUtteranceTypeTag = utteranceTypeTag;
    }

    /**
     * Returns the UtteranceTypeTag enum that corresponds to the string passed in or null if the
     * value is not recognized.
     *
     * @param value
     *         The string represention of the tag.
     * @return The matching UtteranceTypeTag enum or null if one could not be found.
     */
    public static UtteranceTypeTag fromString(String value) {
        // Matching is exact and case-sensitive. Null or any unmatched string returns null instead
        // of throwing, so callers must handle null.
        if (WAKE_WORD_ONLY.toString().equals(value)) {
            return WAKE_WORD_ONLY;
        } else if (WAKE_WORD_ONLY_TEXT.toString().equals(value)) {
            return WAKE_WORD_ONLY_TEXT;
        } else if (BEGINS_WITH_WAKE_WORD.toString().equals(value)) {
            return BEGINS_WITH_WAKE_WORD;
        } else if (EMPTY_RESULT.toString().equals(value)) {
            return EMPTY_RESULT;
        }
        return null;
    }

    @Override
    public String toString(){
        // fromString compares against this value, so changing it changes parsing as well.
        return mUtteranceTypeTag;
    }
}
