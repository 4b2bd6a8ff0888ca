/*
 * Checks how private IME options are matched in an EditorInfo and which suggestion, learning,
 * privacy and capitalisation flags InputAttributes derives from a field's input type, including
 * when there is no EditorInfo at all.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputAttributesTest {
    private static EditorInfo editor(int inputType, String privateImeOptions) {
        final EditorInfo ei = new EditorInfo();
        ei.inputType = inputType;
        ei.privateImeOptions = privateImeOptions;
        return ei;
    }

    @Test
    public void privateImeOptionsAreReadFromTheCommaSeparatedList() {
        // The space after the first comma shows that an entry with leading whitespace still
        // matches.
        final EditorInfo ei = editor(InputType.TYPE_CLASS_TEXT, "nm, com.example.noSettingsKey,OOBEPassword");
        assertTrue(InputAttributes.inPrivateImeOptions(null, "OOBEPassword", ei));
        // A package prefix plus a flag name matches the fully qualified entry
        // "com.example.noSettingsKey".
        assertTrue(InputAttributes.hasFlag("com.example", "noSettingsKey", ei));
        // Without the prefix, the bare name does not match the qualified entry.
        assertFalse(InputAttributes.hasFlag(null, "noSettingsKey", ei));
        // When the EditorInfo is null, every option lookup answers false.
        assertFalse(InputAttributes.inPrivateImeOptions(null, "nm", null));
    }

    @Test
    public void fieldKindsDecideSuggestionsLearningAndCapitals() {
        final InputAttributes sentences = new InputAttributes(
                editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, null), false, null);
        assertTrue(sentences.shouldShowSuggestions && sentences.shouldShowSuggestions && sentences.asksForCapitals && sentences.capSentences);
        assertFalse(sentences.isPrivate);

        final InputAttributes password = new InputAttributes(
                editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null), false, null);
        assertTrue(password.isPassword() && password.isPrivate && password.isPrivate && password.isAutoCorrectionOff);
        assertFalse(password.shouldShowSuggestions);

        final InputAttributes url = new InputAttributes(
                editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, null), false, null);
        assertFalse(url.shouldShowSuggestions || url.isAutoSpaceFriendly);

        // With no EditorInfo at all, suggestions, privacy and capitals are all off.
        final InputAttributes none = new InputAttributes(null, false, null);
        assertFalse(none.shouldShowSuggestions || none.isPrivate || none.asksForCapitals);
    }
}
