package com.amazon.providers.langpackage.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's language-pack provider: its packages live in memory, one
 * dictionary pack of the "nuance" vendor for each language that this app's input methods list
 * and whose language database ({@code xt9/<language>.ldb}) the app carries, none installed at
 * start. A download copies the database of the pack's locale ({@code xt9/en_GB.ldb}) where the app carries one,
 * else its language's, into the app's files ({@code langpacks/}), finishes on
 * the main thread and is announced as the content-support app announces it (the
 * CONTENT_SUPPORT_ON_EVENT broadcast with csp_id and csp_event); an install or removal reaches
 * the registered listeners. The pack's bundle names its file ("path") once downloaded.
 */
final class LangPackageStore {
    static final String ACTION_EVENT = "com.amazon.kindle.CONTENT_SUPPORT_ON_EVENT";

    private static final Map<Context, LangPackageStore> STORES = new WeakHashMap<>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Pack> mPacks = new LinkedHashMap<>();
    private final List<Client> mClients = new ArrayList<>();
    /** The language databases the app carries ({@code xt9/}). */
    private final List<String> mDatabases = new ArrayList<>();

    private LangPackageStore(Context context) {
        mContext = context;
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> methods = imm == null
                ? Collections.<InputMethodInfo>emptyList() : imm.getInputMethodList();
        try {
            mDatabases.addAll(Arrays.asList(context.getAssets().list("xt9")));
        } catch (IOException e) {
            // no databases, no packs
        }
        for (InputMethodInfo info : methods) {
            if (!info.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            for (int i = 0; i < info.getSubtypeCount(); i++) {
                final String tag = Locale.forLanguageTag(
                        info.getSubtypeAt(i).getLocale().replace('_', '-')).toLanguageTag();
                if (findByLanguage(tag) == null
                        && mDatabases.contains(Locale.forLanguageTag(tag).getLanguage() + ".ldb")) {
                    final Pack pack = new Pack(mPacks.size() + 1, tag);
                    mPacks.put(pack.mId, pack);
                }
            }
        }
    }

    /** The store of the application, made on first use. */
    static LangPackageStore get(Context context) {
        final Context app = context.getApplicationContext();
        synchronized (STORES) {
            LangPackageStore store = STORES.get(app);
            if (store == null) {
                store = new LangPackageStore(app);
                STORES.put(app, store);
            }
            return store;
        }
    }

    private Pack findByLanguage(String tag) {
        for (Pack pack : mPacks.values()) {
            if (pack.mLanguage.equals(tag)) {
                return pack;
            }
        }
        return null;
    }

    synchronized Pack getPack(int id) {
        return mPacks.get(id);
    }

    synchronized List<ILangPackage> getPacks(LangPackageContract.PackageType type) {
        final List<ILangPackage> packs = new ArrayList<>();
        for (Pack pack : mPacks.values()) {
            if (type == null || type == LangPackageContract.PackageType.DICTIONARY) {
                packs.add(pack);
            }
        }
        return packs;
    }

    synchronized void addClient(Client client) {
        if (!mClients.contains(client)) {
            mClients.add(client);
        }
    }

    synchronized void removeClient(Client client) {
        mClients.remove(client);
    }

    /** A newer version of an installed pack was published. */
    synchronized void publishUpdate(int id) {
        final Pack pack = mPacks.get(id);
        if (pack != null && pack.mStatus == LangPackageContract.PackageStatus.INSTALLED) {
            pack.mStatus = LangPackageContract.PackageStatus.UPDATE_AVAILABLE;
        }
    }

    private void notifyListeners(final int id, final LangPackageContract.PackageEvent event) {
        final List<Client> clients;
        synchronized (this) {
            clients = new ArrayList<>(mClients);
        }
        for (Client client : clients) {
            final ILangPackageListener listener = client.mListener;
            if (listener != null) {
                listener.onEvent(id, event);
            }
        }
    }

    private void announce(int id, LangPackageContract.PackageEvent event) {
        mContext.sendBroadcast(new Intent(ACTION_EVENT).setPackage(mContext.getPackageName())
                .putExtra("csp_id", id).putExtra("csp_event", event.ordinal()));
        notifyListeners(id, event);
    }

    /** One language pack. */
    final class Pack implements ILangPackage {
        private final int mId;
        private final String mLanguage;
        private LangPackageContract.PackageStatus mStatus = LangPackageContract.PackageStatus.NOT_YET_REQUESTED;
        private LangPackageContract.PackageEvent mLastEvent = LangPackageContract.PackageEvent.UNKNOWN;

        Pack(int id, String language) {
            mId = id;
            mLanguage = language;
        }

        @Override
        public int getID() {
            return mId;
        }

        @Override
        public LangPackageContract.PackageType getType() {
            return LangPackageContract.PackageType.DICTIONARY;
        }

        @Override
        public LangPackageContract.PackageStatus getStatus() {
            synchronized (LangPackageStore.this) {
                return mStatus;
            }
        }

        @Override
        public LangPackageContract.PackageEvent getLastEvent() {
            synchronized (LangPackageStore.this) {
                return mLastEvent;
            }
        }

        @Override
        public String getName() {
            return "nuance-dictionary-" + mLanguage;
        }

        @Override
        public String getDisplayName() {
            return Locale.forLanguageTag(mLanguage).getDisplayName();
        }

        @Override
        public List<String> getLanguages(LangPackageContract.Source source) {
            return Collections.singletonList(mLanguage);
        }

        @Override
        public List<ILangPackageBundle> getBundles(LangPackageContract.Source source) {
            final Bundle properties = new Bundle();
            properties.putString("vendor", "nuance");
            properties.putString("language", mLanguage);
            if (file().exists()) {
                properties.putString("path", file().getAbsolutePath());
            }
            return Collections.<ILangPackageBundle>singletonList(() -> properties);
        }

        /** Starts the download of a pack that is not on the device or has an update. */
        @Override
        public void requestDownload(boolean wifiOnly) {
            synchronized (LangPackageStore.this) {
                if (mStatus != LangPackageContract.PackageStatus.NOT_YET_REQUESTED
                        && mStatus != LangPackageContract.PackageStatus.UPDATE_AVAILABLE
                        || mLastEvent == LangPackageContract.PackageEvent.DOWNLOAD_STARTED) {
                    return;
                }
                mLastEvent = LangPackageContract.PackageEvent.DOWNLOAD_STARTED;
            }
            announce(mId, LangPackageContract.PackageEvent.DOWNLOAD_STARTED);
            mHandler.post(() -> {
                final boolean copied = download();
                final LangPackageContract.PackageEvent event = copied
                        ? LangPackageContract.PackageEvent.DOWNLOAD_FINISHED
                        : LangPackageContract.PackageEvent.DOWNLOAD_FAILED;
                synchronized (LangPackageStore.this) {
                    if (copied) {
                        mStatus = LangPackageContract.PackageStatus.DOWNLOADED;
                    }
                    mLastEvent = event;
                }
                announce(mId, event);
            });
        }

        /** Installs a downloaded pack. */
        @Override
        public void requestInstall(boolean force) {
            synchronized (LangPackageStore.this) {
                if (mStatus != LangPackageContract.PackageStatus.DOWNLOADED) {
                    return;
                }
                mStatus = LangPackageContract.PackageStatus.INSTALLED;
                mLastEvent = LangPackageContract.PackageEvent.INSTALL_SUCCEED;
            }
            announce(mId, LangPackageContract.PackageEvent.INSTALL_SUCCEED);
        }

        /** Removes a downloaded or installed pack from the device. */
        @Override
        public void remove() {
            synchronized (LangPackageStore.this) {
                if (mStatus == LangPackageContract.PackageStatus.NOT_YET_REQUESTED) {
                    return;
                }
                mStatus = LangPackageContract.PackageStatus.NOT_YET_REQUESTED;
                mLastEvent = LangPackageContract.PackageEvent.REMOVED;
            }
            file().delete();
            announce(mId, LangPackageContract.PackageEvent.REMOVED);
        }

        private File file() {
            return new File(new File(mContext.getFilesDir(), "langpacks"), getName() + ".ldb");
        }

        /** Fetches the pack's data: the language database of its locale where there is one, else its language's. */
        private boolean download() {
            final File file = file();
            file.getParentFile().mkdirs();
            final Locale locale = Locale.forLanguageTag(mLanguage);
            final boolean own = mDatabases.contains(locale + ".ldb");
            try (InputStream in = mContext.getAssets().open(
                    "xt9/" + (own ? locale.toString() : locale.getLanguage()) + ".ldb");
                    OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                file.delete();
                return false;
            }
        }

        @Override
        public String toString() {
            return getName() + " " + getStatus();
        }
    }

    /** The package manager one caller holds: the packages and that caller's listener. */
    static final class Client implements ILangPackageManager {
        private final LangPackageStore mStore;
        private ILangPackageListener mListener;

        Client(LangPackageStore store) {
            mStore = store;
        }

        @Override
        public ILangPackage getPackage(int packageId) {
            return mStore.getPack(packageId);
        }

        @Override
        public List<ILangPackage> getPackages(Query query) {
            return mStore.getPacks(query == null ? null : query.getFilterByType());
        }

        @Override
        public void registerListener(ILangPackageListener listener) {
            mListener = listener;
            mStore.addClient(this);
        }

        @Override
        public void unregisterListener() {
            mListener = null;
            mStore.removeClient(this);
        }
    }
}
