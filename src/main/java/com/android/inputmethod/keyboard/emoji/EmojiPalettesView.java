package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The emoji keyboard, shown in place of the main keyboard.
 */
public class EmojiPalettesView extends LinearLayout {
    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops what the palette runs while shown. */
    public void a() {
    }
}
