/*
 * Drives a started keyboard host and the settings activity under Robolectric to check that the
 * keyboard opens its settings and follows changes made there. Each test starts its own host
 * through start(), which records it so stopKeyboard can stop it afterwards. Settings are changed
 * by tapping preferences on the fragment the activity shows, and nextField then restarts input so
 * the keyboard reads them. type feeds characters straight to the engine, and settle lets the
 * engine's thread and the main thread catch up after each one.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.redstone.settings.SettingsActivity;
import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.LangPackageContract;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.xt9.LdbManager;
import com.amazon.redstone.settings.SettingsFragment;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.RichInputMethodManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Settings from the keyboard's side: its settings key, and what a change in settings does to it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {
    /**
     * The Robolectric application, used for the package manager, system services and the check on
     * started activities.
     */
    private Application mApp;
    /**
     * Null until a test calls start(); stopKeyboard only stops a host when one was set.
     */
    private ImeHost mHost;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the static singleton so this test's RichInputMethodManager is built against the
        // InputMethodManager shadow set up below, not one cached from an earlier test in the same
        // process.
        ReflectionHelpers.setStaticField(RichInputMethodManager.class, "sInstance", null);
        // Built from the first service that answers the input-method intent; get(0) throws if the
        // manifest declares none.
        final InputMethodInfo imi = new InputMethodInfo(mApp, mApp.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0));
        final InputMethodManager imm = mApp.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(imi));
        shadowOf(imm).setCurrentInputMethodSubtype(imi.getSubtypeAt(1)); // en_GB on the xt9 engine
    }

    @After
    public void stopKeyboard() {
        // A test that fails before calling start() leaves no host to stop.
        if (mHost != null) {
            mHost.stop();
        }
    }

    private ImeHost start() {
        // Recorded so the @After method can stop it even when the test fails.
        mHost = ImeHost.start();
        return mHost;
    }

    private SettingsFragment openSettings() {
        // setup() runs create, start and resume, so the fragment is attached to R.id.frame by the
        // time it is looked up; the cast fails if another fragment sits there.
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.frame);
    }

    private static void tap(SettingsFragment fragment, Preference pref) {
        // Calls the preference's performClick(PreferenceScreen) reflectively, so a checkbox
        // toggles and its change listener runs as for a user's tap.
        ReflectionHelpers.callInstanceMethod(pref, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, fragment.getPreferenceScreen()));
    }

    /** The user moves to another field: the keyboard starts input there. */
    private static void nextField(ImeHost host) {
        // Emptied first, so the next type() returns only the newly typed text.
        host.editor.setText("");
        final EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills the fresh EditorInfo, and startInput restarts input on the
        // field; the tests rely on this restart for a settings change to reach the keyboard.
        host.inputMethod.startInput(host.editor.onCreateInputConnection(info), info);
        ImeHost.idle();
    }

    /**
     * Keys the keyboard's engine gets one after another, as the keyboard hands them on; the
     * engine's thread and the delayed candidate updates run between them.
     */
    private static String type(ImeHost host, String text) {
        // Reads the service's private engine, so characters reach it without passing through the
        // key views.
        final ILanguageEngine engine = ReflectionHelpers.getField(host.ime, "mEngine");
        for (char c : text.toCharArray()) {
            engine.onCodeInput(c, -1, -1, false);
            // Settles after every character, so the work one key causes finishes before the next
            // key arrives.
            settle();
        }
        return host.editor.getText().toString();
    }

    /** The engine's thread and the main thread run what they have, delayed work included. */
    private static void settle() {
        // Three rounds, because work run on one thread can post more to the other; for example, a
        // post from the main thread to the engine's thread in round one runs in round two. Each
        // round advances the main clock by 50 ms, so posts delayed by up to that also run.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theSettingsKeyOpensTheSettings() {
        final ImeHost host = start();
        // The code goes straight to the service's onCodeInput, with no touch involved.
        host.ime.onCodeInput(-6, -1, -1, false);
        final Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from the service's context, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void autoCorrectionOffInSettingsStopsAutocorrect() throws Exception {
        final ImeHost host = start();
        // Baseline: with the default settings, the engine corrects "teh" when the space comes.
        assertEquals("the ", type(host, "teh "));

        final SettingsFragment settings = openSettings();
        final CheckBoxPreference autoCorrection = (CheckBoxPreference) settings.findPreference("auto_correction");
        tap(settings, autoCorrection);
        assertFalse(autoCorrection.isChecked());
        // Moves the clock a minute ahead, so a delayed report of the change gets posted and
        // logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetricsStandIn")) {
            // ORs the results over all log items, so any one line carrying both the setting's name
            // and a zero count is enough.
            reported |= item.msg.contains("SettingsType=auto_correction") && item.msg.contains("Count=0.0");
        }
        assertTrue("the change is reported", reported);
        // Restarts input so the keyboard reads the unchecked setting; the same keys then stay
        // uncorrected.
        nextField(host);
        assertEquals("teh ", type(host, "teh "));
    }

    @Test
    public void gestureSplitAndVibrationFollowTheSettings() {
        final ImeHost host = start();
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
        // Baseline before any setting changes: gesture input is on.
        assertTrue(switcher.getKeyboardSwitcher2().isGestureInputEnabled());
        assertFalse(switcher.getKeyboard().layoutInfo.o);

        final SettingsFragment settings = openSettings();
        // Each tap toggles one checkbox from its current value; here gesture input goes off.
        tap(settings, settings.findPreference("gesture_input"));
        ((MultiSelectListPreference) settings.findPreference("pref_split_keyboard"))
                .setValues(Collections.singleton("1")); // split in portrait, as its dialog stores it
        // The vibrate and sound checkboxes are turned on; the asserts at the end read them back
        // from SettingsManager.
        tap(settings, settings.findPreference("vibrate_on"));
        tap(settings, settings.findPreference("sound_on"));
        // One input restart applies all four changes at once.
        nextField(host);

        assertFalse(switcher.getKeyboardSwitcher2().isGestureInputEnabled());
        assertTrue(switcher.getKeyboard().layoutInfo.o);
        // The halves are drawn apart (g at the left one's edge, h at the right one's), and a tap on h types it.
        final Typist typist = new Typist(host);
        final Key g = typist.letter('g');
        // The gap between g's right edge and h's left edge must exceed a tenth of the keyboard's
        // width; for a width of 1000 px, it must be more than 100 px.
        assertTrue(typist.letter('h').getX() - g.getX() - g.getWidth() > switcher.getKeyboard().width / 10);
        typist.type("h");
        assertEquals("h", typist.text());
        // The feedback the keyboard gives on each key press (FeedbackManager reads these).
        assertTrue(SettingsManager.getInstance().getCurrentSettings().vibrateOn);
        assertTrue(SettingsManager.getInstance().getCurrentSettings().soundOn);
    }

    /**
     * Counts log lines that exactly match the en_GB reload message; tests compare the count before
     * and after an event, so older lines don't matter.
     */
    private static int localeReloads() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.equals("set keyboard input language/locale: en_GB") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anInstalledDictionaryIsLoadedAndARemovedOneDropped() throws Exception {
        final ImeHost host = start();
        ILangPackage british = null;
        // Keeps the last package whose languages include en-GB; the test needs one, since british
        // is dereferenced below.
        for (ILangPackage pkg : LangPackageManagerProvider.getPackageManager(mApp).getPackages(null)) {
            british = pkg.getLanguages(null).contains("en-GB") ? pkg : british;
        }
        // Before the download, the en_GB database comes from the app's assets.
        assertTrue(LdbManager.locate(mApp, "en_GB").isFromAssets());
        // The baseline against which each install or removal must add exactly one reload.
        final int reloads = localeReloads();

        british.requestDownload(false);
        settle(); // the download finishes, LSSEventReceiver installs it, the keyboard hears of it
        assertEquals(LangPackageContract.PackageStatus.INSTALLED, british.getStatus());
        // One install causes exactly one reload of the locale.
        assertEquals(reloads + 1, localeReloads());
        assertFalse(LdbManager.locate(mApp, "en_GB").isFromAssets());
        // After the reload, typing goes through the downloaded database, which keeps the British
        // spelling and still corrects "teh".
        assertEquals("colour the ", type(host, "colour teh ")); // the British pack

        // Removing the pack causes a second reload and a fallback to the database in the assets.
        british.remove();
        settle();
        assertEquals(reloads + 2, localeReloads());
        assertTrue(LdbManager.locate(mApp, "en_GB").isFromAssets());
    }
}
