/*
 * Header strip for the AI panels. Its image button closes the AI view: it restores the previous
 * keyboard through the AuxiliaryKeyboardSwitcher singleton, then sets the shared InputViewState to
 * NONE. A keyboard action listener can be injected, but in this class it is only stored.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.amazon.inputmethod.InputViewState;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;
import com.android.inputmethod.keyboard.KeyboardActionListener;

public class AIHeaderBar extends RelativeLayout {
    /**
     * Defaults to EMPTY_LISTENER, so the field is non-null until setKeyboardActionListener
     * replaces it.
     */
    protected KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

    private AuxiliaryKeyboardSwitcher mKeyboardSwitcher;
    private ImageButton mAIKeyboardButton;

    public AIHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAIKeyboardButton = (ImageButton) findViewById(R.id.ai_keyboard_button);

        // The button is optional; a layout without it gets no listener.
        if (mAIKeyboardButton != null) {
            mAIKeyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardSwitcher.restoreLastKeyboard();

                    InputViewState stateMachine = InputViewState.getInstance();
                    stateMachine.setViewState(InputViewState.AiViewType.NONE);
                }
            });
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }
}
