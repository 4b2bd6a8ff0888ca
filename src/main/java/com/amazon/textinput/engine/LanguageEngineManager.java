/*
 * Maps locale tags to one of four shared language engines, each wrapped in an
 * AsyncLanguageEngineHelper, and manages their lifecycle through a single lazily created instance.
 * Locale-to-engine and locale-to-vendor maps are filled lazily from the config_lang_engine_mapping
 * string array, whose entries have the form locale:engineName. When the input locale changes, the
 * new engine is initialised and the previous one is queued on a main-looper handler that closes
 * queued engines one at a time, five seconds apart. Engines initialised through initEngines are
 * kept in an alive list, which the add-word, backup, restore, clear and cleanup operations fan out
 * over.
 */
package com.amazon.textinput.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.amazon.textinput.R;
import com.amazon.textinput.engine.iwnn.WnnChineseEngine;
import com.amazon.textinput.engine.iwnn.WnnJapaneseEngine;
import com.amazon.textinput.engine.latinime.LatinIMEEngine;
import com.amazon.textinput.engine.xt9.alpha.AlphaInputEngine;
import com.android.inputmethod.latin.utils.c;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * LanguageEngineManager manages the language engine lifecycle, affinity and
 * mapping to language tags. There are four engines across three vendors for
 * now.
 *
 */

public class LanguageEngineManager {

    private static final String TAG = LanguageEngineManager.class.getSimpleName();

    private static final AsyncLanguageEngineHelper mXt9Engine;
    private static final AsyncLanguageEngineHelper mWnnCnEngine;
    private static final AsyncLanguageEngineHelper mWnnJpEngine;
    private static final AsyncLanguageEngineHelper mLatinIMEEngine;

    private static final Map<String, AsyncLanguageEngineHelper> mLanguageEngineMap;
    private static final Map<String, LanguageEngineVendor> mLanguageVendorMap;

    /**
     * Engine currently serving input. It stays null until the first successful switch in
     * getEngineByLocaleForInput, and resetEnginesForInput sets it back to null.
     */
    private volatile AsyncLanguageEngineHelper mEngine;

    /**
     * Engines whose init returned true in the first initEngines call. Every per-engine broadcast
     * below iterates over this queue only.
     */
    private final ConcurrentLinkedQueue<ILanguageEngine> mEnginesAlive = new ConcurrentLinkedQueue<ILanguageEngine>();
    /**
     * Earlier input engines waiting for the delayed close. getEngineByLocaleForInput adds to it,
     * the timer handler removes from it, and resetEnginesForInput drains it.
     */
    private final ConcurrentLinkedQueue<AsyncLanguageEngineHelper> mClosingEngQueue = new ConcurrentLinkedQueue<AsyncLanguageEngineHelper>();
    private final CloseEngineTimerHandler mCloseEngineTimerHandler;

    /**
     * Set by initEngines and both getEngineByLocale methods; cleanUp depends on one of them having
     * run first.
     */
    private Context mContext;

    private static final long CLOSE_ENGINE_DELAY_PERIOD = 5000;

    /**
     * Runs on the main looper and holds the manager only weakly, so a message that fires after the
     * manager is gone does nothing.
     */
    private static class CloseEngineTimerHandler extends Handler {
        private final static int HANDLE_CLOSE_ENGINE_IN_FIVE_SECS = 1;

        private final WeakReference<LanguageEngineManager> mWeakRef;

        public CloseEngineTimerHandler(LanguageEngineManager languageEngineManager) {
            super(Looper.getMainLooper());
            mWeakRef = new WeakReference<LanguageEngineManager>(languageEngineManager);
        }

        public void delayedCloseEngine() {
            // Calling this restarts the countdown: any pending close is cancelled, so switching
            // again within five seconds pushes every queued close back.
            discardPreviousCloseEngineMessage();
            sendMessageDelayed(obtainMessage(HANDLE_CLOSE_ENGINE_IN_FIVE_SECS), CLOSE_ENGINE_DELAY_PERIOD);
        }

        public void discardPreviousCloseEngineMessage() {
            removeMessages(HANDLE_CLOSE_ENGINE_IN_FIVE_SECS);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLE_CLOSE_ENGINE_IN_FIVE_SECS:
                    LanguageEngineManager languageEngineManager = mWeakRef.get();
                    if (languageEngineManager == null) {
                        return;
                    }

                    final ConcurrentLinkedQueue<AsyncLanguageEngineHelper> closingEngQueue = languageEngineManager.mClosingEngQueue;
                    // Each message closes exactly one queued engine. For example, with two engines
                    // queued at 0 ms, the first closes at 5000 ms and the second at 10000 ms.
                    if (closingEngQueue.size() > 0) {
                        final AsyncLanguageEngineHelper engHelper = closingEngQueue.poll();
                        engHelper.close();
                    }

                    if (closingEngQueue.size() > 0) {
                        //queue up another delayed close of engine
                        sendMessageDelayed(obtainMessage(HANDLE_CLOSE_ENGINE_IN_FIVE_SECS), CLOSE_ENGINE_DELAY_PERIOD);
                    }

                    return;
                default:
                    super.handleMessage(message);
            }
        }
    }

    private static class LazyHolder {
        private static final LanguageEngineManager INSTANCE = new LanguageEngineManager();
    }

    static {
        // Each engine singleton is wrapped once here, so every locale that maps to the same engine
        // name gets the same helper instance.
        mXt9Engine = AsyncLanguageEngineHelper.getAsyncEngine(AlphaInputEngine.getInstance());
        mWnnCnEngine = AsyncLanguageEngineHelper.getAsyncEngine(WnnChineseEngine.getInstance());
        mWnnJpEngine = AsyncLanguageEngineHelper.getAsyncEngine(WnnJapaneseEngine.getInstance());
        mLatinIMEEngine = AsyncLanguageEngineHelper.getAsyncEngine(LatinIMEEngine.getInstance());

        mLanguageEngineMap = new HashMap<String, AsyncLanguageEngineHelper>();
        mLanguageVendorMap = new HashMap<String, LanguageEngineVendor>();
    }

    private LanguageEngineManager() {
        mCloseEngineTimerHandler = new CloseEngineTimerHandler(this);
    }

    /**
     * Maps a config engine name to its shared helper. A name outside the four accepted ones throws
     * IllegalStateException, which stops map initialisation.
     */
    private static AsyncLanguageEngineHelper getEngine(final String engineName) {
        AsyncLanguageEngineHelper iLanguageEngine;

        switch (engineName) {
            case "sibyl":
                iLanguageEngine = mLatinIMEEngine;
                break;
            case "xt9":
                iLanguageEngine = mXt9Engine;
                break;
            case "omron-cn":
                iLanguageEngine = mWnnCnEngine;
                break;
            case "omron-jp":
                iLanguageEngine = mWnnJpEngine;
                break;
            default:
                throw new IllegalStateException("Engine Values should be one of sibyl, xt9, omron-cn or omron-jp");
        }

        return iLanguageEngine;
    }

    /**
     * Get a reference to the {@link LanguageEngineManager}
     *
     * @return {@link LanguageEngineManager}
     */
    public static LanguageEngineManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Fills the vendor map on first use under its own lock. Because the test is size()==0, an
     * empty config array causes the array to be re-read on every call.
     */
    public static Map<String, LanguageEngineVendor> getLanguageEngineVendorMap(Context context) {
        synchronized (mLanguageVendorMap) {
            if (mLanguageVendorMap.size() == 0) {
                initLanguageVendorMapLocked(context);
            }
        }

        return mLanguageVendorMap;
    }

    /**
     * Lookup is case-insensitive because keys are stored lowercased. For example, Locale "en_US"
     * gives "en_us". A locale missing from the config falls back to mXt9Engine rather than
     * returning null.
     */
    public static AsyncLanguageEngineHelper getLocaleEngine(final Context context, final String locale) {
        synchronized (mLanguageEngineMap) {
            if (mLanguageEngineMap.size() == 0) {
                initLanguageEngineMapLocked(context);
            }
        }

        // A null locale fails here with a NullPointerException.
        String localeLowerCase = locale.toLowerCase();

        if (mLanguageEngineMap.containsKey(localeLowerCase)) {
            return mLanguageEngineMap.get(localeLowerCase);
        }

        return mXt9Engine;
    }

    /**
     * Groups the four engine names into three vendor constants, and both names beginning "omron"
     * share one vendor. Unknown names throw, as in getEngine.
     */
    private static LanguageEngineVendor getVendor(String engineName) {
        LanguageEngineVendor vendor = null;
        switch (engineName) {
            case "sibyl":
                vendor = LanguageEngineVendor.AMAZON;
                break;
            case "xt9":
                vendor = LanguageEngineVendor.NUANCE;
                break;
            case "omron-cn":
            case "omron-jp":
                vendor = LanguageEngineVendor.OMRON;
                break;
            default:
                throw new IllegalStateException("Engine Values should be one of sibyl, xt9, omron-cn or omron-jp");
        }

        return vendor;
    }

    /**
     * Must be called while holding the mLanguageEngineMap lock. Each entry is split on ':'; only
     * parts 0 and 1 are used, so any extra parts are ignored.
     */
    private static void initLanguageEngineMapLocked(final Context context) {
        if (context == null) {
            Log.e(TAG, "FATAL! context cannot be null");
            throw new IllegalStateException("Context cannot be null");
        }

        final String[] langEngineMapping = context.getResources().getStringArray(R.array.config_lang_engine_mapping);

        for (String langEng : langEngineMapping) {
            String[] langEngMap = langEng.split(":");
            validateLangEngineEntry(langEngMap);
            String locale = langEngMap[0];
            String engine = langEngMap[1];

            AsyncLanguageEngineHelper languageEngine = getEngine(engine);
            mLanguageEngineMap.put(locale.toLowerCase(), languageEngine);
        }
    }

    /**
     * Same parsing as the engine map, but locale keys are stored exactly as written in config
     * rather than lowercased. This method does not check for a null context.
     */
    private static void initLanguageVendorMapLocked(final Context context) {
        final String[] langEngineMapping = context.getResources().getStringArray(R.array.config_lang_engine_mapping);

        for (String langEng : langEngineMapping) {
            String[] langEngMap = langEng.split(":");
            validateLangEngineEntry(langEngMap);

            String locale = langEngMap[0];
            String engine = langEngMap[1];

            LanguageEngineVendor vendor = getVendor(engine);
            mLanguageVendorMap.put(locale, vendor);
        }
    }

    /**
     * Catches entries that contain no ':' (split returns one element); other shapes are left to
     * getEngine and getVendor.
     */
    private static void validateLangEngineEntry(String[] entry) {
        if (entry.length < 2) {
            Log.e(TAG, "There seems to be a fault in config_lang_engine_mapping, please make sure the languages are int the right format");
            throw new IllegalStateException("Illegal format in config_lang_engine_mapping");
        }
    }

    /**
     * Add a word to all alive engines
     *
     * @param word the word to be added
     */
    public void addWord(final String word) {
        // Only engines recorded by initEngines receive the word. An engine obtained only through
        // the locale getters is not reached.
        for (ILanguageEngine engine : mEnginesAlive) {
            engine.onCommand(ILanguageEngine.Command.ADD_WORD, word);
        }
    }

    /**
     * Delete the exported DLM files of all alive engines.
     */
    public void cleanUp() {
        final Iterator<ILanguageEngine> iterator = mEnginesAlive.iterator();
        while (iterator.hasNext()) {
            ILanguageEngine engine = iterator.next();

            Pair<String, String[]> engineBackupInfo = engine.getBackupInfo();
            if (engineBackupInfo == null) {
                continue;
            }
            // Each relative path in the pair's second element is resolved under the app's files
            // directory. A file that is already absent is skipped silently, and a failed delete is
            // only logged.
            for (String relPath : engineBackupInfo.second) {
                File exportedDLMFilePath = new File(BaseLanguageEngine.getAbsPathInDataDir(mContext
                        .getFilesDir().getPath(), relPath));
                if (exportedDLMFilePath.exists()) {
                    if (!exportedDLMFilePath.delete())
                        Log.e(TAG, "Failed to cleanup the exported DLM file!");
                }
            }
        }
    }

    /**
     * Close all {@link ILanguageEngine}
     */
    public synchronized void closeEngines() {
        // Closes the alive engines but leaves them in mEnginesAlive, so a later initEngines
        // re-initialises them instead of rebuilding the list.
        final Iterator<ILanguageEngine> iterator = mEnginesAlive.iterator();
        while (iterator.hasNext()) {
            final ILanguageEngine engine = iterator.next();
            engine.close();
        }
    }

    /**
     * Get all {@link ILanguageEngine}  <path, dlm_files> that can be backed up
     * from.
     *
     * @return list of all backup information
     */
    public ArrayList<Pair<String, String[]>> getBackupInfoList() {
        // Engines that return null backup info are left out, so the list may be shorter than the
        // number of alive engines.
        final ArrayList<Pair<String, String[]>> infoList = new ArrayList<Pair<String, String[]>>();
        final Iterator<ILanguageEngine> iterator = mEnginesAlive.iterator();
        while (iterator.hasNext()) {
            ILanguageEngine engine = iterator.next();
            final Pair<String, String[]> engineBackupInfo = engine.getBackupInfo();
            if (engineBackupInfo != null) {
                infoList.add(engineBackupInfo);
            }
        }
        return infoList;
    }

    /**
     * Get the engine for the given locale for input; the previously used
     * engine is closed after a delay.
     *
     * @param applicationContext the application context
     * @param locale             locale for which engine needs to be resolved
     * @return {@link ILanguageEngine}
     */
    public synchronized AsyncLanguageEngineHelper getEngineByLocaleForInput
    (final Context applicationContext, final Locale locale) {

        final String localeStr = locale.toString();
        mContext = applicationContext;

        final AsyncLanguageEngineHelper engine = getLocaleEngine(applicationContext, localeStr);
        // Identity comparison works because getLocaleEngine hands out the shared helper instances.
        // Switching between locales that map to the same engine skips init and leaves the close
        // queue untouched.
        if (mEngine != engine) {
            // If init of the new engine fails, mEngine keeps the old engine and that engine is
            // returned.
            if (engine.init(mContext)) {

                if (mEngine != null) {
                    // Removing the incoming engine first keeps a pending delayed close from
                    // shutting down the engine that is about to be used. For example, a switch A
                    // to B to A within five seconds takes A back out of the queue.
                    mClosingEngQueue.remove(engine);
                    mClosingEngQueue.add(mEngine);
                    mCloseEngineTimerHandler.delayedCloseEngine();
                }

                mEngine = engine;
            }
        }

        return mEngine;
    }

    public synchronized AsyncLanguageEngineHelper getEngineByLocaleForSpellChecker
            (final Context context, final Locale locale) {

        final String localeStr = locale.toString();

        mContext = context;

        // Uses the same locale lookup as input, but it does not change mEngine or the close queue.
        // It returns null when init fails, so callers must handle null.
        final AsyncLanguageEngineHelper spellCheckEngine = getLocaleEngine(context, localeStr);

        if (spellCheckEngine.init(context)) {
            return spellCheckEngine;
        }

        return null;
    }

    /**
     * Initialize all the {@link ILanguageEngine}s
     *
     * @param applicationContext the application context
     */
    public synchronized void initEngines(final Context applicationContext) {
        mContext = applicationContext;
        // Only the first call builds the alive list, keeping each engine whose init succeeds.
        // Later calls re-initialise the list's members, so an engine that failed the first time is
        // never retried here.
        if (mEnginesAlive.isEmpty()) {
            ILanguageEngine[] enginesToBeInit = {mXt9Engine, mWnnCnEngine, mWnnJpEngine,
                    mLatinIMEEngine};
            for (ILanguageEngine engine : enginesToBeInit) {
                if (engine.init(mContext)) {
                    mEnginesAlive.add(engine);
                }
            }
            return;
        }

        // re-initialize the engines that are already alive

        final Iterator<ILanguageEngine> iterator = mEnginesAlive.iterator();
        while (iterator.hasNext()) {
            ILanguageEngine engine = iterator.next();
            engine.init(mContext);
        }
    }

    /**
     * Signal backup to all active {@link ILanguageEngine}
     */
    public void onBackUp() {
        // One holder per alive engine is created before any command is sent, so a callback that
        // fires right away finds its entry in the map.
        final HashMap<ILanguageEngine, c<Boolean>> holderMap =   new HashMap<>();
        for( final ILanguageEngine engine : mEnginesAlive) {
            holderMap.put(engine, new c<Boolean>(""));
        }

        for( final ILanguageEngine engine : mEnginesAlive) {
            engine
            .onCommand(ILanguageEngine.Command.BACKUP_USER_DATA,
                    new ILanguageEngine.CommandCallbackRequest() {

                        @Override
                        public void onRequestCompleted(boolean result) {
                            // The engine's completion result is passed to the holder kept for that
                            // engine.
                            holderMap.get(engine).a(result);
                        }
                    });
        }

        for( final ILanguageEngine engine : mEnginesAlive) {
            // b(false) is called on every holder after all commands have been sent. The values it
            // returns are not used in this method.
            holderMap.get(engine).b(false);
        }
    }

    /**
     * Signal restore to all active {@link ILanguageEngine}
     */
    public void onRestore() {
        // Same three-phase pattern as onBackUp: create holders, send commands with callbacks, then
        // call b(false) on each holder.
        final HashMap<ILanguageEngine, c<Boolean>> holderMap =   new HashMap<>();
        for( final ILanguageEngine engine : mEnginesAlive) {
            holderMap.put(engine, new c<Boolean>(""));
        }

        for( final ILanguageEngine engine : mEnginesAlive) {
            engine
            .onCommand(ILanguageEngine.Command.RESTORE_USER_DATA,
                    new ILanguageEngine.CommandCallbackRequest() {

                        @Override
                        public void onRequestCompleted(boolean result) {
                            holderMap.get(engine).a(result);
                        }
                    });
        }

        for( final ILanguageEngine engine : mEnginesAlive) {
            holderMap.get(engine).b(false);
        }
    }

    /**
     * Called when user deregisters
     */
    public void onUserDeregistrated() {
        final HashMap<ILanguageEngine, c<Boolean>> holderMap =   new HashMap<>();
        for( final ILanguageEngine engine : mEnginesAlive) {
            holderMap.put(engine, new c<Boolean>(""));
        }

        for( final ILanguageEngine engine : mEnginesAlive) {
            engine
            .onCommand(ILanguageEngine.Command.CLEAR_USER_DATA,
                    new ILanguageEngine.CommandCallbackRequest() {

                        @Override
                        public void onRequestCompleted(boolean result) {
                            holderMap.get(engine).a(result);
                        }
                    });
        }

        Boolean result;
        for( final ILanguageEngine engine : mEnginesAlive ) {
            // Here the value returned by b(false) is taken as the outcome of the clear. A false
            // value is logged as an error, and every engine's value is then logged at debug level.
            result = holderMap.get(engine).b(false);
            if( !result ) {
                Log.e(TAG, "failed to clear " + engine.toString() +" user dictionary!");
            }
            Log.d(TAG, "reset "+ engine.toString() +" dictionary" + result );
        }
    }

    /**
     * Close the current input engine and all engines waiting to be closed
     */
    public synchronized void resetEnginesForInput() {

        // The current engine closes at once instead of being queued. Cancelling the pending timer
        // message afterwards keeps the handler from polling a queue that is drained synchronously
        // below.
        if (mEngine != null) {
            mEngine.close();
        }
        mEngine = null;

        mCloseEngineTimerHandler.discardPreviousCloseEngineMessage();
        final ConcurrentLinkedQueue<AsyncLanguageEngineHelper> closingEngQueue = mClosingEngQueue;
        while (closingEngQueue.size() > 0) {
            final AsyncLanguageEngineHelper engHelper = closingEngQueue.poll();
            engHelper.close();
        }
    }

    /**
     * Vendor groups that getVendor assigns to each configured locale.
     */
    public enum LanguageEngineVendor {
        AMAZON, NUANCE, OMRON
    }
}
