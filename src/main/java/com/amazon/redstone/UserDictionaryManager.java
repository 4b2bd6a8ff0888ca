package com.amazon.redstone;

import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary.Words;
import android.text.TextUtils;

import com.amazon.redstone.utils.ContentProviderHelper;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.android.inputmethod.latin.utils.LocaleIdUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;

import java.util.Locale;

/**
 * A class to manage getting the User Dictionary locally from the user dictionary provider.
 */
public class UserDictionaryManager extends ContentProviderHelper {
    private static final String TAG = "UserDictionaryManager";
    /**
     * Created lazily only once. The context from the first call is kept, and contexts passed later
     * are ignored.
     */
    private static UserDictionaryManager sInstance = null;
    private final LanguageEngineManager mLanguageEngineManager = LanguageEngineManager.getInstance();

    private UserDictionaryManager(Context context) {
        super(context, Words.CONTENT_URI);
    }

    /**
     * Get the current instance
     * @param context the context
     * @return the instance
     */
    public synchronized static UserDictionaryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDictionaryManager(context);
        }
        // a former service closed it
        sInstance.reopen();

        return sInstance;
    }

    private static class UserDictionaryConstants {
        // columns we need from the user dictionary
        public static final int WORD_INDEX = 1;
        public static final int LOCALE_INDEX = 2;
        public static final String[] PROJECTION = { // only want these columns
                Words._ID, // index 0
                Words.WORD, // index 1
                Words.LOCALE // index 2
        };

        // restrict the number of words read from the provider
        private static final int MAX_PROVIDER_QUERY_LIMIT = 1000;
        /**
         * Ordering by _ID descending reads only the newest 1000 words. With 1500 stored words, the
         * oldest 500 are never added.
         */
        public static final String ORDER_BY_WITH_LIMIT = Words._ID + " DESC LIMIT "
                + MAX_PROVIDER_QUERY_LIMIT;
    }

    /**
     * Adds the newest user dictionary words to the language engines.
     */
    @Override
    public void runTask() {
        Cursor cursor = mContext.getContentResolver().query(
                Words.CONTENT_URI,
                UserDictionaryConstants.PROJECTION,
                null,
                null,
                // the limit is appended to the sort order
                UserDictionaryConstants.ORDER_BY_WITH_LIMIT);
        // When the query returns no cursor, the engines are never opened, so there is nothing to
        // close.
        if (cursor == null) {
            return;
        }

        try {
            // The engines are opened inside the try so the finally block closes them and the
            // cursor even if adding a word throws.
            mLanguageEngineManager.initEngines(mContext);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String word = cursor.getString(UserDictionaryConstants.WORD_INDEX);

                    Locale locale = LocaleUtils.toLocale(
                            cursor.getString(UserDictionaryConstants.LOCALE_INDEX));
                    int localeId = (locale == null) ?
                            Integer.MIN_VALUE : LocaleIdUtils.getLocaleId(locale, -1);

                    // Null or empty words are never passed to the engine.
                    if (!TextUtils.isEmpty(word) && localeId != -1) {
                        mLanguageEngineManager.addWord(word);
                    }

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
            mLanguageEngineManager.closeEngines();
        }
    }
}
