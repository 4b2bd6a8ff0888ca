package com.amazon.redstone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.suggestions.CandidateBar;
import com.amazon.inputmethod.suggestions.CandidateView;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardSwitcher2;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Types on the shown keyboard as a finger does: touch events at the keys' places on the main
 * keyboard view (long presses and swipes too), taps on the candidate bar and the emoji palette.
 * Text is typed a character at a time (shift, the symbols keyboard or a key's more keys as each
 * character needs); names in braces press function keys: {shift} {delete} {enter} {space}
 * {emoji} {abc} {language} {symbols}, and {swipe:word} swipes a word, {pick:word} picks a
 * suggestion, {long:x} long-presses a key.
 */
final class Typist {
    private static final int LONG_PRESS_MILLIS = 600;
    private final ImeHost mHost;
    private long mDownTime;
    private InputMethodPrivilegedOperations mSystemOps;

    Typist(ImeHost host) {
        mHost = host;
    }

    /** The system changes the subtype to one of a locale on the qwerty layout. */
    void switchSubtype(String locale) {
        mHost.ime.onCurrentInputMethodSubtypeChanged(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale).setSubtypeMode("keyboard")
                .setSubtypeExtraValue("KeyboardLayoutSet=qwerty").build());
        idle();
    }

    /** The field takes this input type and action, and input starts on it again. */
    void startField(int inputType, int imeOptions) {
        mHost.editor.setInputType(inputType);
        mHost.editor.setImeOptions(imeOptions);
        final EditorInfo editorInfo = new EditorInfo();
        mHost.inputMethod.startInput(mHost.editor.onCreateInputConnection(editorInfo), editorInfo);
        idle();
    }

    /** The key of a letter in either case. */
    Key letter(char c) {
        final Key key = key(c);
        return key != null ? key : key(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
    }

    /**
     * Does the system's part for the language key: two input methods are enabled (so the key shows
     * once the keyboard reloads), and the system's switch to the next one changes the subtype to
     * the next of these locales, as the system tells the keyboard.
     */
    void enableLanguageSwitching(String... locales) {
        shadowOf(mHost.ime.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo(mHost.ime.getPackageName(), FireKeyboardService.class.getName(), "keyboard", null),
                new InputMethodInfo("other.keyboard", "other.keyboard.Ime", "other", null)));
        final IInputMethodPrivilegedOperations system = (IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IInputMethodPrivilegedOperations.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("switchToNextInputMethod")) {
                        final String current = LatinEngineBootstrap.getInstance().getCurrentSubtype().getLocale();
                        final int next = (Arrays.asList(locales).indexOf(current) + 1) % locales.length;
                        mHost.editor.post(() -> switchSubtype(locales[next]));
                        ((CompletableFuture<Object>) args[1]).complete(true);
                    }
                    return method.getName().equals("asBinder") ? new Binder() : null;
                });
        mSystemOps = new InputMethodPrivilegedOperations();
        mSystemOps.set(system);
        InputMethodPrivilegedOperationsRegistry.put(mHost.ime.getWindow().getWindow().getAttributes().token, mSystemOps);
        startField(mHost.editor.getInputType(), mHost.editor.getImeOptions());
    }

    KeyboardSwitcher2 view() {
        return AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView();
    }

    Keyboard keyboard() {
        return AuxiliaryKeyboardSwitcher.getInstance().getKeyboard();
    }

    String text() {
        return mHost.editor.getText().toString();
    }

    /** Lets the engine threads and the main thread run until both are idle. */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void type(String input) {
        int i = 0;
        while (i < input.length()) {
            if (input.charAt(i) == '{' && input.indexOf('}', i) > i) {
                final int end = input.indexOf('}', i);
                command(input.substring(i + 1, end));
                i = end + 1;
            } else {
                final int codePoint = input.codePointAt(i);
                typeChar(codePoint);
                i += Character.charCount(codePoint);
            }
        }
    }

    private void command(String name) {
        final int colon = name.indexOf(':');
        final String arg = colon < 0 ? null : name.substring(colon + 1);
        switch (colon < 0 ? name : name.substring(0, colon)) {
            case "shift": tap(key(-1)); break;
            case "delete": tap(key(-5)); break;
            case "enter": tap(key('\n')); break;
            case "space": tap(key(' ')); break;
            case "symbols": tap(key(-3)); break;
            case "emoji": tap(key(-11)); break;
            case "language": tap(key(-10)); break;
            case "abc": emojiKey("ABC").performClick(); idle(); break;
            case "swipe": swipe(arg); break;
            case "pick": pick(arg); break;
            case "long": longPress(key(arg.codePointAt(0)), null); break;
            default: throw new IllegalArgumentException("no key named " + name);
        }
    }

    /** The key of a code on the keyboard shown, or null. */
    Key key(int code) {
        final Keyboard keyboard = keyboard();
        for (Key key : keyboard.getKeys()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    private void typeChar(int c) {
        final EmojiPalettesView emoji = AuxiliaryKeyboardSwitcher.getInstance().getEmojiPalettesView();
        if (emoji != null && emoji.getVisibility() == View.VISIBLE) {
            final GridView grid = (GridView) emoji.getChildAt(1);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (new String(Character.toChars(c)).equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        for (int attempt = 0; attempt < 4; attempt++) {
            Key key = key(c);
            if (key != null) {
                tap(key);
                return;
            }
            for (Key k : keyboard().getKeys()) {
                final MoreKeySpec[] more = k.getMoreKeySpecs();
                for (int m = 0; more != null && m < more.length; m++) {
                    if (more[m].code == c || new String(Character.toChars(c)).equals(more[m].text)) {
                        longPress(k, m);
                        return;
                    }
                }
            }
            final boolean letters = keyboard().layoutInfo.isAlphabetLayout();
            // Shift for a letter of the other case, else the other of letters and symbols, then its shift.
            if (letters && Character.isLetter(c) && attempt == 0 || !letters && attempt == 1) {
                tap(key(-1));
            } else {
                tap(key(-3));
            }
        }
        throw new IllegalArgumentException("no key types " + new String(Character.toChars(c)));
    }

    void tap(Key key) {
        tap(key, 0);
    }

    /** A tap this far right of the key's centre. */
    void tap(Key key, int dx) {
        touch(MotionEvent.ACTION_DOWN, key, dx);
        touch(MotionEvent.ACTION_UP, key, dx);
        idle();
    }

    /** Holds a key; with a more key's index, slides onto it (cells as wide as the key, centred on it) and lifts. */
    void longPress(Key key, Integer index) {
        touch(MotionEvent.ACTION_DOWN, key, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LONG_PRESS_MILLIS));
        if (index != null) {
            final int n = key.getMoreKeySpecs().length;
            final float left = Math.max(0, Math.min(key.getX() + key.getWidth() / 2f - n * key.getWidth() / 2f,
                    keyboard().width - n * key.getWidth()));
            final int x = (int) (left + (index + 0.5f) * key.getWidth()) - key.getX() - key.getWidth() / 2;
            touch(MotionEvent.ACTION_MOVE, key, x);
            touch(MotionEvent.ACTION_UP, key, x);
        } else {
            touch(MotionEvent.ACTION_UP, key, 0);
        }
        idle();
    }

    /** Holds a key down for some time, as a repeat key is held. */
    void hold(Key key, int millis) {
        touch(MotionEvent.ACTION_DOWN, key, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(MotionEvent.ACTION_UP, key, 0);
        idle();
    }

    /** Draws a line through the centres of the word's letter keys. */
    void swipe(String word) {
        final List<Key> keys = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            keys.add(key(word.charAt(i)));
        }
        touch(MotionEvent.ACTION_DOWN, keys.get(0), 0);
        for (int i = 1; i < keys.size(); i++) {
            final Key from = keys.get(i - 1);
            final Key to = keys.get(i);
            for (int step = 1; step <= 4; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                final int dx = (to.getX() - from.getX()) * step / 4;
                final int dy = (to.getY() - from.getY()) * step / 4;
                touch(MotionEvent.ACTION_MOVE, from, dx, dy);
            }
        }
        touch(MotionEvent.ACTION_UP, keys.get(keys.size() - 1), 0);
        idle();
    }

    private void touch(int action, Key key, int dx) {
        touch(action, key, dx, 0);
    }

    private void touch(int action, Key key, int dx, int dy) {
        final View view = view();
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        final MotionEvent event = MotionEvent.obtain(mDownTime, now, action,
                view.getPaddingLeft() + key.getX() + key.getWidth() / 2f + dx,
                view.getPaddingTop() + key.getY() + key.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    CandidateBar candidateBar() {
        return ReflectionHelpers.getField(mHost.ime, "mCandidateBar");
    }

    /** The words on the candidate bar, or its hint message. */
    List<String> suggestions() {
        final List<String> words = new ArrayList<>();
        final CandidateBar bar = candidateBar();
        if (bar.isShowingHintMessage()) {
            final TextView message = bar.findViewById(R.id.hint_message_text_view);
            words.add("hint: " + (message == null ? "" : message.getText()));
            return words;
        }
        final List<Candidate> candidates = ReflectionHelpers.getField(candidateView(), "candidates");
        for (Candidate candidate : candidates) {
            words.add(candidate.mWord);
        }
        return words;
    }

    private CandidateView candidateView() {
        return candidateBar().findViewById(R.id.candidate_view);
    }

    /** Taps the candidate showing the word. */
    void pick(String word) {
        touchCandidate(word, false);
    }

    /** Long-presses the candidate showing the word. */
    void longPressCandidate(String word) {
        touchCandidate(word, true);
    }

    private void touchCandidate(String word, boolean longPress) {
        final CandidateView view = candidateView();
        final List<Candidate> candidates = ReflectionHelpers.getField(view, "candidates");
        final int[] offsets = ReflectionHelpers.getField(view, "candidateOffsets");
        final int[] widths = ReflectionHelpers.getField(view, "candidateWidths");
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).mWord.equals(word)) {
                final float x = offsets[i] + widths[i] / 2f - view.getScrollX();
                final long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? LONG_PRESS_MILLIS : 20));
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        x, 5, 0));
                idle();
                return;
            }
        }
        throw new AssertionError(word + " is not among " + suggestions());
    }

    private TextView emojiKey(String label) {
        final ViewGroup bottom = (ViewGroup) AuxiliaryKeyboardSwitcher.getInstance().getEmojiPalettesView().getChildAt(2);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            final TextView key = (TextView) bottom.getChildAt(i);
            if (label.contentEquals(key.getText())) {
                return key;
            }
        }
        throw new AssertionError("no emoji key " + label);
    }
}
