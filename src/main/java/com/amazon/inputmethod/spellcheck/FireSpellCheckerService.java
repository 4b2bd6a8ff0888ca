/*
 * Runs an Android spell-checker service that forwards text to a language engine chosen for the
 * current input locale and collects that engine's sentence suggestions. The service's onCreate
 * sets up the shared singletons, and each session then takes an engine helper in its own onCreate
 * and closes it in onClose. For each request the session checks the SDK level, that the engine is
 * running and that the spell-checker setting is on. It then sends texts of up to 512 characters
 * whole, or splits longer ones into sentences with BreakIterator. Each chunk is submitted
 * asynchronously and awaited through a BlockingResult, and every result is appended, in input
 * order, to one list shared across the request.
 */
package com.amazon.inputmethod.spellcheck;

import android.content.Context;
import android.os.Build;
import android.service.textservice.SpellCheckerService;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.textinput.engine.AsyncLanguageEngineHelper;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.latin.utils.BlockingResult;
import com.android.inputmethod.latin.utils.LocaleUtils;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A SpellCheckerService implementation
 */
public class FireSpellCheckerService extends SpellCheckerService {

    private static final String logTag = FireSpellCheckerService.class.getSimpleName();
    /**
     * Assigned in onCreate and passed to every session that createSession builds.
     */
    private LanguageEngineManager engineManager;


    @Override
    public Session createSession() {
        return new SpellCheckSession(this, engineManager);
    }
    
    @Override
    public void onCreate() {
        // The bootstrap supplies the input locale that each session reads in its onCreate, and
        // SettingsManager must be initialized before any session is constructed, because a session
        // field calls getInstance when the session is created.
        engineManager = LanguageEngineManager.getInstance();
        LatinEngineBootstrap.initialize(this);
        ScreenReaderManager.init(this);
        SettingsManager.initialize(this);
    }

    /**
     * Implements a single session of spell-check
     */
    private static class SpellCheckSession extends SpellCheckerService.Session {
        private Context context;
        private LanguageEngineManager engineManager;

        public SpellCheckSession(Context context, LanguageEngineManager engineManager) {
            this.context = context;
            this.engineManager = engineManager;
        }

        private final SettingsManager inputSettings = SettingsManager.getInstance();
        /**
         * Null until onCreate runs, and stays null if no engine is found; every request then
         * returns an empty array.
         */
        private AsyncLanguageEngineHelper engineHelper;

        @Override
        public void onClose() {
            if (engineHelper != null) {
                // This session is no longer used, so close the engine.
                engineHelper.close();
            }
        }

        @Override
        public void onCreate() {
            Locale inputLocale = LatinEngineBootstrap.getInstance().getInputLocale();
            // Read before getEngineByLocaleForSpellChecker, so it shows whether the engine was
            // already running; only an engine that was not running gets settings loaded and its
            // input locale set.
            final boolean running = LanguageEngineManager.getLocaleEngine(context,
                    inputLocale.toString()).isRunning();
            engineHelper = engineManager.getEngineByLocaleForSpellChecker(context, inputLocale);

            if (engineHelper != null && !running) {
                SettingsManager.getInstance().loadSettingsInLocale(context, inputLocale, null);
                engineHelper.onCommand(ILanguageEngine.Command.SET_INPUT_LOCALE,
                        inputLocale.toString());
            }
        }

        private boolean isSdkSupported() {
            // Sentence-level suggestions through onGetSentenceSuggestionsMultiple exist only from
            // API level 16.
            return Build.VERSION.SDK_INT >= 16;
        }

        // The input cannot exceed a certain length to be spell-checked
        private static final int MAX_INPUT_LENGTH = 512;

        private void spellCheckChunk(final String chunk, final int offset, final int cookie, 
            final int seqNum, final int suggestionNum, 
            final ArrayList<SentenceSuggestionsInfo> lastResortResult) {
            // The engine's onGetSuggestions callback fills this box, and get below blocks with a
            // timeout of 5000; a null result adds nothing, so that chunk has no entry in the
            // output.
            final BlockingResult<SentenceSuggestionsInfo> resBox =
                new BlockingResult<SentenceSuggestionsInfo>("");

            engineHelper.onCommand(ILanguageEngine.Command.SPELL_CHECKING, 
                    new ILanguageEngine.SpellCheckingRequest() {
                @Override
                public int getOffset() {
                    // Position of the chunk inside the original TextInfo text: 0 for a whole text,
                    // the sentence start for a split one.
                    return offset;
                }

                @Override
                public int getCookie() {
                    return cookie;
                }

                @Override
                public int getSeqNum() {
                    return seqNum;
                }

                @Override
                public int getSuggestionsLimit() {
                    return suggestionNum;
                }

                @Override
                public String getInput() {
                    return chunk;
                }

                @Override
                public void onGetSuggestions(SentenceSuggestionsInfo res) {
                    resBox.set(res);
                }
            });

            SentenceSuggestionsInfo res = resBox.get(null, 5000);
            if (res != null) {
                lastResortResult.add(res);
            }
        }

        private void splitIntoSentences(String input, int cookie, 
                final int seqNum, final int suggestionNum, 
                ArrayList<SentenceSuggestionsInfo> lastResortResult) {
            // Sentence boundaries follow the session locale, and the default locale is used when
            // it cannot be parsed.
            Locale curLocale = LocaleUtils.parseLocale(getLocale());
            BreakIterator bi;
            if (curLocale == null) {
                bi = BreakIterator.getSentenceInstance();
            } else {
                bi = BreakIterator.getSentenceInstance(curLocale);
            }
            
            bi.setText(input);

            int start = bi.first();
            int end = bi.next();
            // Example: a 700-character text with boundaries at 300 and 700 gives chunks [0,300) at
            // offset 0 and [300,700) at offset 300; a single 600-character sentence would be
            // logged and dropped.
            while (end != BreakIterator.DONE) {
                String sentence = input.substring(start, end);
                if (sentence.length() > MAX_INPUT_LENGTH) {
                    Log.w(logTag, "spell checking request ignored, as " +
                          "input sentence is too long: " + sentence.length());
                } else if (sentence.length() > 0) {
                    spellCheckChunk(sentence, start, cookie, 
                            seqNum, suggestionNum, lastResortResult); 
                }
                start = end;
                end = bi.next();
            }
        }

        private void spellCheckText(String input, int cookie, final int seqNum, 
            final int suggestionNum,
            ArrayList<SentenceSuggestionsInfo> lastResortResult) {
            spellCheckChunk(input, 0, cookie, seqNum, suggestionNum, lastResortResult);
        }

        /**
         * Returns candidates for the spell-check request
         * This legacy API isn't supported and always returns null
         */
        @Override
        public SuggestionsInfo onGetSuggestions(TextInfo textInfo, final int suggestionsLimit) {
            return null;
        }

        /**
         * Returns a list of candidates for the multiple spell-check requests
         * The candidates per request are limited by suggestionsLimit argument
         */
        @Override
        public SentenceSuggestionsInfo[] onGetSentenceSuggestionsMultiple(
                TextInfo[] textInfos, int suggestionsLimit) {
            if (!isSdkSupported()) {
                Log.e(logTag, "Sentence spell check is not supported on "
                        + "this platform, but accidentally called.");
                // Falls back to the superclass behaviour instead of calling into the engine.
                return super.onGetSentenceSuggestionsMultiple(textInfos, suggestionsLimit);
            }
            ArrayList<SentenceSuggestionsInfo> lastResortResult = 
                new ArrayList<SentenceSuggestionsInfo>();
            // A missing or stopped engine, or a disabled spell-checker, yields an empty array
            // rather than null.
            if (engineHelper == null 
                || !engineHelper.isRunning()
                || !inputSettings.getCurrentSettings().spellCheckerEnabled) {
                return lastResortResult.toArray(new SentenceSuggestionsInfo[0]);
            }

            // A text of exactly 512 characters is still sent whole, and a split text can add
            // several entries that share one cookie and sequence.
            for (TextInfo ti : textInfos) {
                String input = ti.getText();
                if (input.length() <= MAX_INPUT_LENGTH) { // it fits to the limit
                    spellCheckText(input, ti.getCookie(), ti.getSequence(), suggestionsLimit,
                            lastResortResult);
                } else { // split the input into sentences and spell-check them individually
                    splitIntoSentences(input, ti.getCookie(), ti.getSequence(), suggestionsLimit,
                            lastResortResult);
                }
            }
            return lastResortResult.toArray(new SentenceSuggestionsInfo[0]);
        }
    }
}
