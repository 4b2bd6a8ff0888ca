package com.amazon.textinput.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.amazon.textinput.engine.iwnn.WnnChineseEngine;
import com.amazon.textinput.engine.iwnn.WnnJapaneseEngine;
import com.amazon.textinput.engine.latinime.LatinIMEEngine;
import com.amazon.textinput.engine.xt9.alpha.AlphaInputEngine;
import com.amazon.textinput.profanity.ProfanityFilter;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Runs the engine LanguageEngineManager picks for a locale against a real EditText, the way the
 * keyboard service does: start input with the field's connection, send keys and commands, and
 * record what the engine reports back (on the main thread, through AsyncLanguageEngineHelper).
 */
public class EngineHarness implements ILanguageEngine.StatusUpdateListener {
    /** The input method whose current connection is the EditText's. */
    public static class Ims extends InputMethodService {
        InputConnection connection;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }
    }

    public final EditText edit;
    public final AsyncLanguageEngineHelper engine;
    public final EditorInfo editorInfo = new EditorInfo();
    public List<ILanguageEngine.Candidate> candidates;
    public final List<String> messages = new ArrayList<>();
    public final List<String> learningRequests = new ArrayList<>();
    public final List<Object> aiAnswers = new ArrayList<>();
    public Boolean dictionaryLoaded;
    private final Ims mIms;

    public EngineHarness(Locale locale, boolean autoCorrect) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        edit = new EditText(activity);
        activity.setContentView(edit);
        edit.requestFocus();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT;
        editorInfo.packageName = activity.getPackageName();
        mIms = Robolectric.buildService(Ims.class).create().get();
        mIms.connection = edit.onCreateInputConnection(editorInfo);
        // as the keyboard service does when it starts
        ProfanityFilter.init(RuntimeEnvironment.getApplication());
        resetEngines(locale);
        engine = LanguageEngineManager.getInstance().getEngineByLocaleForInput(RuntimeEnvironment.getApplication(), locale);
        engine.onCommand(ILanguageEngine.Command.SET_INPUT_LOCALE, locale.toString());
        final HashMap<String, Object> settings = new HashMap<>();
        settings.put(ILanguageEngine.SettingsKey.AUTO_CORRECTION, autoCorrect);
        settings.put(ILanguageEngine.SettingsKey.AUTO_CAP, false);
        settings.put(ILanguageEngine.SettingsKey.SUGGESTIONS_ENABLED, true);
        settings.put(ILanguageEngine.SettingsKey.INPUT_WORD_LEARNING, true);
        engine.onCommand(ILanguageEngine.Command.LOAD_SETTINGS, settings);
        engine.startInput(mIms, editorInfo, this, false);
        idle();
    }

    /**
     * Closes the engine an earlier test's keyboard service may have left running on its own
     * application, so that the next pick starts the engine on this test's.
     */
    public static void resetEngines(Locale locale) {
        final LanguageEngineManager manager = LanguageEngineManager.getInstance();
        manager.getEngineByLocaleForInput(RuntimeEnvironment.getApplication(), locale);
        manager.resetEnginesForInput();
        final ILanguageEngine[] engines = {AlphaInputEngine.getInstance(), WnnChineseEngine.getInstance(),
                WnnJapaneseEngine.getInstance(), LatinIMEEngine.getInstance()};
        for (ILanguageEngine e : engines) {
            final AsyncLanguageEngineHelper helper = AsyncLanguageEngineHelper.getAsyncEngine(e);
            while (helper.isRunning()) {
                helper.close();
            }
        }
    }

    /** Lets the engine thread and the main thread run until both are idle. */
    public void idle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitting) {
                        // a looper that is shutting down has nothing more to run
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public void key(int code) {
        engine.onCodeInput(code, -1, -1, false);
        idle();
    }

    public void type(String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            key(text.codePointAt(i));
        }
    }

    public void command(ILanguageEngine.Command command, Object data) {
        engine.onCommand(command, data);
        idle();
    }

    public String text() {
        return edit.getText().toString();
    }

    public List<String> words() {
        final List<String> words = new ArrayList<>();
        if (candidates != null) {
            for (ILanguageEngine.Candidate c : candidates) {
                words.add(c.mWord);
            }
        }
        return words;
    }

    /** Picks the candidate showing the word. */
    public void pick(String word) {
        for (ILanguageEngine.Candidate c : candidates) {
            if (c.mWord.equals(word)) {
                engine.onCandidateSelected(c);
                idle();
                return;
            }
        }
        throw new AssertionError(word + " is not among " + words());
    }

    /** Ends the input and closes the engines, so the next test starts them afresh. */
    public void close() {
        engine.stopInput();
        idle();
        LanguageEngineManager.getInstance().resetEnginesForInput();
    }

    @Override
    public void onShowMessage(String message) {
        messages.add(message);
    }

    @Override
    public void onComposingStateChanged(ILanguageEngine.ComposingState state) {
    }

    @Override
    public void onCandidateUpdated(ArrayList<ILanguageEngine.Candidate> list) {
        candidates = list;
    }

    @Override
    public void onActiveCandidateUpdated(int index) {
    }

    @Override
    public void onLearningApprovalRequested(String word, int id) {
        learningRequests.add(word);
    }

    @Override
    public void onInputProcessed() {
    }

    @Override
    public void onAutoCapModeChanged(ILanguageEngine.ShiftState shiftState) {
    }

    @Override
    public void onDictationRequested(ILanguageEngine.DictationRequest request) {
    }

    @Override
    public void onDictionaryLoaded(boolean loaded) {
        dictionaryLoaded = loaded;
    }

    @Override
    public void onFinishCachingTextForAnswerViewA11Y(KeyboardLayoutInfo keyboardLayout) {
    }

    @Override
    public void onGetAIConfigError(String message, String type, int eventId) {
        aiAnswers.add(type);
    }

    @Override
    public void onChangeToneResponse(KeyboardLayoutInfo answer, int eventId) {
        aiAnswers.add(answer);
    }

    @Override
    public void onCandidateViewRequested(boolean isFetchingCandidates) {
    }

    @Override
    public void onSendChangeToneRequestError(String message, String type, int eventId) {
        aiAnswers.add(type);
    }

    @Override
    public void onFinishCachingTextForWaitingViewA11Y() {
    }

    @Override
    public void onFinishCachingTextForChangeToneViewA11Y() {
    }
}
