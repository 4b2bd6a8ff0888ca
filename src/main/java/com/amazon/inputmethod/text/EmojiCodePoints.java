/*
 * Static tests of code points found in emoji sequences, most of them answered by ICU's binary
 * Unicode properties. Two constants name the enclosing keycap mark and the zero-width joiner. The
 * keycap base test is a plain ASCII range check.
 */
package com.amazon.inputmethod.text;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

/**
 * Unicode properties of code points that make up emoji sequences.
 */
final class EmojiCodePoints {
    static final int COMBINING_ENCLOSING_KEYCAP = 0x20E3;
    static final int ZERO_WIDTH_JOINER = 0x200D;

    private EmojiCodePoints() {
    }

    static boolean isRegionalIndicatorSymbol(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.REGIONAL_INDICATOR);
    }

    static boolean isEmojiModifier(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.EMOJI_MODIFIER);
    }

    static boolean isEmojiModifierBase(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.EMOJI_MODIFIER_BASE);
    }

    static boolean isEmoji(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.EMOJI);
    }

    /** A character a keycap sequence starts with: a digit, '#' or '*'. */
    static boolean isKeycapBase(int codePoint) {
        // Only ASCII characters pass: '5' is a keycap base, while '+' and digits from other
        // scripts are not.
        return (codePoint >= '0' && codePoint <= '9') || codePoint == '#' || codePoint == '*';
    }
}
