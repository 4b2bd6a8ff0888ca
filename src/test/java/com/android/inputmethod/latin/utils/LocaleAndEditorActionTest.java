/*
 * Checks that locale strings with an underscore or hyphen, in any case, turn into Locales, that
 * empty or malformed strings give null, and how the enter key's action id is taken from an
 * EditorInfo's options, flags and action label.
 */
package com.android.inputmethod.latin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleAndEditorActionTest {
    @Test
    public void localeStringsBecomeLocales() {
        assertEquals(Locale.US, LocaleUtils.toLocale("en_US"));
        assertEquals(Locale.US, LocaleUtils.toLocale("en-US"));
        assertEquals(new Locale("de"), LocaleUtils.toLocale("de"));
        // An empty string gives null instead of a root locale.
        assertNull(LocaleUtils.toLocale(""));
        // Normalising ignores case, so "EN_us" still comes out as Locale.US.
        assertEquals(Locale.US, LocaleUtils.normalizeLocale("EN_us"));
        assertNull(LocaleUtils.parseLocale("not a locale"));
        assertEquals(Locale.CANADA_FRENCH, LocaleUtils.parseLocale("fr_CA"));
    }

    @Test
    public void theEnterKeyActionComesFromTheEditor() {
        final EditorInfo ei = new EditorInfo();
        ei.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        assertEquals(EditorInfo.IME_ACTION_SEARCH, EditorActionFinder.findEditorAction(ei));
        ei.imeOptions = EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        // The no-enter-action flag overrides the GO action, so the id is NONE.
        assertEquals(EditorInfo.IME_ACTION_NONE, InputTypeUtils.getImeOptionsActionId(ei));
        ei.imeOptions = EditorInfo.IME_ACTION_GO;
        ei.actionLabel = "Post";
        // With an action label set, the id reported is 256 instead of GO.
        assertEquals(256, InputTypeUtils.getImeOptionsActionId(ei));
        // A null EditorInfo gives NONE.
        assertEquals(EditorInfo.IME_ACTION_NONE, InputTypeUtils.getImeOptionsActionId((EditorInfo) null));
    }
}
