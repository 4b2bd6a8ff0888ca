/*
 * Robolectric tests that drive the shared LanguageEngineManager and an EngineHarness set up for
 * Locale.US. One test checks the manager's locale-to-vendor map against a configured locale array.
 * One feeds rows from two fake content providers through the user dictionary and contacts
 * importers into the running engine. One backs up, wipes, restores and then deletes the learned
 * words. Each test gets a new harness in setUp, and tearDown closes it; engines started by
 * initEngines are closed in a finally block.
 */
package com.amazon.textinput.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Pair;

import com.amazon.redstone.ContactsManager;
import com.amazon.redstone.UserDictionaryManager;
import com.amazon.textinput.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** The manager's picks, its public backup calls and the importers that feed the running engines. */
@RunWith(RobolectricTestRunner.class)
public class LanguageEngineManagerTest {
    /** A provider answering any query with one row: an id and the given text in every other column. */
    public static class OneRowProvider extends ContentProvider {
        /**
         * Static, so OneRowProvider and OtherRowProvider share it; it is read at each query, so
         * setting it changes what both registered providers return from then on.
         */
        public static String sText;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns follow the caller's projection, which must be non-null with at
            // least one column because row[0] is always written.
            final MatrixCursor cursor = new MatrixCursor(projection);
            final Object[] row = new Object[projection.length];
            row[0] = 1;
            for (int i = 1; i < row.length; i++) {
                // Column 1 gets sText and later columns get "en_US"; for a three-column projection
                // the row is {1, sText, "en_US"}.
                row[i] = i == 1 ? sText : "en_US";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is stored: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The same, registered a second time under another authority. */
    public static class OtherRowProvider extends OneRowProvider {
    }

    /**
     * Gives the resources, files directory and permission shadow that the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance from getInstance, shared by every test method here.
     */
    private final LanguageEngineManager manager = LanguageEngineManager.getInstance();
    private EngineHarness h;

    @Before
    public void setUp() {
        h = new EngineHarness(Locale.US, false);
    }

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Types the prefix, records whether the word is among the candidates, then sends key -5 once
     * for each character of the prefix.
     */
    private boolean suggests(String prefix, String word) {
        h.type(prefix);
        // Read before the key loop, since the value returned is the one seen right after typing.
        final boolean found = h.words().contains(word);
        for (int i = 0; i < prefix.length(); i++) {
            h.key(-5);
        }
        return found;
    }

    @Test
    public void everyAiLocaleIsTypedByTheSibylEngine() {
        // Every locale in the configured AI array must map to the same vendor constant in
        // getLanguageEngineVendorMap.
        for (String locale : app.getResources().getStringArray(R.array.config_ai_enable_locales)) {
            assertEquals(LanguageEngineManager.LanguageEngineVendor.AMAZON,
                    LanguageEngineManager.getLanguageEngineVendorMap(app).get(locale));
        }
    }

    @Test
    public void userDictionaryAndContactsBecomeUserWords() {
        // importers an earlier test's keyboard service made hold its application: made afresh
        ReflectionHelpers.setStaticField(UserDictionaryManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ContactsManager.class, "sInstance", null);
        // Set before the provider is registered; the row is built only when the importer queries.
        OneRowProvider.sText = "zorbly";
        Robolectric.setupContentProvider(OneRowProvider.class, UserDictionary.AUTHORITY);
        // The import is run by hand, and idle lets queued work finish before the candidates are
        // checked.
        UserDictionaryManager.getInstance(app).runTask();
        h.idle();
        assertTrue(suggests("zorb", "zorbly"));

        // Because sText is shared, the dictionary provider would now also answer with this name.
        OneRowProvider.sText = "Quixa Venn";
        Robolectric.setupContentProvider(OtherRowProvider.class, ContactsContract.AUTHORITY);
        // Granted before runTask, so the contacts importer may read the provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsManager.getInstance(app).runTask();
        h.idle();
        // The contact "Quixa Venn" yields the single word "Quixa" as a candidate for "Quix".
        assertTrue(suggests("Quix", "Quixa"));
    }

    @Test
    public void backupRestoreAndWipeOfTheLearnedWords() {
        // Added through the harness engine before initEngines, so the word is among what the
        // backup must keep.
        h.command(ILanguageEngine.Command.ADD_WORD, "zorbly");
        manager.initEngines(app);
        try {
            final ArrayList<Pair<String, String[]>> infos = manager.getBackupInfoList();
            // Four pairs are expected; each pair's second holds file names relative to the files
            // directory, which the loops below look up.
            assertEquals(4, infos.size());

            manager.onBackUp();
            for (Pair<String, String[]> info : infos) {
                for (String file : info.second) {
                    assertTrue(file, new File(app.getFilesDir(), file).exists());
                }
            }
            // The wipe drops the learned word, so the prefix no longer suggests it until
            // onRestore.
            manager.onUserDeregistrated();
            assertFalse(suggests("zorb", "zorbly"));
            manager.onRestore();
            assertTrue(suggests("zorb", "zorbly"));

            // cleanUp removes every backup file listed by getBackupInfoList.
            manager.cleanUp();
            for (Pair<String, String[]> info : infos) {
                for (String file : info.second) {
                    assertFalse(file, new File(app.getFilesDir(), file).exists());
                }
            }
        } finally {
            // Closes what initEngines opened even when an assertion fails.
            manager.closeEngines();
        }
    }
}
