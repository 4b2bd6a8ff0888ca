/*
 * Starts a fresh keyboard host and Typist for each test, then checks the field's text after taps,
 * holds, swipes and candidate picks, all sent as touch events. Key codes used directly follow the
 * Typist's naming: -1 for shift and -5 for delete. Tests that need the British layout or an engine
 * that takes traces switch to en_GB first, and startField restarts input on a field with a new
 * input type.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.internal.view.IInputMethodManager;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.android.inputmethod.keyboard.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** Typing on the shown keyboard through touch events, as a finger types (the launcher's Typist). */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    /**
     * Rebuilt in setUp and stopped in tearDown, so no state carries between tests.
     */
    private ImeHost host;
    private Typist typist;

    @Before
    public void setUp() {
        host = ImeHost.start();
        typist = new Typist(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aTypedWordIsSuggestedAndAPickedSuggestionGetsASpace() {
        final Key h = typist.letter('h');
        // Half the width plus one puts the touch just past h's right edge; for a width of 100, the
        // centre is at 50 and the touch lands at 101, still resolved to h.
        typist.tap(h, h.getWidth() / 2 + 1); // in the gap right of h, nearer h than j
        typist.type("el");
        assertEquals("hel", typist.text());
        assertTrue(typist.suggestions().contains("hello"));
        typist.pick("hello");
        assertEquals("hello ", typist.text());
    }

    @Test
    public void spaceAutocorrectsDeleteUndoesItAndDoubleSpaceTypesAPeriod() {
        // The space autocorrects "teh"; a delete right after it restores the typed word and drops
        // the space.
        typist.type("teh ");
        assertEquals("the ", typist.text());
        typist.type("{delete}");
        assertEquals("teh", typist.text());
        // The first space after "and" stays a space, and the second turns it into a period and
        // space, giving "teh and. ".
        typist.type(" and  ");
        assertEquals("teh and. ", typist.text());
    }

    @Test
    public void deleteOnAnEmptyFieldDoesNothingAndAHeldDeleteRepeats() {
        typist.type("{delete}");
        assertEquals("", typist.text());
        typist.type("abc def");
        // 700 ms is longer than the Typist's 600 ms long-press, so delete repeats until all seven
        // characters of "abc def" are gone.
        typist.hold(typist.key(-5), 700);
        assertEquals("", typist.text());
    }

    @Test
    public void aLongPressOnSpaceAsksForTheInputMethodPickerInsteadOfASpace() throws Exception {
        // An array so the proxy's lambda can increment the count.
        final int[] pickers = {0};
        final Class<?> system = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
        // Replaces the cached system service with a proxy that counts picker requests; calls
        // returning boolean get false, and the rest get null.
        ReflectionHelpers.setStaticField(system, "sServiceCache", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInputMethodManager.class}, (proxy, method, args) -> {
                    pickers[0] += method.getName().equals("showInputMethodPickerFromClient") ? 1 : 0;
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        try {
            typist.hold(typist.key(' '), 700);
        } finally {
            // Restored in finally, so later tests don't see the proxy even if the hold throws.
            ReflectionHelpers.setStaticField(system, "sServiceCache", null);
        }
        // Exactly one picker request, and the long press typed no space.
        assertEquals(1, pickers[0]);
        assertEquals("", typist.text());
        // A short tap on space still types a space afterwards.
        typist.type("a ");
        assertEquals("a ", typist.text());
    }

    @Test
    public void aSwipeAcrossLettersIsAGestureWhereTheEngineTakesTraces() {
        // en_US's engine (sibyl) takes no traces: no gesture, the key where the finger lifts is typed
        assertFalse(AuxiliaryKeyboardSwitcher.getInstance().getKeyboardSwitcher2().isGestureInputEnabled());
        typist.swipe("the");
        // Without gesture input, only the key where the finger lifts, 'e', is typed.
        assertEquals("e", typist.text());
        typist.type("{delete}");
        // On en_GB, the same swipe is taken as a trace and types the whole word.
        typist.switchSubtype("en_GB");
        typist.swipe("the");
        assertEquals("the", typist.text());
    }

    @Test
    public void neitherASpaceRightAfterAPickNorTheFirstSpaceMakesADoubleSpace() {
        // The cursor is put after the existing space, and input restarts so the keyboard sees that
        // text.
        host.editor.setText("hi ");
        host.editor.setSelection(3);
        typist.startField(host.editor.getInputType(), 0);
        typist.type(" ");
        // A space after text that ends in a space stays a second space; it does not become a
        // period.
        assertEquals("hi  ", typist.text());
        // The pick commits "hello " and the typed space right after it is absorbed, so only one
        // space follows "hello".
        typist.type("helo{pick:hello} keyboard ");
        assertEquals("hi  hello keyboard ", typist.text());
    }

    @Test
    public void shiftCapsLockAndCapitalsAtASentenceStart() {
        typist.switchSubtype("en_GB");
        typist.startField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
        // Read at the start of a field that asks for capitals at sentence starts, and compared
        // again after the two shift taps below.
        assertEquals(5, switcher.getKeyboardShiftMode());
        typist.tap(typist.letter('h'));
        typist.tap(typist.letter('i'));
        typist.tap(typist.key('.'));
        typist.tap(typist.key(' '));
        typist.tap(typist.letter('o'));
        // Two shift taps lock capitals, so both k's come out upper case; o is already upper case
        // after ". ", giving "OKK".
        typist.tap(typist.key(-1));
        typist.tap(typist.key(-1));
        assertEquals(3, switcher.getKeyboardShiftMode());
        typist.tap(typist.letter('k'));
        typist.tap(typist.letter('k'));
        assertEquals("Hi. OKK", typist.text());
    }

    @Test
    public void aLongPressOpensMoreKeysAndASlidePicksOne() {
        // é is not a base key, so the Typist long-presses the key whose more keys list it and
        // slides onto it.
        typist.type("caf\u00e9");
        assertEquals("caf\u00e9", typist.text());
    }

    @Test
    public void theEmojiKeyboardCommitsAnEmojiAndReturns() {
        typist.type("{emoji}");
        assertEquals(View.VISIBLE, AuxiliaryKeyboardSwitcher.getInstance().getEmojiPalettesView().getVisibility());
        // The emoji is taken from the palette's grid, and {abc} returns to the letters.
        typist.type("\ud83d\ude00{abc}");
        assertEquals("\ud83d\ude00", typist.text());
        assertEquals(View.VISIBLE, typist.view().getVisibility());
        // The keyboard comes back on its alphabet layout, not the symbols layout.
        assertTrue(typist.keyboard().layoutInfo.isAlphabetLayout());
    }

    @Test
    public void theEmojiPaletteStaysOpenAtASentenceStart() {
        typist.switchSubtype("en_GB");
        typist.startField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        typist.type("Hi. {emoji}\ud83d\ude00");
        final ViewGroup palette = AuxiliaryKeyboardSwitcher.getInstance().getEmojiPalettesView();
        assertEquals(View.VISIBLE, palette.getVisibility());
        ((ViewGroup) palette.getChildAt(2)).getChildAt(1).performClick(); // the palette's space
        Typist.idle();
        // The palette's space leaves the palette open even at a sentence start.
        assertEquals(View.VISIBLE, palette.getVisibility());
        typist.type("\ud83d\ude03{abc}");
        // The space from the palette sits between the two emoji.
        assertEquals("Hi. \ud83d\ude00 \ud83d\ude03", typist.text());
    }
}
