/*
 * Opens the keyboard settings activity under Robolectric in three ways: as the system input-method
 * settings would, through the dictionaries entry, and with a direct intent. It checks which
 * preferences appear, what a tap starts, how the theme choice is stored, and how the microphone
 * and contacts permissions steer the voice switch and the contacts observer. setUp resets three
 * singletons, registers one input method with its first subtype current, writes account
 * preferences, grants contacts access and marks device setup done. A test that needs another state
 * changes permissions or preferences before calling open. Both open and tap idle the main looper,
 * so posted work has run before the next assertion.
 */
package com.amazon.redstone.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.amazon.redstone.ContactsManager;
import com.amazon.redstone.R;
import com.amazon.redstone.contentsupport.DictionarySettingsFragment;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.permissions.PermissionsActivity;
import com.android.inputmethod.latin.permissions.PermissionsManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import com.android.inputmethod.keyboard.KeyboardTheme;

/** The settings screen as the system's input-method settings open it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Robolectric's application; permissions, preferences and started intents are read and set
     * through its shadow.
     */
    private Application mApp;
    /**
     * The registered input method; its declared settings-activity class name is what the first
     * test launches.
     */
    private InputMethodInfo mImi;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Process-wide singletons keep the application they were made with.
        ReflectionHelpers.setStaticField(RichInputMethodManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PermissionsManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ContactsManager.class, "sInstance", null);
        // Uses the first input-method service with its metadata, so the subtypes and the settings
        // activity come from the manifest; get(0) throws if there is none.
        mImi = new InputMethodInfo(mApp, mApp.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0));
        final InputMethodManager imm = (InputMethodManager) mApp.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(mImi));
        shadowOf(imm).setCurrentInputMethodSubtype(mImi.getSubtypeAt(0)); // en_US
        // Account details go into a separate preferences file; together with the en_US subtype
        // they decide which screen variant the first test sees.
        mApp.getSharedPreferences("map_stand_in", 0).edit().putString("account", "user")
                .putString("marketplace", "ATVPDKIKX0DER").putString("country", "US").commit();
        // Contacts access is granted by default so that opening the screen needs no permission
        // request; the contacts test denies it first.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Sets the secure setting user_setup_complete to 1, as on a device past first-run setup.
        android.provider.Settings.Secure.putInt(mApp.getContentResolver(), "user_setup_complete", 1);
    }

    /**
     * Creates, starts and resumes the activity with the given intent, then runs the main looper so
     * that fragments and posted work are in place before returning.
     */
    private SettingsActivity open(Intent intent) {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Casts whatever fragment sits in R.id.frame, so it throws ClassCastException when another
     * fragment, such as the dictionaries one, is shown.
     */
    private static SettingsFragment settings(SettingsActivity activity) {
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.frame);
    }

    /** A tap on a row of the screen. */
    static void tap(android.preference.PreferenceFragment fragment, android.preference.Preference pref) {
        // performClick(PreferenceScreen) is hidden on Preference, so it is reached by reflection
        // with the fragment's screen as argument, taking the same path as a real tap; idling
        // afterwards lets any started activity or dialog appear.
        ReflectionHelpers.callInstanceMethod(pref, "performClick", ReflectionHelpers.ClassParameter.from(
                android.preference.PreferenceScreen.class, fragment.getPreferenceScreen()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFromTheInputMethodSettingsWithItsPreferencesAndTheDictionaries() {
        // Launches by the class name the input method declares as its settings activity, as the
        // system settings do.
        final SettingsActivity activity = open(new Intent().setClassName(mApp, mImi.getSettingsActivity()));
        final SettingsFragment fragment = settings(activity);
        // findPreference searches nested groups too, so keys that sit inside a sub-screen, such as
        // c=ch, are found as well.
        for (String key : new String[] {"input_languages", "auto_cap", "auto_correction", "spell_checking",
                "next_word_prediction", "input_word_learning", "custom_input_styles", "fuzzy_pinyin", "c=ch",
                "uan=uang", "gesture_input", "voice_input", "dictionaries", "pref_keyboard_theme",
                "pref_split_keyboard", "vibrate_on", "sound_on"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // The toolbar is the action bar, above the preferences.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("Keyboard settings", activity.getActionBar().getTitle().toString());
        // Signed in in the US on an English (US) keyboard: the screen with writing help.
        assertNotNull(fragment.getPreferenceScreen().findPreference("fuzzy_pinyin_pairs"));
        // The last top-level preference must be the writing-help entry.
        assertEquals("Writing help", fragment.getPreferenceScreen()
                .getPreference(fragment.getPreferenceScreen().getPreferenceCount() - 1).getTitle());

        // The input-languages row hands off to the system's subtype settings; its intent is taken
        // from the application's queue of started activities.
        tap(fragment, fragment.findPreference("input_languages"));
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS,
                shadowOf(mApp).getNextStartedActivity().getAction());
        // The dictionaries row is routed through onPreferenceTreeClick; the intent it starts names
        // the dictionary fragment in EXTRA_SHOW_FRAGMENT.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("dictionaries"));
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionarySettingsFragment.class.getName(),
                next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        // Opening that intent shows the dictionaries fragment in the same activity class, under
        // its own title.
        final SettingsActivity dictionaries = open(next);
        assertTrue(dictionaries.getFragmentManager().findFragmentById(R.id.frame)
                instanceof DictionarySettingsFragment);
        assertEquals("Dictionaries", dictionaries.getTitle().toString());
    }

    @Test
    public void themeChoiceIsStoredForTheKeyboardAndShown() {
        final SettingsFragment fragment = settings(open(new Intent(mApp, SettingsActivity.class)));
        final android.preference.ListPreference theme =
                (android.preference.ListPreference) fragment.findPreference("pref_keyboard_theme");
        assertEquals("Light", theme.getSummary().toString());
        // What picking "Dark" in the list's dialog does.
        assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "4"));
        theme.setValue("4");
        assertEquals("Dark", theme.getSummary().toString());
        // The keyboard reads its theme from the default shared preferences, so the stored "4" must
        // resolve there to THEME_ID_DARK.
        assertEquals(KeyboardTheme.THEME_ID_DARK, KeyboardTheme.getKeyboardTheme(
                PreferenceManager.getDefaultSharedPreferences(mApp)).themeId);
    }

    @Test
    public void voiceInputStaysOnWithTheMicrophonePermissionAndAsksForItWithout() {
        // Granted before the screen opens, so the switch starts enabled and on.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SettingsFragment fragment = settings(open(new Intent(mApp, SettingsActivity.class)));
        SwitchPreference voice = (SwitchPreference) fragment.findPreference("voice_input");
        assertTrue(voice.isEnabled());
        assertTrue(voice.isChecked());
        // Turning it off and tapping toggles it back on; with the permission held, no dialog is
        // shown.
        voice.setChecked(false);
        tap(fragment, voice);
        assertTrue(voice.isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Denied once, and the system would explain why before asking again.
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The flag's key is permission_rationale_ followed by the permission name, stored in the
        // default preferences.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("permission_rationale_" + Manifest.permission.RECORD_AUDIO, true).commit();
        // A new activity is opened so the switch is built with the permission already denied.
        fragment = settings(open(new Intent(mApp, SettingsActivity.class)));
        voice = (SwitchPreference) fragment.findPreference("voice_input");
        assertFalse(voice.isChecked());
        tap(fragment, voice);
        assertFalse(voice.isChecked());
        assertEquals(mApp.getString(R.string.mic_permission_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void asksForTheContactsAndWatchesThemOnceGranted() {
        // With contacts denied, opening the screen starts PermissionsActivity instead of
        // registering an observer.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_CONTACTS);
        open(new Intent(mApp, SettingsActivity.class));
        final Intent request = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        // Building the requested activity makes it issue the system request, whose permissions and
        // request code its shadow keeps.
        final PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        final String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked);
        assertTrue(shadowOf(mApp.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());

        // Granted before the result is delivered, so a permission check afterwards agrees with the
        // result array.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Delivers a grant under the same request code; once the main looper idles, an observer is
        // registered on Contacts.CONTENT_URI.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(mApp.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }
}
