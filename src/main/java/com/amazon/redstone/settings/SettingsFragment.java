/*
 * Builds and maintains the keyboard's main preference screen from one of two XML resources.
 * onCreate initializes the shared settings, screen reader and input method managers, reads the
 * locale list used to choose the XML, loads it and wires change listeners, then asks for the
 * contacts permission. onResume refreshes summaries, enabled states and the split-keyboard
 * selection from the current input subtype and settings snapshot. The voice input switch cannot be
 * turned on while microphone permission is missing and a rationale would be shown; a dialog sends
 * the user to the app's system settings page instead.
 */
package com.amazon.redstone.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.dictation.device.CustomerAttributeUtils;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.inputmethod.settings.SettingsSnapshot;
import com.amazon.inputmethodcommon.InputMethodSettingsFragment;
import com.amazon.redstone.ContactsManager;
import com.amazon.redstone.R;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.KeyboardUtils;
import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.permissions.PermissionsManager;
import com.android.inputmethod.latin.permissions.PermissionsUtils;
import com.android.inputmethod.latin.settings.CustomInputStyleSettingsFragment;
import com.android.inputmethod.latin.utils.SetupUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.android.inputmethod.latin.utils.TitleUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A <code>PreferenceFragment</code> used for Firekeyboard settings.
 */
public class SettingsFragment extends InputMethodSettingsFragment
        implements PermissionsManager.PermissionsResultListener {
    /**
     * The application context, assigned in onCreate. loadPreferencesOnCreate and the region and
     * mode checks read it, so they must run only after that assignment.
     */
    private Context mContext;
    /**
     * Holds the entries of R.array.config_ai_enable_locales, or null when that array is empty.
     * isAIEnabledInSubType treats null as no locale being enabled.
     */
    private List<String> mAIEnableLocales;

    /**
     * Assigned in onCreate after RichInputMethodManager.initialize, and used to read the current
     * input subtype.
     */
    protected RichInputMethodManager mRichImm;

    /**
     * Missing keys are ignored, because the chosen XML or an earlier removal may already have left
     * the preference out.
     */
    protected static void removePreference(String key, PreferenceScreen screen) {
        Preference pref = screen.findPreference(key);
        if (pref != null) {
            screen.removePreference(pref);
        }
    }

    /**
     * As with removePreference, a key that is absent from the screen is silently skipped.
     */
    protected static void setPreferenceEnabled(String key, boolean enabled, PreferenceScreen screen) {
        final Preference preference = screen.findPreference(key);
        if (preference != null) {
            preference.setEnabled(enabled);
        }
    }

    /**
     * Runs on every resume, after the hierarchy exists, so that state which may have changed in
     * the meantime is derived again. This covers the theme, the subtype, the screen reader and the
     * microphone permission.
     */
    private void updatePreferences() {
        final ListPreference themeHolIdPreference = (ListPreference) findPreference(
                KeyboardUtils.getThemePreferenceKey(Build.VERSION.SDK_INT));
        if (themeHolIdPreference != null) {
            // Set list preference summary to the theme name, to display the current theme
            // to the user.
            updateThemeSummary(themeHolIdPreference, themeHolIdPreference.getValue());
        }

        final Preference customInputStylesPreference = findPreference("custom_input_styles");
        if (customInputStylesPreference != null) {
            CustomInputStyleSettingsFragment.updatePreferenceSummary(customInputStylesPreference);
        }
        PreferenceScreen prefScreen = getPreferenceScreen();
        final ScreenReaderManager screenReaderManager = ScreenReaderManager.getInstance();
        // Auto-correction is disabled here while a screen reader is active, but nothing in this
        // method enables it again.
        if (screenReaderManager.isScreenReaderActive()) {
            setPreferenceEnabled("auto_correction", false, prefScreen);
        }
        // With no current subtype, gesture input and voice input are both disabled. The split
        // keyboard then depends on how SettingsManager treats a null locale string.
        final InputMethodSubtype subtype = mRichImm.getCurrentSubtype(null);
        final String localeString = subtype != null ? SubtypeUtils.getSubtypeLocale(subtype) : null;
        final String locale = subtype != null ? subtype.getLocale() : null;
        boolean gestureInputEnabled = subtype != null &&
                SettingsManager.isGestureInputLocale(locale, localeString);
        setPreferenceEnabled("gesture_input", gestureInputEnabled, prefScreen);
        boolean splitKbSupportedForLocale = SettingsManager.isSplitKeyboardLayout(localeString);
        setPreferenceEnabled("pref_split_keyboard", splitKbSupportedForLocale, prefScreen);

        final Context context = getActivity().getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context);
        // Voice input is enabled only when dictation is allowed for the subtype locale and the pfm
        // value, and setup is not in progress.
        boolean dictationEnabled = subtype != null
                && SettingsManager.isDictationAllowed(subtype.getLocale(),
                CustomerAttributeUtils.getPfm(context)) && !SetupUtils.isSetupInProgress(context);
        setPreferenceEnabled("voice_input", dictationEnabled, prefScreen);

        // Turn voice input off if it cannot be toggled on without granting a permission
        if (!canToggleOnEnableDictationBtn(context)) {
            // setChecked(false) also stores false, so dictation stays off until the user turns it
            // on again and passes the change listener's check.
            SwitchPreference toggleOnBtn = (SwitchPreference) findPreference("voice_input");
            if (toggleOnBtn != null && toggleOnBtn.isChecked()) {
                toggleOnBtn.setChecked(false);
            }
        }
        updateSplitKbPreferences();
    }

    /**
     * Mirrors the snapshot's left and right flags into the multi-select values, so the dialog
     * shows the current settings rather than only the stored set.
     */
    private void updateSplitKbPreferences() {
        MultiSelectListPreference splitKeyboardPref =
                (MultiSelectListPreference) findPreference("pref_split_keyboard");
        if (splitKeyboardPref == null) {
            return;
        }
        SettingsSnapshot settings = SettingsManager.getInstance().getCurrentSettings();
        if (settings == null) {
            return;
        }

        // Left maps to "1" and right to "2". For example, only the right side on gives {"2"}, both
        // give {"1","2"}, and neither gives an empty set.
        Set<String> newSplitKbSettings = new HashSet<String>();
        if (settings.splitKeyboardLeft) {
            newSplitKbSettings.add("1");
        }
        if (settings.splitKeyboardRight) {
            newSplitKbSettings.add("2");
        }
        splitKeyboardPref.setValues(newSplitKbSettings);
    }

    /**
     * Treats keyboard_theme_ids and keyboard_theme_names as parallel arrays. It sets the summary
     * to the name at the index whose id equals id, and leaves the summary unchanged when no id
     * matches.
     */
    private void updateThemeSummary(ListPreference themeHolIdPreference, String id) {
        String[] themeIds = getResources().getStringArray(R.array.keyboard_theme_ids);
        String[] themeNames = getResources().getStringArray(R.array.keyboard_theme_names);
        try {
            for (int i = 0; i < themeNames.length; i++) {
                String theme = id;
                if (theme.equals(themeIds[i])) {
                    themeHolIdPreference.setSummary(themeNames[i]);
                }
            }
          } catch (NumberFormatException ex) { }
    }

    /**
     * onResume calls this before updatePreferences, and subclasses can override it to rebuild the
     * hierarchy.
     */
    protected void reloadPreferencesOnResume() {
        // Intentionally does not reload the preferences
    }

    /**
     * onCreate calls this only after mContext and mRichImm are set, since both are read below.
     */
    protected void loadPreferencesOnCreate() {
        // Clear any existing preferences before loading the XML hierarchy
        getPreferenceScreen().removeAll();

        final Context context = mContext;
        PreferenceManager.getDefaultSharedPreferences(context);
        InputMethodSubtype subtype = mRichImm.getCurrentSubtype(null);
        // The AI XML is used only when all five checks pass. The secure setting must not be
        // "SAFEMODE", the cor must be "US", the pfm must equal inUSPfm's constant, the subtype
        // locale must be in mAIEnableLocales, and the model must not be "KFQUWI". Any single
        // failure falls back to firekeyboard_prefs.
        final int settingsResId = !inKFTMode() && isUSCoR() && inUSPfm()
                && isAIEnabledInSubType(subtype) && isNotQuartz()
                ? R.xml.firekeyboard_ai_prefs : R.xml.firekeyboard_prefs;
        addPreferencesFromResource(settingsResId);
        getPreferenceScreen().setTitle(TitleUtils.getActivityTitle(
                getActivity(), SettingsActivity.class));

        final ListPreference themeHolIdPreference = (ListPreference) findPreference(
                KeyboardUtils.getThemePreferenceKey(Build.VERSION.SDK_INT));
        if (themeHolIdPreference != null) {
            // The summary is computed from newValue because the listener runs before the new value
            // is stored. Returning true lets the change persist.
            themeHolIdPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateThemeSummary((ListPreference) preference, (String) newValue);
                    return true;
                }
            });
        }

        final SwitchPreference dictationPreference = (SwitchPreference) findPreference("voice_input");
        if (dictationPreference != null) {
            dictationPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning the switch off is always accepted. Turning it on returns false,
                    // which keeps the old value, when canToggleOnEnableDictationBtn fails; in that
                    // case the dialog is shown instead.
                    final boolean isEnabled = ((Boolean) newValue).booleanValue();
                    if (isEnabled) {
                        Activity activity = SettingsFragment.this.getActivity();
                        Context appContext = activity.getApplicationContext();
                        if (!canToggleOnEnableDictationBtn(appContext)) {
                            showMicPermissionDialog();
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
        // This runs last so that the removals apply to the hierarchy just loaded.
        removeUnusedPreferences();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
        // The managers must be initialized before loadPreferencesOnCreate, which reads the subtype
        // through mRichImm and the pfm through mContext.
        SettingsManager.initialize(mContext);
        ScreenReaderManager.initialize(mContext);
        RichInputMethodManager.initialize(mContext);
        mRichImm = RichInputMethodManager.getInstance();
        String[] locales = mContext.getResources().getStringArray(R.array.config_ai_enable_locales);
        // An empty array gives null rather than an empty list.
        mAIEnableLocales = locales != null && locales.length >= 1 ? Arrays.asList(locales) : null;
        loadPreferencesOnCreate();
        // The request is repeated on each creation while the permission is missing, and the
        // outcome arrives in onRequestPermissionsResult.
        if (!PermissionsUtils.isPermissionGranted(mContext, Manifest.permission.READ_CONTACTS)) {
            PermissionsManager.getInstance(mContext).requestPermission(this, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * MultiSelectListPreference needs an AlertDialog, which is a separate
     * window. Its lifecycle is not controlled by the PreferenceFragment.
     * Therefore, in order to prevent window leak, dismiss the dialog when
     * the PreferenceFragment's activity is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissSplitKbPreferenceDialog();
    }

    @Override
    public void onRequestPermissionsResult(Context context, Map<String, Integer> results) {
        // Only a granted READ_CONTACTS result restarts the contacts observer. A denial, or results
        // for other permissions only, does nothing.
        if (context != null && results.containsKey(Manifest.permission.READ_CONTACTS) &&
                results.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactsManager.getInstance(context).restartObserver();
        }
    }

    /**
     * MultiSelectListPreference needs an AlertDialog, which is a separate
     * window. Its lifecycle is not controlled by the PreferenceFragment.
     * Therefore, in order to prevent window leak, dismiss the dialog when
     * the PreferenceFragment's activity is not visible.
     */
    private void dismissSplitKbPreferenceDialog() {
        MultiSelectListPreference pref =
                (MultiSelectListPreference) findPreference("pref_split_keyboard");
        if (pref == null) {
            return;
        }
        // getDialog is null when the dialog is not showing, and in that case nothing is dismissed.
        Dialog settingsDialog = pref.getDialog();
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload hook runs first so that updatePreferences works on the final hierarchy.
        reloadPreferencesOnResume();
        updatePreferences();
    }

    protected void removeUnusedPreferences () {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        final Resources res = getResources();
        // With fewer than two theme ids there is nothing to choose between, so the theme list is
        // removed.
        final String[] themeNames = res.getStringArray(R.array.keyboard_theme_ids);
        if (themeNames.length < 2) {
            removePreference(KeyboardUtils.getThemePreferenceKey(Build.VERSION.SDK_INT), prefScreen);
        }

        if (!SettingsManager.isGestureInputAvailable(res)) {
            removePreference("gesture_input", prefScreen);
        }
        final FeedbackManager feedbackManager = FeedbackManager.getInstance();

        boolean clicksFlagEnabled = SettingsManager.getKeyboardFeedbackFlags(res) > 0;
        // Vibration is removed when the feedback manager has vibration off, or when the keyboard
        // feedback flags are not greater than zero.
        if (!feedbackManager.isVibrationEnabled() || !clicksFlagEnabled) {
            removePreference("vibrate_on", prefScreen);
        }

        if (!feedbackManager.isSoundEnabled()) {
            removePreference("sound_on", prefScreen);
        }
        if (!SettingsManager.isDictationAvailable()) {
            removePreference("voice_input", prefScreen);
        }
    }

    private boolean inKFTMode() {
        // Reads the secure setting SAFEMODE_STATE. Only the exact string "SAFEMODE" counts, so
        // null or any other value returns false.
        String safeModeStatus = Settings.Secure.getString(mContext.getContentResolver(), "SAFEMODE_STATE");
        return "SAFEMODE".equals(safeModeStatus);
    }

      private boolean inUSPfm() {
        String pfm = CustomerAttributeUtils.getPfm(mContext);
        final String usPfm = "ATVPDKIKX0DER";
        // equals is called on the constant, so a null pfm gives false rather than an exception.
        return usPfm.equals(pfm);
    }

    private boolean isUSCoR() {
        String cor = CustomerAttributeUtils.getCor(mContext);
        final String USCoR = "US";
        // As in inUSPfm, a null cor gives false.
        return USCoR.equals(cor);
    }

    private boolean isAIEnabledInSubType(final InputMethodSubtype subtype) {
        if (subtype == null) {
            return false;
        }
        // Compares the subtype's locale string exactly with the list entries, so entries must have
        // the same form as getLocale returns.
        return mAIEnableLocales != null &&
                mAIEnableLocales.contains(subtype.getLocale().toString()) ? true : false;
    }

    private boolean isNotQuartz() {
        // A null model is treated as not matching "KFQUWI".
        return Build.MODEL == null || !Build.MODEL.equals("KFQUWI");
    }

    /**
     * Granted gives true, and not granted with no rationale to show also gives true. Only a
     * missing permission whose rationale would be shown gives false, and that is the case in which
     * the switch is blocked.
     */
    private static boolean canToggleOnEnableDictationBtn(final Context context) {
        return PermissionsUtils.isPermissionGranted(context, Manifest.permission.RECORD_AUDIO) ||
                !PermissionsUtils.shouldShowPermissionRationale(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Opens the system app-details screen for this package, where the microphone permission can be
     * granted. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void launchMicPermissionSettings() {
        final String packageName = this.getActivity().getPackageName();
        final Uri packageUri = Uri.fromParts("package", packageName, null);
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The positive button dismisses the dialog and opens app settings, while the negative button
     * only dismisses it. The switch stays off either way, because the listener has already
     * returned false.
     */
    private void showMicPermissionDialog() {
        new AlertDialog.Builder(this.getActivity())
                .setTitle(getString(R.string.mic_permission_dialog_title))
                .setMessage(getString(R.string.mic_permission_dialog_content))
                .setPositiveButton(getString(R.string.mic_permission_dialog_settings_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        launchMicPermissionSettings();
                    }
                })
                .setNegativeButton(getString(R.string.mic_permission_dialog_cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
