/*
 * Reads the display names of the contacts and adds each whitespace-separated word to the language
 * engines, as the task of ContentProviderHelper over the contacts Uri, so it runs when the helper
 * starts and again after the contacts change. One shared instance is handed out and reopened on
 * each fetch. Reading happens only while READ_CONTACTS is granted.
 * notifyPermissionRequestIfNecessary asks for it at most once, as recorded in a saved preference,
 * and a grant reported to onRequestPermissionsResult restarts the observer, which runs the task
 * again.
 */
package com.amazon.redstone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.amazon.redstone.utils.ContentProviderHelper;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.android.inputmethod.latin.permissions.PermissionsManager;
import com.android.inputmethod.latin.permissions.PermissionsUtils;

import java.util.Map;

/**
 * Teaches the language engines the names of the user's contacts, once READ_CONTACTS is granted,
 * and again when the contacts change.
 */
public class ContactsManager extends ContentProviderHelper implements PermissionsManager.a {
    private static final String PREF_PERMISSION_ASKED = "contacts_permission_asked";
    private static final String[] PROJECTION = {Contacts._ID, Contacts.DISPLAY_NAME};
    /**
     * Index of DISPLAY_NAME in PROJECTION; the _ID column at index 0 is selected but not read
     * here.
     */
    private static final int NAME_INDEX = 1;

    private static ContactsManager sInstance;

    private ContactsManager(Context context) {
        super(context, Contacts.CONTENT_URI);
    }

    /**
     * Synchronized so two callers cannot both see null and build two helpers, each with its own
     * thread and observer. A context passed after the first call is not used.
     */
    public static synchronized ContactsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactsManager(context);
        }
        // a former service closed it
        sInstance.reopen();
        return sInstance;
    }

    /** Adds every word of every contact name to the engines. */
    @Override
    public void runTask() {
        // Checked on every run, because the task also runs at start and after each change, when
        // the grant may be missing.
        if (!PermissionsUtils.isPermissionGranted(mContext, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        final Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, null);
        // The query can return null; then nothing is added and the engines are never opened.
        if (cursor == null) {
            return;
        }
        final LanguageEngineManager engines = LanguageEngineManager.getInstance();
        // initEngines sits inside the try, so the cursor is closed and closeEngines runs even when
        // opening the engines or adding a word throws.
        try {
            engines.initEngines(mContext);
            while (cursor.moveToNext()) {
                final String name = cursor.getString(NAME_INDEX);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Splits on runs of whitespace: "Mary  Ann" gives Mary and Ann, while " Ann" gives
                // an empty first piece, which is skipped below.
                for (String word : name.split("\\s+")) {
                    if (!word.isEmpty()) {
                        engines.addWord(word);
                    }
                }
            }
        } finally {
            cursor.close();
            engines.closeEngines();
        }
    }

    /** Asks for READ_CONTACTS the first time the keyboard shows without it. */
    public void notifyPermissionRequestIfNecessary() {
        if (PermissionsUtils.isPermissionGranted(mContext, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // The flag is saved before the request is made, so after a denial or a dismissed prompt
        // this method never asks again.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_PERMISSION_ASKED, false)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_PERMISSION_ASKED, true).apply();
        PermissionsManager.getInstance(mContext).requestPermission(this, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(Context context, Map<String, Integer> results) {
        final Integer result = results.get(Manifest.permission.READ_CONTACTS);
        // A missing entry or a denial leaves the observer alone. restartObserver closes and starts
        // the helper, which registers the observer now that reading is allowed and posts one run
        // of runTask.
        if (result != null && result == PackageManager.PERMISSION_GRANTED) {
            restartObserver();
        }
    }
}
