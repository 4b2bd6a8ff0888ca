package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the layout set g: rows fill the width in order, the service's options and the
 * editor's mode choose the bottom row's keys, the shifted keyboards are in upper case, and an
 * unknown layout falls back to qwerty.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutSetTest {
    private static KeyboardLayoutSet layoutSet(String layout, int inputType, boolean voice, boolean emoji) {
        final EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = inputType;
        final InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("en_US").setSubtypeExtraValue("KeyboardLayoutSet=" + layout).build();
        return new KeyboardLayoutSet.Builder(RuntimeEnvironment.getApplication(), editorInfo).setSubtype(subtype)
                .setKeyboardGeometry(1000, 400).setOptions(voice, false, false, emoji, false).build();
    }

    @Test
    public void rowsFillTheWidthInOrderAndTheOptionsChooseTheKeys() {
        final Keyboard keyboard = layoutSet("qwerty", InputType.TYPE_CLASS_TEXT, true, false)
                .getKeyboard(KeyboardId.ELEMENT_ALPHABET);
        final List<Key> keys = keyboard.getKeys();
        // the engine's copy of the layout starts its first row at the top padding
        assertEquals(keyboard.topPadding, keys.get(0).getY());
        for (int i = 1; i < keys.size(); i++) {
            final Key previous = keys.get(i - 1);
            final Key key = keys.get(i);
            assertTrue(key.getX() + key.getWidth() <= 1000);
            // in a row each key starts right of the one before; a new row starts lower
            assertTrue(key.getY() == previous.getY() ? key.getX() > previous.getX() + previous.getWidth()
                    : key.getY() > previous.getY());
        }
        final Key enter = keys.get(keys.size() - 1);
        assertEquals('\n', enter.getCode());
        assertEquals(1000, enter.getX() + enter.getWidth() + keyboard.horizontalGap / 2);
        assertEquals(400, keyboard.height);
        assertNotNull(keyboard.b(-7));
        assertNull(keyboard.b(-11));
        assertNull(keyboard.b(-6));
        // the space bar takes what the fixed keys leave
        assertTrue(keyboard.b(' ').getWidth() > 300);
    }

    @Test
    public void shiftedKeyboardsAreUpperCaseAndAnUnknownLayoutIsQwerty() {
        final KeyboardLayoutSet set = layoutSet("no_such_layout", InputType.TYPE_CLASS_TEXT, false, true);
        final Keyboard shifted = set.getKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
        assertEquals("Q", shifted.getKeys().get(0).getLabel());
        assertEquals('É', shifted.b('E').getMoreKeys()[2].code);
        assertEquals("?123", shifted.b(-3).getLabel());
        assertNotNull(shifted.b(-11));
        assertEquals(KeyboardId.ELEMENT_SYMBOLS, set.getKeyboard(KeyboardId.ELEMENT_SYMBOLS).layoutInfo.elementId);
        assertEquals("ABC", set.getKeyboard(KeyboardId.ELEMENT_SYMBOLS).b(-3).getLabel());
    }
}
