/*
 * Collects one string per enabled subtype from SubtypeLocaleUtils.a and shows them joined by ", "
 * as the preference's summary, so strings X and Y give "X, Y". With no manager instance or no
 * enabled subtypes, it shows the custom_input_style_none string instead.
 */
package com.android.inputmethod.latin.settings;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.textinput.R;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The input styles (languages and layouts) the user has enabled.
 */
public class CustomInputStyleSettingsFragment extends PreferenceFragment {
    /** Shows the enabled input styles, comma separated, as the preference's summary. */
    public static void updatePreferenceSummary(Preference pref) {
        final RichInputMethodManager imm = RichInputMethodManager.getInstance();
        final List<String> names = new ArrayList<>();
        // getInstance may return null; the list then stays empty and the fallback summary is used.
        if (imm != null) {
            for (InputMethodSubtype subtype : imm.getEnabledSubtypes(false)) {
                names.add(SubtypeLocaleUtils.a(subtype));
            }
        }
        if (names.isEmpty()) {
            pref.setSummary(R.string.custom_input_style_none);
        } else {
            pref.setSummary(String.join(", ", names));
        }
    }
}
