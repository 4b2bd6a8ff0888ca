/*
 * Checks the keyboard's behaviour outside plain typing, such as language changes, dictionaries,
 * suggestion filtering, editor actions, broadcasts, metrics logs, setup state, theming and
 * hardware keyboards. setUp starts a fresh service through ImeHost with a Typist on it, and
 * tearDown stops it. Tests that need a service created under other conditions stop the host and
 * start a new one, reassigning host, and typist where they type, so that tearDown stops the
 * latest. Each restart ends with a started host, so tearDown always has a running service to stop.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.HandlerThread;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.redstone.magicwrite.ChangeToneHelper;
import com.amazon.textinput.R;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.LanguageEngineManagerTest;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.KeyboardTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard's everyday jobs beyond typing, with the service driven as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest {
    /**
     * Replaced by tests that restart the service; tearDown stops whichever host is current.
     */
    private ImeHost host;
    private Typist typist;

    @Before
    public void setUp() {
        host = ImeHost.start();
        typist = new Typist(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theEngineFollowsTheSubtypeTheSystemChangesTo() {
        // "nicht" can only appear among the suggestions if the engine has loaded German after the
        // subtype change.
        typist.switchSubtype("de_DE");
        typist.type("ni");
        assertTrue(typist.suggestions().contains("nicht"));
    }

    @Test
    public void theLanguageKeySwitchesToTheNextLanguage() {
        typist.enableLanguageSwitching("en_US", "de_DE");
        assertEquals("English", spaceLabel());
        // Key names in braces are pressed as keys rather than typed as text; {language} moves from
        // the first enabled language to the second.
        typist.type("{language}");
        assertEquals(Locale.GERMANY, LatinEngineBootstrap.getInstance().getCurrentLocale());
        assertEquals("Deutsch", spaceLabel());
        typist.type("ni");
        assertTrue(typist.suggestions().contains("nicht"));
    }

    @Test
    public void aNewServiceImportsTheUserDictionaryAsTheFormerOneDid() {
        // The first service must be stopped before the provider and the second service exist,
        // because a service closes its importer when it goes.
        host.stop(); // the former service closes its importer
        // The text is set before the provider is registered, so the provider's single row holds
        // that word when the new service imports.
        LanguageEngineManagerTest.OneRowProvider.sText = "zorbly";
        Robolectric.setupContentProvider(LanguageEngineManagerTest.OneRowProvider.class, UserDictionary.AUTHORITY);
        host = ImeHost.start();
        typist = new Typist(host);
        final UserDictionaryManager importer = ReflectionHelpers.getField(host.ime, "mUserDictManager");
        // The importer works on its own thread; idling that thread's looper finishes the import
        // before typing starts.
        shadowOf(ReflectionHelpers.<HandlerThread>getField(importer, "mThread").getLooper()).idle();
        typist.type("zorb");
        assertTrue(typist.suggestions().contains("zorbly"));
    }

    /** The language the space bar names. */
    private String spaceLabel() {
        // spaceLabel is a private static method, so it is called by reflection with the current
        // Keyboard as its only argument.
        return ReflectionHelpers.callStaticMethod(KeyboardView.class, "spaceLabel",
                ReflectionHelpers.ClassParameter.from(Keyboard.class, typist.keyboard()));
    }

    @Test
    public void anUnknownWordIsAddedFromTheHintAndALongPressedSuggestionRemoved() {
        // The trailing space commits the unknown word, after which the first suggestion is the
        // hint offering to add it.
        typist.type("zorbly ");
        assertTrue(typist.suggestions().get(0).startsWith("hint: "));
        // Clicking the hint message adds the committed word, so typing its prefix afterwards
        // suggests it.
        typist.candidateBar().findViewById(R.id.hint_message_text_view).performClick();
        typist.type("zorb");
        assertTrue(typist.suggestions().contains("zorbly"));

        typist.longPressCandidate("zorbly");
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal the dialog asked for runs on the main looper, so it must finish before
        // typing checks the suggestions.
        Typist.idle();
        // Deleting the last "b" and typing it again brings back "zorb", so suggestions are worked
        // out afresh after the removal.
        typist.type("{delete}b");
        assertFalse(typist.suggestions().contains("zorbly"));
    }

    @Test
    public void aProfaneWordIsNotSuggested() {
        // Both words are added straight through the engine and share the typed prefix, so only the
        // profanity filter can make them differ in the suggestions.
        final ILanguageEngine engine = ReflectionHelpers.getField(host.ime, "mEngine");
        engine.onCommand(ILanguageEngine.Command.ADD_WORD, "fuchsia");
        engine.onCommand(ILanguageEngine.Command.ADD_WORD, "fucking");
        typist.type("you fuc");
        assertTrue(typist.suggestions().contains("fuchsia"));
        assertFalse(typist.suggestions().contains("fucking"));
    }

    @Test
    public void completionsAreCandidatesAndEnterPerformsTheEditorAction() {
        final List<Integer> actions = new ArrayList<>();
        // The listener records each action id, and because add returns true the action counts as
        // handled.
        host.editor.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        // The field is restarted with the auto-complete flag and the search action, so the enter
        // key has an editor action to perform.
        typist.startField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                EditorInfo.IME_ACTION_SEARCH);
        // The completions are handed to the service as an app would hand them over; they must then
        // appear among the candidates.
        host.ime.onDisplayCompletions(new CompletionInfo[] {new CompletionInfo(1, 0, "apple pie")});
        assertTrue(typist.suggestions().contains("apple pie"));
        typist.type("{enter}");
        // Exactly one search action is expected, so enter must neither insert a newline nor fire
        // the action twice.
        assertEquals("[" + EditorInfo.IME_ACTION_SEARCH + "]", actions.toString());
    }

    @Test
    public void shownAndHiddenAreBroadcastAndMetricsReachTheStandIn() {
        // Typing and picking a suggestion produce the key-press and selection metrics, hiding the
        // window produces the hidden broadcast, and the subtype change produces the language
        // switch metric.
        typist.type("hel");
        typist.pick("hello");
        host.ime.onWindowHidden();
        typist.switchSubtype("en_GB");
        Typist.idle();
        // Idling for a second lets delayed work run, including metrics posted after a delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        final List<String> actions = new ArrayList<>();
        // getBroadcastIntents holds every broadcast the application sent during the test, in
        // order.
        for (Intent intent : shadowOf(host.ime.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("com.amazon.inputmethod.action.WINDOW_SHOWN"));
        assertTrue(actions.contains("com.amazon.inputmethod.action.WINDOW_HIDDEN"));
        final StringBuilder metrics = new StringBuilder();
        // Metrics are written to the log under this tag, so each expected metric name is looked
        // for in its messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetricsStandIn")) {
            metrics.append(item.msg).append('\n');
        }
        for (String metric : new String[] {"keyboardStart", "candidateSelections", "totalKeypressTimes",
                "languageSwitched"}) {
            assertTrue(metric, metrics.indexOf(metric) >= 0);
        }
    }

    @Test
    public void duringSetUpInsetsPassThroughAndOnceItCompletesTheDictionaryIsAskedFor() {
        // The decor view belongs to the soft-input window; while setup is not complete it carries
        // an insets listener.
        final View decor = host.ime.getWindow().getWindow().getDecorView();
        assertNotNull(insetsListener(decor));
        // A change notice without the setting written to 1 must not count as setup complete, so no
        // OOBE message may be logged.
        host.ime.getContentResolver().notifyChange(Settings.Secure.getUriFor("user_setup_complete"), null);
        assertTrue(ShadowLog.getLogsForTag("BaseKeyboardService").stream().noneMatch(l -> l.msg.startsWith("OOBE")));

        Settings.Secure.putInt(host.ime.getContentResolver(), "user_setup_complete", 1);
        // After the setting becomes 1 the same notice must log an OOBE message, which is when the
        // dictionary is asked for.
        host.ime.getContentResolver().notifyChange(Settings.Secure.getUriFor("user_setup_complete"), null);
        assertTrue(ShadowLog.getLogsForTag("BaseKeyboardService").stream().anyMatch(l -> l.msg.startsWith("OOBE")));
        typist.startField(InputType.TYPE_CLASS_TEXT, 0);
        // Once a new field starts after setup completes, the insets listener is gone.
        assertNull(insetsListener(decor));
    }

    private static Object insetsListener(View view) {
        // The listener sits in the view's private listener-info holder, so both fields are read by
        // reflection; a view with no such listener gives null.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnApplyWindowInsetsListener");
    }

    @Test
    public void theThemeFollowsNightMode() {
        // "+night" adds night mode to the current qualifiers, and the theme is read only after a
        // new field starts under them.
        RuntimeEnvironment.setQualifiers("+night");
        typist.startField(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(4, KeyboardTheme.getKeyboardTheme(PreferenceManager.getDefaultSharedPreferences(host.ime)).themeId);
        RuntimeEnvironment.setQualifiers("+notnight");
        typist.startField(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(3, KeyboardTheme.getKeyboardTheme(PreferenceManager.getDefaultSharedPreferences(host.ime)).themeId);
    }

    @Test
    public void aHardwareKeyboardHidesTheKeyboardUnlessTheSettingAsks() {
        // a service created while a hardware keyboard is attached: input starts with no input view made, and the
        // service goes without one
        host.stop();
        // The helper is a singleton that outlives the service, so its undo toast is cleared as a
        // new process would start without one.
        ReflectionHelpers.setField(ChangeToneHelper.getInstance(), "mUndoToast", null); // as in a new process
        // This qualifier makes the configuration report an attached QWERTY hardware keyboard for
        // the services that follow.
        RuntimeEnvironment.setQualifiers("+keysexposed-qwerty");
        host = ImeHost.start();
        assertFalse(host.ime.onEvaluateInputViewShown());
        // The qualifier stays in force, so the next service also starts with a hardware keyboard
        // attached.
        host.stop();
        host = ImeHost.start();
        Settings.Secure.putInt(host.ime.getContentResolver(), "show_ime_with_hard_keyboard", 1);
        // The service notices the setting only through the change notice, and idling lets it react
        // before the check.
        host.ime.getContentResolver().notifyChange(Settings.Secure.getUriFor("show_ime_with_hard_keyboard"), null);
        Typist.idle();
        assertTrue(host.ime.onEvaluateInputViewShown());
    }
}
