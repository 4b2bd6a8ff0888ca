package com.amazon.textinput.engine.xt9;

import android.content.Context;
import android.util.Log;

import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.textinput.DictionaryFacilitator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the predictive text dictionary language databases. Language databases shipped as
 * assets in the "xt9" directory (filenames ending ".ldb") are mapped to their locales, and
 * lookups are delegated to {@link DictionaryFacilitator} with the "nuance" package vendor.
 */
public class LdbManager {

    private static final String TAG = LdbManager.class.getSimpleName();

    private static final String XT9_DICT_DIR = "xt9";
    private static final String XT9_LSS_PKG_VENDOR = "nuance";

    /**
     * Maps a locale to the asset path of its .ldb file. Filled once by init.
     */
    private static final HashMap<String, String> ASSET_LDB_MAP = new HashMap<>();

    /**
     * @return a list of locales, each element in the list being a key in the internal
     *   collection of locales to dictionary language database files that are bundled
     *   as assets.
     */
    public static List<String> getDictionaryLocalesFromAssets() {
        synchronized (ASSET_LDB_MAP) {
            // Returns a new list, so callers may change it. Its order follows HashMap iteration
            // and is unspecified.
            List<String> locales = new ArrayList<>(ASSET_LDB_MAP.size());
            for (Map.Entry<String, String> entry : ASSET_LDB_MAP.entrySet()) {
                locales.add(entry.getKey());
            }
            return locales;
        }
    }

    public static void init(Context context) {

        synchronized (ASSET_LDB_MAP) {
            // A non-empty map counts as built. If listing fails or no file yields a locale, the
            // map stays empty and the next call scans again.
            if (ASSET_LDB_MAP.size() > 0) {
                // Don't bother building the map again.
                return;
            }

            // Map any dictionary language databases shipped as assets.
            String[] assetFiles;
            try {
                assetFiles = context.getAssets().list(XT9_DICT_DIR);
            } catch (IOException e) {
                Log.e(TAG, "Failed to list asset files!", e);
                return;
            }

            for (String ldb : assetFiles) {
                if (ldb.endsWith(".ldb")) {
                    String assetPath = XT9_DICT_DIR + '/' + ldb;
                    int lid = readLanguageID(context, assetPath);
                    String locale = LanguageID.getLocaleByLID(lid);
                    if (null != locale) {
                        // Two files resolving to the same locale overwrite each other; the later
                        // one in listing order wins.
                        ASSET_LDB_MAP.put(locale, assetPath);
                    }
                }
            }
        }
    }

    public static DictionaryFacilitator.DictInfo locate(Context context, String locale) {
        return DictionaryFacilitator.locate(context, ASSET_LDB_MAP, locale, XT9_LSS_PKG_VENDOR, false);
    }

    public static DictionaryFacilitator.DictInfo locateFromAssets(Context context, String locale) {
        return DictionaryFacilitator.locate(context, ASSET_LDB_MAP, locale, XT9_LSS_PKG_VENDOR, true);
    }

    public static void notifyIfUpdateAvailable(Context context, String locale) {

        // locale must not be null.
        if (locale.equals("en_US")) {
            // No update check for en_US.
            return;
        }

        ILangPackage pkg = DictionaryFacilitator.getLssPackage(context, XT9_LSS_PKG_VENDOR, locale);
        if (DictionaryFacilitator.hasUpdateAvailable(pkg)) {
            DictionaryFacilitator.sendNotification(context, pkg.getDisplayName());
        }
    }

    private static int readLanguageID(Context context, String assetPath) {
        // The header must supply at least 59 bytes, and the ID sits in the last two of them.
        final int count = 59;
        byte[] buffer = new byte[count];
        try {
            try (InputStream dict = context.getAssets().open(assetPath)) {
                // A single read may return fewer than 59 bytes. That, like an I/O error, yields 0,
                // which maps to no locale, so init skips the file.
                if (dict.read(buffer, 0, buffer.length) == buffer.length) {
                    // The language ID is stored little-endian at this offset of the header.
                    final int lidOffset = 57;
                    // The low byte is masked so that values of 0x80 or more are not sign-extended.
                    // Bytes 0x09, 0x01 give 0x109, which is "en". Bytes 0x09, 0x08 give 0x809,
                    // which is "en_GB".
                    return (0xFF & buffer[lidOffset]) + (buffer[lidOffset + 1] << 8);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset files!", e);
        }
        return 0;
    }
}
