/*
 * Lays out the full-screen extract editor and wires its hide-password toggle and three buttons to
 * a single OnChangeListener. onFinishInflate finds the child views by id and attaches the click
 * and check handlers, so updateView and setInputType depend on inflation having finished. The
 * listener may be set before or after inflation; events that arrive while it is null are dropped.
 * updateView reads the variation of the editor's input type to decide whether the toggle shows and
 * how it starts.
 */
package com.amazon.redstone.showmode;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amazon.redstone.R;

/**
 * The full-screen editing view: the field's text, and buttons to show or hide a password, to
 * delete, to clear and to finish.
 */
public class ExtractEditLayout extends LinearLayout {
    /** Told what the user does with the buttons. */
    public interface OnChangeListener {
        /**
         * Called on every change of the toggle, including a change made by updateView through
         * setChecked.
         */
        void onHidePasswordChanged(boolean isChecked);

        void onEnd();

        void onBackspace();

        void onClearText();
    }

    private OnChangeListener mListener;
    private EditText mEditText;
    private CompoundButton mHidePassword;

    public ExtractEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The platform's id for the text field of an extract view.
        mEditText = findViewById(android.R.id.inputExtractEditText);
        mHidePassword = findViewById(R.id.extract_hide_password);
        mHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mListener != null) {
                    mListener.onHidePasswordChanged(isChecked);
                }
            }
        });
        findViewById(R.id.extract_end_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEnd();
                }
            }
        });
        findViewById(R.id.extract_backspace_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackspace();
                }
            }
        });
        findViewById(R.id.extract_clear_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClearText();
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /** The password toggle shows only for password fields, checked (hidden) at first. */
    public void updateView(EditorInfo editorInfo) {
        // Only the variation bits are compared: a text password field has inputType 0x81 (class
        // text plus variation 0x80), and masking with 0xff0 leaves 0x80. A null EditorInfo gives
        // 0, which matches none of the three, so the toggle hides.
        final int variation = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        final boolean password = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        // GONE rather than INVISIBLE, so the toggle takes no space when hidden.
        mHidePassword.setVisibility(password ? VISIBLE : GONE);
        if (password) {
            // Visible-password fields start unchecked (shown), the other two password variations
            // start checked (hidden). Outside password fields the checked state keeps whatever it
            // was.
            mHidePassword.setChecked(variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    public void setInputType(int inputType) {
        // Null before inflation has finished; the call is then dropped.
        if (mEditText != null) {
            mEditText.setInputType(inputType);
        }
    }
}
