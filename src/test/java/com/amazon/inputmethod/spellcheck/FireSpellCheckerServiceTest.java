/*
 * Binds the spell checker through its binder interface as the system's text-services manager
 * would, after clearing the keyboard's settings, the RichInputMethodManager singleton and any
 * language engine so the service meets a process where the keyboard never ran. One input method is
 * installed with its second subtype made current, a session is opened for en_GB, and stub
 * callbacks capture both the session and each batch of sentence results. The test then checks that
 * a misspelled word yields one suggestion span with its offset, length and cookie, and that a
 * correct sentence adds nothing. It also checks that a misspelled sentence adds nothing once the
 * spell_checking preference is off.
 */
package com.amazon.inputmethod.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.internal.textservice.ISpellCheckerService;
import com.android.internal.textservice.ISpellCheckerServiceCallback;
import com.android.internal.textservice.ISpellCheckerSession;
import com.android.internal.textservice.ISpellCheckerSessionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Another app's spell-checking session, bound as the text-services manager binds it. */
@RunWith(RobolectricTestRunner.class)
public class FireSpellCheckerServiceTest {

    @Test
    public void suggestsForMisspelledWordsOnlyEvenBeforeTheKeyboardRan() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // A process where the keyboard never ran: no settings loaded, no subtype switcher yet.
        ReflectionHelpers.setField(SettingsManager.getInstance(), "settings", null);
        // Nulling the static instance makes the service find no subtype switcher, as in a fresh
        // process.
        ReflectionHelpers.setStaticField(RichInputMethodManager.class, "sInstance", null);
        final LanguageEngineManager engines = LanguageEngineManager.getInstance();
        // The engine is reset only when an earlier test in the same process left one behind.
        if (ReflectionHelpers.getField(engines, "mEngine") != null) {
            engines.resetEnginesForInput();
        }
        // get(0) requires the manifest to declare at least one service for the input-method
        // action, or it throws IndexOutOfBoundsException.
        final InputMethodInfo imi = new InputMethodInfo(context, context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0));
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(imi));
        // Index 1 depends on the subtype order in that service's metadata.
        shadowOf(imm).setCurrentInputMethodSubtype(imi.getSubtypeAt(1)); // en_GB, an xt9 locale

        final FireSpellCheckerService service = Robolectric.buildService(FireSpellCheckerService.class).create().get();
        // For a binder living in the same process, asInterface returns the local stub, so every
        // call below runs synchronously on this thread.
        final ISpellCheckerService binder = ISpellCheckerService.Stub.asInterface(
                service.onBind(new Intent("android.service.textservice.SpellCheckerService")));
        final List<SentenceSuggestionsInfo> results = new ArrayList<>();
        // A one-element array lets the anonymous callback hand the session out, since it can only
        // capture effectively final locals.
        final ISpellCheckerSession[] session = new ISpellCheckerSession[1];
        // Session creation must finish before this call returns: session[0] is used right after,
        // and a later callback would leave it null.
        binder.getISpellCheckerSession("en_GB", new ISpellCheckerSessionListener.Stub() {
            @Override
            public void onGetSuggestions(SuggestionsInfo[] infos) {
            }

            @Override
            public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] infos) {
                results.addAll(Arrays.asList(infos));
            }
        }, new Bundle(), 0, new ISpellCheckerServiceCallback.Stub() {
            @Override
            public void onSessionCreated(ISpellCheckerSession created) {
                session[0] = created;
            }
        });
        // Opening the session has to load the settings that were nulled above.
        assertNotNull(SettingsManager.getInstance().getCurrentSettings());

        session[0].onGetSentenceSuggestionsMultiple(new TextInfo[] {new TextInfo("I wnat to go home", 7, 1)}, 5);
        assertEquals(1, results.size());
        final SentenceSuggestionsInfo sentence = results.get(0);
        assertEquals(1, sentence.getSuggestionsCount());
        assertEquals(2, sentence.getOffsetAt(0));
        assertEquals(4, sentence.getLengthAt(0));
        final SuggestionsInfo word = sentence.getSuggestionsInfoAt(0);
        // The cookie comes back from the TextInfo, which is how a caller matches results to
        // requests.
        assertEquals(7, word.getCookie());
        final List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < word.getSuggestionsCount(); i++) {
            suggestions.add(word.getSuggestionAt(i));
        }
        // The message lists every suggestion if "want" is missing.
        assertTrue(suggestions.toString(), suggestions.contains("want"));

        results.clear();
        // A new cookie and sequence (8, 2); a correctly spelled sentence must add nothing to the
        // results.
        session[0].onGetSentenceSuggestionsMultiple(new TextInfo[] {new TextInfo("I want to go home", 8, 2)}, 5);
        assertTrue(results.isEmpty());

        // Spell checking turned off in the keyboard's settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("spell_checking", false).commit();
        // commit() writes synchronously, so the service already sees spell checking off here, and
        // the same misspelling adds nothing.
        session[0].onGetSentenceSuggestionsMultiple(new TextInfo[] {new TextInfo("I wnat to go home", 9, 3)}, 5);
        assertTrue(results.isEmpty());
        session[0].onClose();
    }
}
