/*
 * Drives one language pack through the dictionaries screen under Robolectric: download, install,
 * update and delete. The fragment is opened inside the settings activity, and rows are found by
 * their visible title. The test then checks each row's summary text and right-hand icon after
 * clicks, a published update and a long-press deletion. The row, summary and iconShown helpers
 * build a fresh view from the list adapter on every call, so each assertion reads the adapter's
 * current state and not a stale view. Idling the main looper after each action lets queued work
 * run before the next check.
 */
package com.amazon.redstone.contentsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.ILangPackageManager;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.redstone.R;
import com.amazon.redstone.settings.SettingsActivity;
import com.android.inputmethod.latin.RichInputMethodManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** The dictionaries screen, its downloads, installs, updates and deletions. */
@RunWith(RobolectricTestRunner.class)
public class DictionarySettingsFragmentTest {
    /**
     * Robolectric's application, used as the context for the input-method lookup and for the
     * language-pack manager.
     */
    private Application mApp;
    /**
     * The fragment shown in the activity's frame; the test calls onPause and onResume on it
     * directly.
     */
    private DictionarySettingsFragment mFragment;
    /**
     * The fragment's list; every helper reads rows through its adapter.
     */
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the input-method manager singleton by reflection, so its next use creates it
        // again for this test's application.
        ReflectionHelpers.setStaticField(RichInputMethodManager.class, "sInstance", null);
        // Takes the first service that answers the input-method action, read with its metadata so
        // its subtypes and settings activity are known; get(0) throws if there is none.
        final InputMethodInfo imi = new InputMethodInfo(mApp, mApp.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0));
        // Makes this the only input method the manager reports, which decides which languages'
        // packs the screen lists.
        shadowOf(mApp.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Collections.singletonList(imi));
        // As the settings screen's "Dictionaries" entry opens it.
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(mApp,
                SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                DictionarySettingsFragment.class.getName())).setup().get();
        // R.id.frame holds the fragment named in EXTRA_SHOW_FRAGMENT; the cast fails if the
        // activity showed anything else there.
        mFragment = (DictionarySettingsFragment) activity.getFragmentManager().findFragmentById(R.id.frame);
        mList = mFragment.getListView();
    }

    /**
     * Returns the index of the first row whose text1 equals name exactly, building every row's
     * view on each call; an AssertionError fails the test when no row matches.
     */
    private int row(String name) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) mList.getAdapter().getView(i, null, mList).findViewById(android.R.id.text1))
                    .getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The row's text2 serves as its state label, for example "Not downloaded", "Downloading…",
     * "Installed" or "Update available".
     */
    private String summary(int row) {
        return ((TextView) mList.getAdapter().getView(row, null, mList).findViewById(android.R.id.text2))
                .getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden. In this test the icon shows
     * while the pack is installed or has an update.
     */
    private boolean iconShown(int row) {
        return mList.getAdapter().getView(row, null, mList).findViewById(R.id.right_icon).getVisibility()
                == View.VISIBLE;
    }

    @Test
    public void downloadsInstallsShowsAnUpdateAndDeletes() throws Exception {
        // The dictionaries in the assets, and the packs of the keyboard's languages, none installed.
        assertEquals("Built in", summary(row("English")));
        final int german = row("German (Germany)");
        assertEquals("Not downloaded", summary(german));
        assertFalse(iconShown(german));

        // A click on a row that is not downloaded starts the download; the position is passed as
        // both position and id.
        mList.performItemClick(mList.getAdapter().getView(german, null, mList), german, german);
        assertEquals("Downloading…", summary(german));
        // The download finishes; the content-support broadcast reaches LSSEventReceiver, which installs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installed", summary(german));
        assertTrue(iconShown(german));

        // Looks up the installed pack's ID by its language tag; if several packs list de-DE the
        // last one wins, and -1 remains if none does.
        final ILangPackageManager manager = LangPackageManagerProvider.getPackageManager(mApp);
        int id = -1;
        for (ILangPackage pkg : manager.getPackages(new ILangPackageManager.Query())) {
            if (pkg.getLanguages(null).contains("de-DE")) {
                id = pkg.getID();
            }
        }
        // Publishes a newer version of that pack; the pause and resume pair that follows comes
        // before the summary is read again.
        LangPackageManagerProvider.publishUpdate(mApp, id);
        mFragment.onPause();
        mFragment.onResume();
        assertEquals("Update available", summary(german));
        assertTrue(iconShown(german));

        // A click on a row with an update installs the new version, and after idling the row reads
        // "Installed" again.
        mList.performItemClick(mList.getAdapter().getView(german, null, mList), german, german);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installed", summary(german));

        // One view is reused for both long presses below.
        final View view = mList.getAdapter().getView(german, null, mList);
        // Returning true means the press was handled; here it opens a popup menu whose first item
        // is Delete.
        assertTrue(mList.getOnItemLongClickListener().onItemLongClick(mList, view, german, german));
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Delete", menu.getMenu().getItem(0).getTitle().toString());
        // Delete opens a confirmation dialog; only its positive button removes the pack, and
        // idling lets the removal finish.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove the dictionary German (Germany)?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After deletion the row returns to its starting state and the icon hides.
        assertEquals("Not downloaded", summary(german));
        assertFalse(iconShown(german));
        // Not installed: a long press offers nothing.
        assertFalse(mList.getOnItemLongClickListener().onItemLongClick(mList, view, german, german));
    }
}
