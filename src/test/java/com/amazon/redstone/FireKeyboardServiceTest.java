package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.inputmethod.InputView;
import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.keyboard.MainKeyboardView;
import com.amazon.inputmethod.settings.SettingsManager;
import com.android.inputmethod.keyboard.Keyboard;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard service starts as the system starts it: created, its input view made and shown,
 * input started on a text field.
 */
@RunWith(RobolectricTestRunner.class)
public class FireKeyboardServiceTest {
    private ImeHost mHost;

    @After
    public void stopService() {
        if (mHost != null) {
            mHost.stop();
        }
    }

    @Test
    public void startsAndShowsTheKeyboardOnATextField() {
        final ImeHost host = mHost = ImeHost.start();

        // onCreate: settings read, a subtype and its locale current.
        assertNotNull(SettingsManager.getInstance().getCurrentSettings());
        assertNotNull(LatinEngineBootstrap.getInstance().getCurrentSubtype());
        assertNotNull(LatinEngineBootstrap.getInstance().getCurrentLocale());

        // onCreateInputView: the input view holds the main keyboard view.
        final View inputView = host.inputView();
        assertTrue(inputView instanceof InputView);
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
        assertTrue(switcher.getKeyboardView() instanceof MainKeyboardView);
        assertTrue(host.ime.isInputViewShown());

        // onStartInputView: the field is connected and an alphabet keyboard with Enter is shown.
        assertNotNull(host.ime.getCurrentInputConnection());
        final Keyboard keyboard = switcher.getKeyboard();
        assertTrue(keyboard.layoutInfo.isAlphabetLayout());
        assertNotNull(keyboard.b('\n'));
        assertEquals(keyboard, switcher.getKeyboardView().getKeyboard());
    }

    @Test
    public void functionKeysMoveBetweenKeyboards() {
        final ImeHost host = mHost = ImeHost.start();
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();

        host.ime.onCodeInput(-1, -1, -1, false);
        assertEquals(1, switcher.getKeyboardShiftMode());
        assertEquals("Q", switcher.getKeyboard().b('Q').getLabel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.ime.onCodeInput(-1, -1, -1, false);
        assertEquals(0, switcher.getKeyboardShiftMode());
        // Shift twice in a row locks it.
        host.ime.onCodeInput(-1, -1, -1, false);
        host.ime.onCodeInput(-1, -1, -1, false);
        assertEquals(3, switcher.getKeyboardShiftMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.ime.onCodeInput(-1, -1, -1, false);
        assertEquals(0, switcher.getKeyboardShiftMode());

        host.ime.onCodeInput(-3, -1, -1, false);
        assertFalse(switcher.isAlphabetMode());
        assertNotNull(switcher.getKeyboard().b('1'));
        host.ime.onCodeInput('\n', -1, -1, false);
        assertTrue(switcher.isAlphabetMode());
    }

    @Test
    public void aChosenSubtypeStaysCurrentOnTheNextField() {
        final ImeHost host = mHost = ImeHost.start();
        final InputMethodSubtype german = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("de_DE").setSubtypeMode("keyboard")
                .setSubtypeExtraValue("KeyboardLayoutSet=qwerty").build();
        host.ime.onCurrentInputMethodSubtypeChanged(german);
        host.inputMethod.startInput(host.editor.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        ImeHost.idle();

        assertEquals(Locale.GERMANY, LatinEngineBootstrap.getInstance().getCurrentLocale());
        assertEquals("de_DE", AuxiliaryKeyboardSwitcher.getInstance().getKeyboard().layoutInfo.a.getLocale());
    }

    @Test
    public void hidingTheWindowTellsTheKeyboardStateConsumers() {
        final ImeHost host = mHost = ImeHost.start();
        host.ime.onWindowHidden();
        host.ime.onFinishInputView(false);
        ImeHost.idle();

        boolean hidden = false;
        final List<Intent> broadcasts = shadowOf(host.ime.getApplication()).getBroadcastIntents();
        for (Intent intent : broadcasts) {
            hidden |= "com.amazon.inputmethod.action.WINDOW_HIDDEN".equals(intent.getAction());
        }
        assertTrue(hidden);
    }
}
