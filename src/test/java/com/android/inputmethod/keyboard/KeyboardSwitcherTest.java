/*
 * Each test starts the real keyboard service against a focused EditText in a throwaway activity,
 * then drives it the way the host and the keyboard view do: input is bound, started and shown, and
 * keys go through the service's press, code and release calls. After every step the main looper is
 * run so the switcher's posted work is done, and the keyboard held by the shared switcher is
 * checked against the one its view shows. Theme changes go through the default shared preferences.
 * The emoji palette's grid is clicked directly. The service built by the last start is destroyed
 * after each test.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.FireKeyboardService;
import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.a.KeyboardIconsSet;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboards the service shows, driven as the host drives it: each field gets its keyboard,
 * the shift, caps lock, symbols and emoji keys change it and back, the theme follows its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitcherTest {
    /**
     * Every check reads keyboards, views and shift modes from this one instance, so the tests
     * depend on each newly created service driving this same switcher.
     */
    private final AuxiliaryKeyboardSwitcher mSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    private ServiceController<FireKeyboardService> mService;
    private FireKeyboardService mIme;
    private EditText mEditor;

    /** A host activity's field of this input type, focused; the service created, bound to it and shown. */
    private Keyboard start(int inputType) {
        // The service's earcons are short clips to Robolectric's player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // A new activity and field are made on every call, so a test that calls start several
        // times gets a fresh field with the new input type each time.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mEditor = new EditText(host);
        mEditor.setInputType(inputType);
        host.setContentView(mEditor);
        mEditor.requestFocus();
        final EditorInfo editorInfo = new EditorInfo();
        // The EditText fills the EditorInfo from its own input type here, and that is how the
        // service learns which keyboard the field needs.
        final InputConnection ic = mEditor.onCreateInputConnection(editorInfo);
        // start can run more than once in a test, so the earlier service is destroyed before the
        // next one is created.
        if (mService != null) {
            mService.destroy();
        }
        mService = Robolectric.buildService(FireKeyboardService.class).create();
        mIme = mService.get();
        final InputMethod im = mIme.onCreateInputMethodInterface();
        // The service's window is given a fresh binder token before input is shown, as the system
        // does when it attaches an input method window.
        ReflectionHelpers.callInstanceMethod(mIme.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // The order bind, then start, then show follows the host; showSoftInput needs the input
        // started so the keyboard for that field is already chosen.
        im.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        im.startInput(ic, editorInfo);
        im.showSoftInput(0, null);
        idle();
        // Once the service is shown, the switcher's keyboard and the one its view displays must be
        // the same object.
        assertSame(mSwitcher.getKeyboard(), mSwitcher.getKeyboardView().getKeyboard());
        return mSwitcher.getKeyboard();
    }

    @After
    public void tearDown() {
        // Every test here calls start, so mService is set by the time this runs.
        mService.destroy();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a key as the keyboard view does, after a pause (two quick shifts lock the caps). */
    private int type(int code) {
        // Moving the clock one second before each key means two type(-1) calls in a row are never
        // taken as a quick double press; the caps-lock test skips this pause on purpose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mIme.onPressKey(code, 0, true);
        mIme.onCodeInput(code, -1, -1, false);
        mIme.onReleaseKey(code, false);
        idle();
        assertSame(mSwitcher.getKeyboard(), mSwitcher.getKeyboardView().getKeyboard());
        // The element id of the keyboard left after the key lets callers assert each step of a
        // switch, for example ALPHABET to ALPHABET_MANUAL_SHIFTED.
        return mSwitcher.getKeyboard().layoutInfo.elementId;
    }

    /** Waits for the engine's thread to hand typed text to the field. */
    private void awaitText() throws InterruptedException {
        // Polls up to 100 times with a 100 ms sleep, about ten seconds in all, and stops as soon
        // as the field has any text; on a timeout it returns quietly and the caller's assertion
        // reports the empty field.
        for (int i = 0; i < 100 && mEditor.getText().length() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static String label(Keyboard keyboard, int code) {
        // Gives null when b finds nothing for the code, so a test can assert that a key is absent
        // as easily as it can check a label.
        return keyboard.b(code) == null ? null : keyboard.b(code).getLabel();
    }

    @Test
    public void textFieldShowsTheLettersOfTheSubtype() {
        final Keyboard keyboard = start(InputType.TYPE_CLASS_TEXT);
        assertEquals(KeyboardId.ELEMENT_ALPHABET, keyboard.layoutInfo.elementId);
        // The alphabet keyboard must be built for the subtype the engine currently holds, as the
        // same object.
        assertSame(LatinEngineBootstrap.getInstance().getCurrentSubtype(), keyboard.layoutInfo.a);
        assertEquals("q", label(keyboard, 'q'));
        assertEquals(",", label(keyboard, ','));
        assertNotNull(keyboard.b(' '));
        assertNotNull(keyboard.b(-5));
        // Enter shows the field's action: a lone one-line field is done.
        assertEquals(KeyboardIconsSet.getIconId("done_key"), keyboard.b(10).getIconId());
        assertEquals("?123", label(keyboard, -3));
        // The service's options: settings and emoji keys, no language key with one subtype.
        assertNotNull(keyboard.b(-6));
        assertNotNull(keyboard.b(-11));
        assertNull(keyboard.b(-10));
    }

    @Test
    public void eMailUrlNumberAndPhoneFieldsGetTheirKeyboards() {
        Keyboard keyboard = start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // An email field keeps the alphabet element but switches the layout mode, and in that mode
        // there is no comma key.
        assertEquals(KeyboardLayoutSet.MODE_EMAIL, keyboard.layoutInfo.mode);
        assertEquals("@", label(keyboard, '@'));
        assertNull(keyboard.b(','));

        keyboard = start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        assertEquals(KeyboardLayoutSet.MODE_URL, keyboard.layoutInfo.mode);
        assertEquals("/", label(keyboard, '/'));
        // On the URL layout the period key's first more-key enters ".com".
        assertEquals(".com", keyboard.b('.').getMoreKeys()[0].text);

        keyboard = start(InputType.TYPE_CLASS_NUMBER);
        assertEquals(KeyboardId.ELEMENT_NUMBER, keyboard.layoutInfo.elementId);
        assertEquals("5", label(keyboard, '5'));
        // The number keyboard has digits only, so there is no letter key.
        assertNull(keyboard.b('q'));

        keyboard = start(InputType.TYPE_CLASS_PHONE);
        assertEquals(KeyboardId.ELEMENT_PHONE, keyboard.layoutInfo.elementId);
        assertEquals("+", label(keyboard, '+'));
        // On the phone keyboard, typing -1 toggles between the phone and phone-symbols elements.
        assertEquals(KeyboardId.ELEMENT_PHONE_SYMBOLS, type(-1));
        assertEquals(KeyboardId.ELEMENT_PHONE, type(-1));
    }

    @Test
    public void shiftCapsLockAndSymbolsChangeTheKeyboardAndBack() {
        start(InputType.TYPE_CLASS_TEXT);
        assertEquals(KeyboardId.ELEMENT_ALPHABET, mSwitcher.getKeyboard().layoutInfo.elementId);

        // Each single -1 flips between alphabet and manual-shifted, and while shifted the letter
        // keys carry capital labels.
        assertEquals(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED, type(-1));
        assertEquals("Q", label(mSwitcher.getKeyboard(), 'Q'));
        assertEquals(1, mSwitcher.getKeyboardShiftMode());
        assertEquals(KeyboardId.ELEMENT_ALPHABET, type(-1));

        // Two quick shifts lock the caps; shift again unlocks.
        assertEquals(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED, type(-1));
        // Calling onCodeInput straight away skips type's one-second pause, so this second -1
        // counts as quick and locks caps instead of unshifting.
        mIme.onCodeInput(-1, -1, -1, false);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, mSwitcher.getKeyboard().layoutInfo.elementId);
        assertEquals(3, mSwitcher.getKeyboardShiftMode());
        assertEquals(KeyboardId.ELEMENT_ALPHABET, type(-1));

        // Typing -3 moves to symbols, where the same key is labelled "ABC"; -1 flips symbols
        // shifted and back, and -3 returns to the alphabet.
        assertEquals(KeyboardId.ELEMENT_SYMBOLS, type(-3));
        assertEquals("ABC", label(mSwitcher.getKeyboard(), -3));
        assertEquals(KeyboardId.ELEMENT_SYMBOLS_SHIFTED, type(-1));
        assertEquals(KeyboardId.ELEMENT_SYMBOLS, type(-1));
        assertEquals(KeyboardId.ELEMENT_ALPHABET, type(-3));
    }

    @Test
    public void theThemeFollowsTheSetting() {
        start(InputType.TYPE_CLASS_TEXT);
        final View lightView = mSwitcher.getKeyboardView();
        // Once the theme id is saved and the looper has run, the switcher must have built a new
        // keyboard view rather than restyling the old one.
        KeyboardTheme.saveKeyboardThemeId(Integer.toString(KeyboardTheme.THEME_ID_DARK), PreferenceManager.getDefaultSharedPreferences(mIme));
        idle();
        final View darkView = mSwitcher.getKeyboardView();
        assertNotSame(lightView, darkView);
        assertEquals(R.style.KeyboardView_Dark, keyboardViewStyle(darkView));
        // The new view must already hold a keyboard, so the field stays usable after the theme
        // change.
        assertNotNull(mSwitcher.getKeyboardView().getKeyboard());

        KeyboardTheme.saveKeyboardThemeId(Integer.toString(KeyboardTheme.THEME_ID_LIGHT), PreferenceManager.getDefaultSharedPreferences(mIme));
        idle();
        assertEquals(R.style.KeyboardView_Light, keyboardViewStyle(mSwitcher.getKeyboardView()));
    }

    private static int keyboardViewStyle(View view) {
        final TypedValue value = new TypedValue();
        // With resolveRefs set to true, resourceId is the style the theme points the attribute at,
        // not the attribute itself.
        view.getContext().getTheme().resolveAttribute(R.attr.keyboardViewStyle, value, true);
        return value.resourceId;
    }

    @Test
    public void theEmojiPaletteOpensAndCloses() throws InterruptedException {
        start(InputType.TYPE_CLASS_TEXT);
        // Typing -11 hides the keyboard view and shows the emoji palette in its place.
        type(-11);
        final EmojiPalettesView emoji = mSwitcher.getEmojiPalettesView();
        assertEquals(View.VISIBLE, emoji.getVisibility());
        assertEquals(View.GONE, mSwitcher.getKeyboardView().getVisibility());

        // An emoji of the first category goes to the field.
        final GridView grid = findGrid(emoji);
        // The first item of the grid's adapter is the emoji string that a click on position 0
        // should type.
        final String smile = (String) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        // The click's text reaches the field from the engine's thread, so the test waits before
        // comparing.
        awaitText();
        assertEquals(smile, mEditor.getText().toString());

        // Typing -14 closes the palette and brings back the alphabet view.
        assertEquals(KeyboardId.ELEMENT_ALPHABET, type(-14));
        assertEquals(View.GONE, emoji.getVisibility());
        assertEquals(View.VISIBLE, mSwitcher.getKeyboardView().getVisibility());
    }

    private static GridView findGrid(ViewGroup group) {
        // Only direct children are searched and the first GridView wins; if there is none the
        // result is null.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof GridView) {
                return (GridView) group.getChildAt(i);
            }
        }
        return null;
    }
}
