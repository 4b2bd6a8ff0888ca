/*
 * Splits text into word tokens and counts them, and finds grapheme-like character boundaries for
 * emoji sequences. splitWords cuts at regex word boundaries, trims, drops blank pieces, and breaks
 * any piece containing a \p{So} symbol into single characters by walking backward with
 * getPreviousCharacterStart. That method is a state machine that steps back over CR LF, keycap,
 * modifier, joiner and regional indicator sequences as one unit. exceedsWordLimit applies the same
 * tokenising without the symbol split, and isBlank tests for null, empty or all-whitespace text.
 */
package com.amazon.inputmethod.text;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSplitter {

    private static final Pattern  WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final Pattern  WORD_BOUNDARY_PATTERN = Pattern.compile("\\b");
    private static final Pattern  EMOJI_PATTERN = Pattern.compile("\\p{So}");
    /**
     * Returned for null or empty input instead of building a new list.
     */
    private static final ArrayList<String> EMPTY_LIST = new ArrayList<String>();

    public static ArrayList<String> splitWords(String pString) {
        if (TextUtils.isEmpty(pString)) {
            return EMPTY_LIST;
        }

        // Splitting at \b keeps the separators as pieces: "hi, there" gives "hi", ", " and
        // "there", and ", " trims to "," and is kept as a word.
        String[] split = WORD_BOUNDARY_PATTERN.split(pString);
        ArrayList<String> words = new ArrayList<String>(split.length);
        for ( String s : split) {

            s = s.trim();
            if (TextUtils.isEmpty(s) || WHITESPACE_PATTERN.matcher(s).matches()) {
                continue;
            }

            //Split emoji string into lower level pieces and add them.
            Matcher matcher = EMOJI_PATTERN.matcher(s);
            if ( matcher.find() ) {
                StringBuilder sb = new StringBuilder(s);
                // Pieces are cut from the end but each is inserted at the same index i, so they
                // end in reading order. For two emoji X and Y, Y is inserted first and X then goes
                // in front of it.
                int i = words.size();
                while( sb.length() > 0 ) {
                    int end = sb.length();
                    int start = getPreviousCharacterStart(sb, end);
                    words.add(i, sb.substring(start, end));
                    sb.setLength(start);
                }
            } else {
                words.add(s);
            }
        }
        return words;
    }

    /**
     * Returns the offset where the character ending at {@code i} starts. CR LF pairs,
     * variation selectors, keycap and emoji modifier sequences, zero width joiner sequences
     * and regional indicator pairs are stepped over as a whole.
     */
    public static int getPreviousCharacterStart(CharSequence str, int i) {
        // With one char or none before i, the start is 0; a lone low surrogate at index 0
        // therefore also gives 0.
        if (i <= 1) return 0;
        int currentState = 0;
        int count = 0; // number of chars to step back from i
        int variationSelectorCount = 0; // chars of a variation selector, counted only once its sequence completes
        int index = i;
        int codePoint;
        // Code points are read backward from i. count holds how many chars belong to the unit
        // found so far, and the loop stops at state 12 or at the start of the text.
        do {
            codePoint = Character.codePointBefore(str, index);
            index -= Character.charCount(codePoint);
            switch (currentState) {
                case 0: // nothing read yet
                    // The unit always includes at least the last code point, so the result is
                    // below i whenever i is 2 or more.
                    count = Character.charCount(codePoint);
                    if (codePoint == '\n') {
                        currentState = 1;
                    } else if (isVariationSelector(codePoint)) {
                        currentState = 6;
                    } else if (EmojiCodePoints.isRegionalIndicatorSymbol(codePoint)) {
                        currentState = 10;
                    } else if (EmojiCodePoints.isEmojiModifier(codePoint)) {
                        currentState = 4;
                    } else if (codePoint == EmojiCodePoints.COMBINING_ENCLOSING_KEYCAP) {
                        currentState = 2;
                    } else if (EmojiCodePoints.isEmoji(codePoint)) {
                        currentState = 7;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 1: // after a line feed
                    // A CR before the LF is added, so CR LF counts as one unit of two chars.
                    if (codePoint == '\r') ++count;
                    currentState = 12;
                    break;
                case 2: // after a combining enclosing keycap
                    if (isVariationSelector(codePoint)) {
                        variationSelectorCount = Character.charCount(codePoint);
                        currentState = 3;
                    } else if (EmojiCodePoints.isKeycapBase(codePoint)) {
                        count += Character.charCount(codePoint);
                        currentState = 12;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 3: // after a variation selector and a combining enclosing keycap
                    if (EmojiCodePoints.isKeycapBase(codePoint)) {
                        // Keycap example: digit, variation selector, combining enclosing keycap.
                        // State 2 holds the variation selector's 1 char aside, then the digit adds
                        // 1 + 1, giving count 3 and a start of i - 3.
                        count += Character.charCount(codePoint) + variationSelectorCount;
                    }
                    currentState = 12;
                    break;
                case 4: // after an emoji modifier
                    if (isVariationSelector(codePoint)) {
                        variationSelectorCount = Character.charCount(codePoint);
                        currentState = 5;
                    } else if (EmojiCodePoints.isEmojiModifierBase(codePoint)) {
                        count += Character.charCount(codePoint);
                        currentState = 12;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 5: // after a variation selector and an emoji modifier
                    if (EmojiCodePoints.isEmojiModifierBase(codePoint)) {
                        count += Character.charCount(codePoint) + variationSelectorCount;
                    }
                    currentState = 12;
                    break;
                case 6: // after a variation selector
                    if (EmojiCodePoints.isEmoji(codePoint)) {
                        count += Character.charCount(codePoint);
                        currentState = 7;
                    } else if (!isVariationSelector(codePoint) && UCharacter.getCombiningClass(codePoint) == 0) {
                        count += Character.charCount(codePoint);
                        currentState = 12;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 7: // after an emoji
                    if (codePoint == EmojiCodePoints.ZERO_WIDTH_JOINER) {
                        currentState = 8;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 8: // after a zero width joiner
                    if (EmojiCodePoints.isEmoji(codePoint)) {
                        // Example: emoji A, joiner, emoji B, each emoji two chars. B gives count 2
                        // and state 7; the joiner gives state 8; A adds 2 + 1 for count 5, and the
                        // next non-joiner ends the loop, so the start is i - 5.
                        count += Character.charCount(codePoint) + 1; // 1 for the joiner
                        // An emoji modifier reached across a joiner moves to state 4 so its
                        // modifier base can join the unit too.
                        currentState = EmojiCodePoints.isEmojiModifier(codePoint) ? 4 : 7;
                    } else if (isVariationSelector(codePoint)) {
                        variationSelectorCount = Character.charCount(codePoint);
                        currentState = 9;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 9: // after a variation selector and a zero width joiner
                    if (EmojiCodePoints.isEmoji(codePoint)) {
                        count += variationSelectorCount + 1 + Character.charCount(codePoint); // 1 for the joiner
                        variationSelectorCount = 0;
                        currentState = 7;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 10: // after an odd number of regional indicators
                    if (EmojiCodePoints.isRegionalIndicatorSymbol(codePoint)) {
                        // Regional indicators are supplementary code points, two chars each. For a
                        // run of four, count goes 2, 4, 2, 4, so only the last pair is taken; for
                        // a run of three it ends at 2, leaving the last indicator alone.
                        count += 2;
                        currentState = 11;
                    } else {
                        currentState = 12;
                    }
                    break;
                case 11: // after an even number of regional indicators
                    if (EmojiCodePoints.isRegionalIndicatorSymbol(codePoint)) {
                        count -= 2;
                        currentState = 10;
                    } else {
                        currentState = 12;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("state " + currentState + " is unknown");
            }
        } while (currentState != 12 && index > 0);

        // count is the size of the unit in chars, so this is the unit's start offset.
        return i - count;
    }

    private static boolean isVariationSelector(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.VARIATION_SELECTOR);
    }

    /**
     * Tokenises as splitWords does, but a piece containing symbols counts once here instead of
     * once per character. With max 2, "a b c" yields a, b and c, and 3 > 2 returns true.
     */
    public static boolean exceedsWordLimit(String pString, int max) {
        if ( TextUtils.isEmpty(pString) ) {
            return false;
        }

        String[] split = WORD_BOUNDARY_PATTERN.split(pString);
        ArrayList<String> words = new ArrayList<String>(split.length);
        for ( String s : split) {
            // Checked before each new piece, so the loop stops as soon as the count passes max,
            // without scanning the rest.
            if (words.size() > max) {
                return true;
            }

            s = s.trim();
            if (TextUtils.isEmpty(s) || WHITESPACE_PATTERN.matcher(s).matches()) {
                continue;
            }
            words.add(s);
        }
        return words.size() > max;
    }

    public static boolean isBlank(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // Anything left must consist only of whitespace for the whole string to match.
        return str.matches("\\s*");
    }

}
