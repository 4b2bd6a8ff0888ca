package com.amazon.redstone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.amazon.inputmethod.BaseKeyboardService;
import com.amazon.inputmethod.SuggestionStripView;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.magicwrite.AIHeaderBar;

/**
 * A view shown in place of the keyboard (the AI writing-help panels): it can go back to the
 * keyboard and hands the keyboard action listener to its header bar.
 */
public abstract class AltKeyboardView extends SuggestionStripView {
    protected Context mContext;
    protected AuxiliaryKeyboardSwitcher mKeyboardSwitcher;
    /** The frame the suggestion strip sits in, found by the subclass. */
    protected FrameLayout mSuggestionsFrame;

    public AltKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    }

    /** Gives the header bar the keyboard action listener. */
    protected void setAIHeaderBar() {
        final AIHeaderBar header = findHeaderBar(this);
        if (header != null) {
            header.setKeyboardActionListener(mKeyboardActionListener);
        }
    }

    private static AIHeaderBar findHeaderBar(View view) {
        if (view instanceof AIHeaderBar) {
            return (AIHeaderBar) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final AIHeaderBar found = findHeaderBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected boolean isNightMode() {
        return (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Back to the keyboard; the service drops the selection the AI view worked on. */
    protected void toMainLayout() {
        mKeyboardSwitcher.restoreLastKeyboard();
        if (mKeyboardActionListener instanceof BaseKeyboardService) {
            ((BaseKeyboardService) mKeyboardActionListener).onSwitchFromAIViewToAlphabetKeyboard();
        }
    }

    @Override
    public void startShortcutKeyboardView(boolean enabled, EditorInfo editorInfo) {
    }
}
