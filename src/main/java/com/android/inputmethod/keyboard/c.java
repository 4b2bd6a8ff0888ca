package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.a.KeyboardIconsSet;

import java.util.List;

/**
 * A keyboard as the layout set makes it and the switcher sets it.
 */
public class c extends Keyboard {
    public c(KeyboardId id, KeyboardIconsSet icons, List<Key> keys, int width, int height, int topPadding, int rowHeight,
            int keyWidth, int horizontalGap, int verticalGap) {
        super(id, icons, keys, width, height, topPadding, rowHeight, keyWidth, horizontalGap, verticalGap);
    }
}
