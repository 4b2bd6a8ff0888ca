/*
 * Builds SettingsValues from the app's default preferences and resources and checks which new
 * EditorInfos require the settings to be read again or count as an input restart, how private
 * fields and the current configuration are recognised, and how the split-keyboard preference set
 * is toggled for the landscape orientation.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.InputAttributes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsValuesTest {
    private static EditorInfo field(int inputType, int fieldId) {
        final EditorInfo ei = new EditorInfo();
        ei.inputType = inputType;
        ei.fieldId = fieldId;
        // The package name is the same for every field, so only the input type and field id differ
        // between the editors compared.
        ei.packageName = "com.example";
        return ei;
    }

    @Test
    public void settingsTellWhetherAnEditorNeedsThemReadAgain() {
        final Context context = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final EditorInfo text = field(InputType.TYPE_CLASS_TEXT, 1);
        final SettingsValues settings = new SettingsValues(context, prefs, context.getResources(),
                new InputAttributes(text, false, null));

        // Another field of the same input type does not need a reload, but a change of input class
        // does.
        assertFalse(settings.requiresReload(field(InputType.TYPE_CLASS_TEXT, 2)));
        assertTrue(settings.requiresReload(field(InputType.TYPE_CLASS_NUMBER, 1)));
        // The same field id with the same type counts as a restart; a different id does not.
        assertTrue(settings.isInputRestart(field(InputType.TYPE_CLASS_TEXT, 1)));
        assertFalse(settings.isInputRestart(field(InputType.TYPE_CLASS_TEXT, 2)));
        assertTrue(settings.isPrivateField(field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 1)));
        assertTrue(settings.matchesConfiguration(context.getResources().getConfiguration()));
    }

    @Test
    @Config(qualifiers = "land")
    public void splitKeyboardTogglesForTheCurrentOrientationOnly() {
        final Context context = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a set of strings; here it starts as {"1"}.
        prefs.edit().putStringSet("pref_split_keyboard", new HashSet<>(Collections.singleton("1"))).commit();
        final SettingsValues settings = new SettingsValues(context, prefs, context.getResources(),
                new InputAttributes(null, false, null));
        // The "land" qualifier makes the current orientation landscape.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, settings.mDisplayOrientation);
        assertTrue(settings.mSplitInPortrait);
        // Split is stored for portrait only, so in landscape it is not wanted.
        assertFalse(settings.isSplitKeyboardWanted());

        d.toggleSplitKeyboard(prefs, settings);
        final Set<String> split = prefs.getStringSet("pref_split_keyboard", null);
        // The toggle rewrites the stored set from {"1"} to {"1", "2"}.
        assertEquals(new HashSet<>(java.util.Arrays.asList("1", "2")), split);
        // A fresh SettingsValues is built to read the changed set, and now it wants split in
        // landscape.
        assertTrue(new SettingsValues(context, prefs, context.getResources(), new InputAttributes(null, false, null)).isSplitKeyboardWanted());
    }
}
