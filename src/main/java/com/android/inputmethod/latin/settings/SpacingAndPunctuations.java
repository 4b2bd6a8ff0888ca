package com.android.inputmethod.latin.settings;

import android.content.res.Resources;

import com.amazon.textinput.R;

/**
 * How the current language spaces words and punctuation, read from its resources.
 */
public final class SpacingAndPunctuations {
    private final int[] mWordSeparators;
    private final int[] mPrecededBySpace;
    private final int[] mFollowedBySpace;
    private final int[] mClustering;
    /** The language puts spaces between words. */
    public final boolean d;
    /** What a double space types: the sentence separator and a space. */
    public final String c_3;

    public SpacingAndPunctuations(Resources res) {
        mWordSeparators = codePoints(res.getString(R.string.symbols_word_separators));
        mPrecededBySpace = codePoints(res.getString(R.string.symbols_preceded_by_space));
        mFollowedBySpace = codePoints(res.getString(R.string.symbols_followed_by_space));
        mClustering = codePoints(res.getString(R.string.symbols_clustering_together));
        d = res.getBoolean(R.bool.current_language_has_spaces);
        c_3 = res.getString(R.string.symbols_sentence_separator) + " ";
    }

    private static int[] codePoints(String s) {
        return s.codePoints().sorted().toArray();
    }

    private static boolean contains(int[] sorted, int codePoint) {
        return java.util.Arrays.binarySearch(sorted, codePoint) >= 0;
    }

    /** A word separator. */
    public boolean a(int codePoint) {
        return contains(mWordSeparators, codePoint);
    }

    /** Usually has a space before it. */
    public boolean c(int codePoint) {
        return contains(mPrecededBySpace, codePoint);
    }

    /** Usually has a space after it. */
    public boolean d(int codePoint) {
        return contains(mFollowedBySpace, codePoint);
    }

    /** Two of these in a row take no space between them. */
    public boolean e(int codePoint) {
        return contains(mClustering, codePoint);
    }
}
