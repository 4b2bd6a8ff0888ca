package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.KeyboardActionListener;

/**
 * The emoji keyboard, shown in place of the main keyboard: rows of emoji that type themselves,
 * and a row with the way back to the letters and a delete key.
 */
public class EmojiPalettesView extends LinearLayout {
    private static final int CODE_DELETE = -5;
    private static final int CODE_ALPHA_FROM_EMOJI = -14;
    private static final int EMOJI_PER_ROW = 8;

    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final String[] emoji = context.getResources().getStringArray(R.array.emoji_palette);
        LinearLayout row = null;
        for (int i = 0; i < emoji.length; i++) {
            if (i % EMOJI_PER_ROW == 0) {
                row = addRow();
            }
            final String text = emoji[i];
            addKey(row, text, 1, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTextInput(text);
                }
            });
        }
        final LinearLayout bottom = addRow();
        addKey(bottom, "ABC", 2, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCodeInput(CODE_ALPHA_FROM_EMOJI, -1, -1, false);
            }
        });
        addKey(bottom, "⌫", 1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCodeInput(CODE_DELETE, -1, -1, false);
            }
        });
    }

    private LinearLayout addRow() {
        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private void addKey(LinearLayout row, String text, float weight, OnClickListener onClick) {
        final Button key = new Button(getContext());
        key.setText(text);
        key.setOnClickListener(onClick);
        row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    /** Stops what the palette runs while shown; the plain palette runs nothing. */
    public void a() {
    }
}
