package com.amazon.textinput.engine.iwnn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.BufferedReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the native iWnn conversion engine (pinyin to hanzi, kana to kanji), which can't be
 * had. It converts through a plain reading-to-words table named by the dictionary configuration
 * the engine copied to its files directory, and keeps what the user picks: a learning file
 * (how often each word was picked for its reading) and a user file (phrases the user built from
 * several picks for one input), both beside the configuration.
 *
 * Configuration ("key=value" lines): dictionary, learning and user name files in its folder.
 * Dictionary: one reading a line, then its words, most common first, separated by spaces.
 */
public class WnnWrapper {
    private static final int MAX_INPUT_LENGTH = 64;
    private static final int MAX_COMPLETIONS = 8;
    /** The fuzzy pinyin pairs in the order of the settings (c=ch s=sh z=zh f=h g=k l=n l=r ...). */
    private static final String[][] FUZZY_PAIRS = {{"ch", "c"}, {"sh", "s"}, {"zh", "z"}, {"h", "f"}, {"k", "g"},
            {"n", "l"}, {"r", "l"}, {"ang", "an"}, {"eng", "en"}, {"ing", "in"}, {"iang", "ian"}, {"uang", "uan"}};

    /** Candidates of one prediction. */
    public static class WnnResult {
        public String[] resultStrings;

        WnnResult(String[] results) {
            resultStrings = results;
        }
    }

    private final Map<String, List<String>> mTable = new LinkedHashMap<>();
    private final Map<String, List<String>> mUserWords = new LinkedHashMap<>();
    private final Map<String, Integer> mLearned = new HashMap<>();
    private File mLearningFile;
    private File mUserFile;
    private boolean mLearning = true;
    private boolean[] mFuzzy;

    private String mInput = "";
    private final List<String> mResultWords = new ArrayList<>();
    private final List<Integer> mResultLengths = new ArrayList<>();
    /** The picks made for the current input, joined into a user phrase once it is all consumed. */
    private final StringBuilder mPhraseWord = new StringBuilder();
    private String mPhraseReading;
    private int mPhrasePicks;

    public static int getMaxInputLength() {
        return MAX_INPUT_LENGTH;
    }

    /** Loads the table named by the configuration and the user's learning beside it. */
    public boolean setDictionary(String confPath, int type) {
        final File conf = new File(confPath);
        final Properties props = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(conf), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            return false;
        }
        final File dir = conf.getParentFile();
        mTable.clear();
        read(new File(dir, props.getProperty("dictionary", "")), mTable);
        mLearningFile = new File(dir, props.getProperty("learning", "learning"));
        mUserFile = new File(dir, props.getProperty("user", "user"));
        loadLanguageData();
        return !mTable.isEmpty();
    }

    private static void read(File file, Map<String, List<String>> into) {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] items = line.trim().split("\\s+");
                for (int i = 1; i < items.length; i++) {
                    add(into, items[0], items[i]);
                }
            }
        } catch (IOException e) {
            // an unreadable file adds nothing
        }
    }

    private static void add(Map<String, List<String>> into, String reading, String word) {
        List<String> words = into.get(reading);
        if (words == null) {
            words = new ArrayList<>();
            into.put(reading, words);
        }
        if (!words.contains(word)) {
            words.add(word);
        }
    }

    private void loadLanguageData() {
        mUserWords.clear();
        mLearned.clear();
        read(mUserFile, mUserWords);
        if (!mLearningFile.isFile()) {
            return;
        }
        // learning lines are "reading word count"
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(mLearningFile),
                StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] items = line.trim().split(" ");
                if (items.length == 3) {
                    mLearned.put(items[0] + ' ' + items[1], Integer.parseInt(items[2]));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable learning is dropped
        }
    }

    private String fuzzy(String reading) {
        if (mFuzzy == null) {
            return reading;
        }
        String s = reading;
        for (int i = 0; i < FUZZY_PAIRS.length && i < mFuzzy.length; i++) {
            if (mFuzzy[i]) {
                s = s.replace(FUZZY_PAIRS[i][0], FUZZY_PAIRS[i][1]);
            }
        }
        return s;
    }

    /** The words of a reading, the user's first, then by how often they were picked. */
    private List<String> wordsOf(String reading) {
        final List<String> words = new ArrayList<>();
        final String key = fuzzy(reading);
        for (Map<String, List<String>> map : new Map[] {mUserWords, mTable}) {
            for (Map.Entry<String, List<String>> e : map.entrySet()) {
                if (fuzzy(e.getKey()).equals(key)) {
                    for (String w : e.getValue()) {
                        if (!words.contains(w)) {
                            words.add(w);
                        }
                    }
                }
            }
        }
        final List<String> byUse = new ArrayList<>(words);
        byUse.sort((a, b) -> count(reading, b) - count(reading, a));
        return byUse;
    }

    private int count(String reading, String word) {
        final Integer n = mLearned.get(reading + ' ' + word);
        return n == null ? 0 : n;
    }

    private void result(String word, int length) {
        if (!mResultWords.contains(word)) {
            mResultWords.add(word);
            mResultLengths.add(length);
        }
    }

    /**
     * Words for the whole input, then words of longer readings that start with it, then words
     * for its leading part (which consume only that part).
     */
    public WnnResult predict(String input) {
        if (!input.startsWith(mInput) || mPhraseReading == null) {
            mPhraseReading = input;
            mPhraseWord.setLength(0);
            mPhrasePicks = 0;
        }
        mInput = input;
        mResultWords.clear();
        mResultLengths.clear();
        if (input.isEmpty()) {
            return new WnnResult(new String[0]);
        }
        for (String w : wordsOf(input)) {
            result(w, input.length());
        }
        int completions = 0;
        final String key = fuzzy(input);
        for (String reading : mTable.keySet()) {
            if (completions < MAX_COMPLETIONS && reading.length() > input.length()
                    && fuzzy(reading).startsWith(key)) {
                result(mTable.get(reading).get(0), input.length());
                completions++;
            }
        }
        for (int len = input.length() - 1; len > 0; len--) {
            for (String w : wordsOf(input.substring(0, len))) {
                result(w, len);
            }
        }
        return new WnnResult(mResultWords.toArray(new String[0]));
    }

    /**
     * Learns the pick and returns how much of the input it consumed; -1 when it consumed all of
     * it, which ends the composition.
     */
    public int candidateSelected(int index) {
        if (index < 0 || index >= mResultWords.size()) {
            return -1;
        }
        final String word = mResultWords.get(index);
        final int length = mResultLengths.get(index);
        if (mLearning) {
            final String key = mInput.substring(0, length) + ' ' + word;
            mLearned.put(key, count(mInput.substring(0, length), word) + 1);
            mPhraseWord.append(word);
            mPhrasePicks++;
            if (length >= mInput.length() && mPhrasePicks > 1 && mPhraseReading != null) {
                add(mUserWords, mPhraseReading, mPhraseWord.toString());
            }
        }
        if (length >= mInput.length()) {
            mPhraseReading = null;
            mInput = "";
            return -1;
        }
        mInput = mInput.substring(length);
        return length;
    }

    public void setLearning(boolean enabled) {
        mLearning = enabled;
    }

    public void setFuzzyPinyin(boolean enabled, boolean[] pairs) {
        mFuzzy = enabled ? pairs : null;
    }

    /** Writes the learning and the user phrases to their files. */
    public void saveLanguageData() {
        if (mLearningFile == null) {
            return;
        }
        try (Writer l = new OutputStreamWriter(new FileOutputStream(mLearningFile), StandardCharsets.UTF_8);
             Writer u = new OutputStreamWriter(new FileOutputStream(mUserFile), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Integer> e : mLearned.entrySet()) {
                l.write(e.getKey() + ' ' + e.getValue() + '\n');
            }
            for (Map.Entry<String, List<String>> e : mUserWords.entrySet()) {
                u.write(e.getKey() + ' ' + String.join(" ", e.getValue()) + '\n');
            }
        } catch (IOException e) {
            // nothing is kept on a full or missing disk
        }
    }

    public void clearLearning() {
        mLearned.clear();
        saveLanguageData();
    }

    public void clearUserDict() {
        mUserWords.clear();
        saveLanguageData();
    }

    public void close() {
        saveLanguageData();
    }
}
