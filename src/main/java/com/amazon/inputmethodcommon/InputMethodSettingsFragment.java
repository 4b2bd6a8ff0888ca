/*
 * Builds a preference screen holding one entry that, when clicked, opens the system activity for
 * choosing the input method's subtypes in a new task, naming this input method when it can be
 * found. onCreate creates the screen and the entry and keeps the entry in a field.
 * onActivityCreated runs later and puts that same entry back at the front if the screen in use no
 * longer holds it. inputMethodId finds the method among the installed ones by this application's
 * package name.
 */
package com.amazon.inputmethodcommon;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.amazon.redstone.R;

/**
 * A settings screen of an input method, starting with an entry that opens the system's
 * choice of the input method's languages.
 */
public class InputMethodSettingsFragment extends PreferenceFragment {
    /**
     * Key that onActivityCreated searches for to tell whether the current screen still holds the
     * entry.
     */
    private static final String LANGUAGES_KEY = "input_languages";
    /**
     * Kept so the same entry can be added again to a screen built after onCreate.
     */
    private Preference mLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        final Preference languages = new Preference(getActivity());
        languages.setKey(LANGUAGES_KEY);
        languages.setTitle(R.string.select_input_languages);
        languages.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no id is found the extra is left off, and the settings activity opens
                // without a method named.
                final String id = inputMethodId();
                if (id != null) {
                    intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, id);
                }
                startActivity(intent);
                return true;
            }
        });
        mLanguages = languages;
        screen.addPreference(languages);
    }

    /** A subclass may have rebuilt the screen in its onCreate: the entry stays first on it. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && screen.findPreference(LANGUAGES_KEY) == null) {
            // A negative order sorts the entry ahead of preferences left at their default order.
            mLanguages.setOrder(-1);
            screen.addPreference(mLanguages);
        }
    }

    private String inputMethodId() {
        final InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The first installed method whose package is this application's is used; null when none
        // matches.
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (info.getPackageName().equals(getActivity().getPackageName())) {
                return info.getId();
            }
        }
        return null;
    }
}
