package com.amazon.textinput.engine.iwnn;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.amazon.textinput.engine.BaseLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;

/**
 * The Japanese (iWnn) engine. For now it types what the keys give, as BaseLanguageEngine does,
 * without predictions.
 */
public class WnnJapaneseEngine extends BaseLanguageEngine {
    private static final WnnJapaneseEngine INSTANCE = new WnnJapaneseEngine();

    private WnnJapaneseEngine() {
    }

    public static ILanguageEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    protected void resetInput() {
    }

    @Override
    public void setLooper(Looper looper) {
    }

    @Override
    public void onCommand(Command command, Object data) {
        handleCommand(command, data);
    }

    @Override
    public void onDictationTextInput(String text) {
        onTextInput(text);
    }

    /** No candidates are offered, so none is selected. */
    @Override
    public void onCandidateSelected(Candidate candidate) {
    }

    /** Nothing is learned, so there is nothing to back up. */
    @Override
    public Pair<String, String[]> getBackupInfo() {
        return null;
    }
}
