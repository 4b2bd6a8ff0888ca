package com.amazon.textinput;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.ILangPackageBundle;
import com.amazon.providers.langpackage.client.ILangPackageManager;
import com.amazon.providers.langpackage.client.LangPackageContract;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.providers.langpackage.client.ProviderUnavailableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the data file of a language for an engine: an installed language pack of the engine's
 * vendor, unless the user removed it, else the file shipped in the assets.
 */
public final class DictionaryFacilitator {
    private static final String TAG = "DictionaryFacilitator";
    private static final String UPDATE_CHANNEL = "dictionary_updates";
    private static final int UPDATE_NOTIFICATION_ID = 1;

    private DictionaryFacilitator() {
    }

    /**
     * Where a data file is: {@code path} is the file to read from {@code offset} for
     * {@code length} bytes (an engine such as XT9 takes a file descriptor and an offset). An asset
     * stored uncompressed has the application package as its path; {@code assetName} names it in
     * the assets, where readers of streams (ProfanityFilter) open it.
     */
    public static final class DictInfo {
        public final String path;
        public final long offset;
        public final long length;
        public final String assetName;

        DictInfo(String path, long offset, long length, String assetName) {
            this.path = path;
            this.offset = offset;
            this.length = length;
            this.assetName = assetName;
        }

        public boolean isFromAssets() {
            return assetName != null;
        }
    }

    /** The ids of language packs the user removed, kept in the preferences. */
    public static final class DictionaryRemovalHistory {
        private static final String PREFS = "dictionary_removal_history";
        private static final String KEY = "removed_packages";
        private final SharedPreferences mPrefs;

        private DictionaryRemovalHistory(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public static DictionaryRemovalHistory getDictionaryRemovalHistory(Context context) {
            return new DictionaryRemovalHistory(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        }

        public static void add(DictionaryRemovalHistory history, int packageId) {
            final Set<String> ids = new HashSet<>(history.mPrefs.getStringSet(KEY, new HashSet<String>()));
            ids.add(Integer.toString(packageId));
            history.mPrefs.edit().putStringSet(KEY, ids).apply();
        }

        boolean contains(int packageId) {
            return mPrefs.getStringSet(KEY, new HashSet<String>()).contains(Integer.toString(packageId));
        }
    }

    /**
     * The data file of a locale: an installed pack of the vendor (unless {@code assetsOnly}; its
     * bundle's "path" property names the file), else the asset of the locale ("en_US"), else
     * that of its language ("en"); null when there is none.
     */
    public static DictInfo locate(Context context, HashMap<String, String> assetMap, String locale, String vendor,
            boolean assetsOnly) {
        if (locale == null) {
            return null;
        }
        final ILangPackage pkg = assetsOnly ? null : getLssPackage(context, vendor, locale);
        if (pkg != null && (pkg.getStatus() == LangPackageContract.PackageStatus.INSTALLED
                || pkg.getStatus() == LangPackageContract.PackageStatus.UPDATE_AVAILABLE)) {
            for (ILangPackageBundle bundle : pkg.getBundles(LangPackageContract.Source.ANY)) {
                final String path = bundle.getProperties().getString("path");
                if (path != null && vendor.equals(bundle.getProperties().getString("vendor"))) {
                    return new DictInfo(path, 0, new java.io.File(path).length(), null);
                }
            }
        }
        String asset = assetMap.get(locale);
        if (asset == null) {
            asset = assetMap.get(language(locale));
        }
        if (asset == null) {
            return null;
        }
        try (AssetFileDescriptor afd = context.getAssets().openFd(asset)) {
            return new DictInfo(context.getApplicationInfo().sourceDir, afd.getStartOffset(), afd.getLength(), asset);
        } catch (IOException e) {
            // a compressed asset has no offset in the package: it is read by its name alone
            return new DictInfo(null, 0, 0, asset);
        }
    }

    private static String language(String locale) {
        final int sep = locale.indexOf('_');
        return sep < 0 ? locale : locale.substring(0, sep);
    }

    /**
     * The installed language pack of a vendor for a locale (exact, then its language), or null:
     * none, removed by the user, or no language-pack provider on the device.
     */
    public static ILangPackage getLssPackage(Context context, String vendor, String locale) {
        final ILangPackageManager manager = LangPackageManagerProvider.getPackageManager(context);
        if (manager == null || locale == null) {
            return null;
        }
        final DictionaryRemovalHistory history = DictionaryRemovalHistory.getDictionaryRemovalHistory(context);
        try {
            ILangPackage languageMatch = null;
            for (ILangPackage pkg : manager.getPackages(
                    new ILangPackageManager.Query().setFilterByType(LangPackageContract.PackageType.DICTIONARY))) {
                if (history.contains(pkg.getID()) || !isOfVendor(pkg, vendor)) {
                    continue;
                }
                final List<String> languages = pkg.getLanguages(LangPackageContract.Source.MANIFEST);
                if (languages.contains(locale) || languages.contains(locale.replace('_', '-'))) {
                    return pkg;
                }
                if (languageMatch == null && languages.contains(language(locale))) {
                    languageMatch = pkg;
                }
            }
            return languageMatch;
        } catch (ProviderUnavailableException e) {
            Log.w(TAG, "Language-pack provider went away", e);
            return null;
        }
    }

    private static boolean isOfVendor(ILangPackage pkg, String vendor) {
        for (ILangPackageBundle bundle : pkg.getBundles(LangPackageContract.Source.ANY)) {
            if (vendor.equals(bundle.getProperties().getString("vendor"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUpdateAvailable(ILangPackage pkg) {
        return pkg != null && pkg.getStatus() == LangPackageContract.PackageStatus.UPDATE_AVAILABLE;
    }

    /** Tells the user that a newer dictionary can be downloaded for a language pack. */
    public static void sendNotification(Context context, String displayName) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.createNotificationChannel(new NotificationChannel(UPDATE_CHANNEL, "Dictionary updates",
                NotificationManager.IMPORTANCE_LOW));
        nm.notify(displayName, UPDATE_NOTIFICATION_ID, new Notification.Builder(context, UPDATE_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(String.format(Locale.US, "Dictionary update available: %s", displayName))
                .setAutoCancel(true)
                .build());
    }

    /** Drops a data file that could not be read: a downloaded one is deleted, an asset stays. */
    public static void remove(Context context, DictInfo info) {
        if (info == null || info.isFromAssets()) {
            return;
        }
        if (!new java.io.File(info.path).delete()) {
            Log.w(TAG, "Cannot delete " + info.path);
        }
    }
}
