package com.amazon.textinput.engine.iwnn;

/**
 * Stand-in for the native iWnn pinyin engine. It converts nothing: the only candidate of an
 * input is the input itself, so pinyin typed on the Chinese layout can still be committed.
 */
public class WnnWrapper {
    private static final int MAX_INPUT_LENGTH = 64;

    /** Candidates of one prediction. */
    public static class WnnResult {
        public String[] resultStrings;

        WnnResult(String[] results) {
            resultStrings = results;
        }
    }

    private String mDictionaryConf;

    public static int getMaxInputLength() {
        return MAX_INPUT_LENGTH;
    }

    /** Takes the dictionary configuration the engine copied to the files directory. */
    public boolean setDictionary(String confPath, int type) {
        mDictionaryConf = confPath;
        return true;
    }

    public WnnResult predict(String input) {
        return new WnnResult(input.isEmpty() ? new String[0] : new String[] {input});
    }

    /** The whole input is consumed by any candidate: -1 ends the composition. */
    public int candidateSelected(int index) {
        return -1;
    }

    public void setLearning(boolean enabled) {
    }

    public void setFuzzyPinyin(boolean enabled, boolean[] pairs) {
    }

    public void saveLanguageData() {
    }

    public void clearLearning() {
    }

    public void clearUserDict() {
    }

    public void close() {
    }
}
