package com.amazon.textinput.engine.iwnn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Helper class for looking up the value stored for a kanji, kana or alphanumeric
 * character. The data files as csv are:
 * 
 * ja/kana_alpha_numeric.csv
 * ja/kanji_list.csv
 * 
 * Both files are loaded into a HashMap keyed by the character's code point,
 * with the second csv column as the value.
 */
public class JapaneseHelper {

    private static final String      KANA_SYMBOL_LIST = "ja/kana_alpha_numeric.csv";
    private static final String      KANJI_LIST       = "ja/kanji_list.csv";

    private static Context           mContext;

    private static HashMap<Integer, String> mJPChar;

    /**
     * Initialize the character database
     * 
     * @param context context used to open the assets
     */
    public static void init(final Context context) {
        mContext = context;
        // Each call starts a fresh map and drops earlier entries.
        mJPChar = new HashMap<Integer, String>(10000);

        loadList(KANA_SYMBOL_LIST);
        // Loaded after the kana list, so a duplicate code point keeps the kanji value.
        loadList(KANJI_LIST);
    }

    /**
     * This function will read the list of japanese characters as CSV and put
     * the entries into the HashMap
     * 
     * @param csvFile asset path of the csv file
     */
    private static void loadList(final String csvFile) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(mContext.getAssets().open(csvFile)));

            String line = null;
            String[] items;

            if (csvFile.equals(KANA_SYMBOL_LIST)) {
                while ((line = in.readLine()) != null) {
                    // Lines with a comma inside the value, or with an empty value, do not give
                    // exactly two items and are skipped.
                    items = line.split(",");
                    if (items.length == 2) {
                        // The first column is parsed by Integer.decode, so "0x" or "#" hex,
                        // leading-zero octal and decimal all work. A malformed number throws an
                        // unchecked exception that escapes init and stops loading.
                        mJPChar.put(Integer.decode(items[0]), items[1]);
                    }
                }
            }
            if (csvFile.equals(KANJI_LIST)) {
                while ((line = in.readLine()) != null) {
                    items = line.split(",");
                    if (items.length == 2) {

                        // key is the code point of the first character
                        mJPChar.put(items[0].codePointAt(0), items[1]);
                    }
                }
            }
        }
        catch (final FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Looks up the value stored for a character
     * 
     * @param ch code point of the character
     * @return String the stored value, or null if none
     */
    public static String lookUpChar(final int ch) {
        // Before init or after reset, every lookup returns null.
        if (mJPChar != null) {
            return mJPChar.get(ch);
        }
        return null;
    }

    /**
     * Deallocates cached JapaneseHelper data.
     */
    public static void reset() {
        mJPChar = null;
    }
}
