package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.amazon.inputmethod.InputView;
import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.keyboard.MainKeyboardView;
import com.amazon.inputmethod.settings.SettingsManager;
import com.android.inputmethod.keyboard.Keyboard;

import java.util.List;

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
    private ImeHost host;

    @After
    public void tearDown() {
        // The service goes, as at the end of the process: its dictation client signs off.
        host.ime.onDestroy();
    }

    @Test
    public void startsAndShowsTheKeyboardOnATextField() {
        host = ImeHost.start();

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
    public void hidingTheWindowTellsTheKeyboardStateConsumers() {
        host = ImeHost.start();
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
