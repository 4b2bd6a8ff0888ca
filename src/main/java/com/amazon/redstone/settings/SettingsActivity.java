/*
 * Hosts one preference fragment inside a toolbar layout. On a fresh start it places either the
 * default SettingsFragment or the fragment class named by the launching intent's
 * EXTRA_SHOW_FRAGMENT into R.id.frame. When a preference asks to open a sub-fragment,
 * onPreferenceStartFragment packs the fragment name, arguments and title into a new intent for
 * this same activity class. Each nested settings page therefore runs as its own activity instance,
 * and onCreate reads those extras back.
 */
package com.amazon.redstone.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.a.e;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.amazon.redstone.R;

/**
 * Settings activity for Firekeyboard. Loads the <code>SettingsFragment</code>, or the fragment
 * named in the launching intent.
 */
public final class SettingsActivity extends e implements
        PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Uses the PreferenceActivity extra keys so that onCreate can read the same names back.
     * EXTRA_NO_HEADERS is set here, but onCreate never reads it.
     */
    private Intent buildStartFragmentIntent(String fragmentName, Bundle args,
            int titleRes, int shortTitleRes) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, getClass());
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, titleRes);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_SHORT_TITLE, shortTitleRes);
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        return intent;
    }

    private void startWithFragment(String fragmentName, Bundle args,
            int titleRes, int shortTitleRes) {
        Intent intent = buildStartFragmentIntent(fragmentName, args,
                titleRes, shortTitleRes);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.settings_with_toolbar);

        // If the theme already supplies an action bar, the layout's toolbar is hidden so that two
        // bars don't show. Otherwise the toolbar becomes the support action bar, which is then
        // non-null for the call below.
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(mActionBarToolbar);
        } else {
            mActionBarToolbar.setVisibility(View.GONE);
        }
        getSupportActionBar().a(true);

        final Intent intent = getIntent();
        String fragmentName = intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        Bundle args = intent.getBundleExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS);
        // This is 0 when the extra is absent, and the setTitle override ignores 0, so the default
        // title stays.
        int titleRes = intent.getIntExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, 0);
        // The short title extra is not used here.
        FragmentManager fragmentManager = getFragmentManager();
        // After recreation the fragment manager has already restored the fragment in R.id.frame,
        // so only the title is reapplied. Replacing the fragment again would throw away the
        // restored fragment's state.
        if (savedState != null && fragmentManager.findFragmentById(R.id.frame) != null) {
            setTitle(titleRes);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragmentName == null) {
                final Fragment fragment = new SettingsFragment();
                transaction.replace(R.id.frame, fragment).commit();
            } else {
                // Fragment.instantiate builds the named class by reflection and attaches args as
                // its arguments.
                final Fragment fragment = Fragment.instantiate(this, fragmentName, args);
                transaction.replace(R.id.frame, fragment).commit();
                setTitle(titleRes);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home button closes this activity, and because each nested page is a separate
        // activity this returns to the previous page.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning true tells the calling PreferenceFragment that navigation is handled. The
        // short title is passed as 0 because onCreate never reads it.
        startWithFragment(pref.getFragment(), pref.getExtras(), pref.getTitleRes(), 0);
        return true;
    }

    @Override
    public void setTitle(int titleId) {
        // A resource id of 0 means no title was supplied, so the current title is kept rather than
        // resolving an invalid id.
        if (titleId != 0) {
            super.setTitle(titleId);
        }
    }
}
