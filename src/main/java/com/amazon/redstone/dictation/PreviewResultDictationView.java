/*
 * Shows a dictation voice animation in the suggestion strip and returns to the keyboard when
 * touched. The constructor registers this view with the shared DictationManager, which then drives
 * the animation through the VoiceAnimationListener methods. Every touch on this view is taken by
 * the view itself, and a touch release sends the keyboard-switch key code through the inherited
 * keyboard action listener.
 */
package com.amazon.redstone.dictation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.amazon.dictation.DictationManager;
import com.amazon.dictation.ui.VoiceAnimation;
import com.amazon.dictation.ui.VoiceAnimationListener;
import com.amazon.inputmethod.SuggestionStripView;
import com.amazon.redstone.R;

/**
 * View showing dictation indicator and a simple view to switch back to keyboard
 */
public class PreviewResultDictationView extends SuggestionStripView implements VoiceAnimationListener {
    private VoiceAnimation mVoiceAnimation;
    private ImageButton mKeyboardButton;
    /**
     * Set during field initialization, which runs before the constructor body, so it is already
     * assigned when the constructor registers this view.
     */
    private DictationManager mDictationManager = DictationManager.getInstance();

    public PreviewResultDictationView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public PreviewResultDictationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDictationManager.setVoiceAnimationView(this);
    }

    private void stopAndSwitchToKeyboardView() {
        // Key code -33 switches back to the keyboard; -1 marks no touch coordinate
        mKeyboardActionListener.onCodeInput(-33, -1, -1, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mKeyboardButton = (ImageButton) findViewById(R.id.keyboard_button);
        mVoiceAnimation = (VoiceAnimation) findViewById(R.id.voice_id);

        // The layout must contain a voice_id view, because the tint is applied without a null
        // check; with resolveRefs true, data holds the final color value.
        TypedValue iconTintColor = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.iconTintColor, iconTintColor, true);
        mVoiceAnimation.setForeground(iconTintColor.data);

        if (mKeyboardButton != null) {
            mKeyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAndSwitchToKeyboardView();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true hands every touch on this view and its children to onTouchEvent here,
        // instead of letting the children handle it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the release triggers the switch, so one tap switches once; returning true for DOWN
        // and MOVE keeps the later UP coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            stopAndSwitchToKeyboardView();
        }
        return true;
    }

    //==============================================================================
    // VoiceAnimationListener methods
    //==============================================================================

    @Override
    public void startShortcutKeyboardView(boolean isShortcutKeyboardAnimated, EditorInfo attribute) {
        // Both parameters are ignored, and the animation is started without the null check used by
        // the other two listener methods.
        mVoiceAnimation.startAnimation();
    }

    @Override
    public void startVoiceAnimation(byte[] buffer) {
        // Guards calls that arrive before onFinishInflate has looked up the animation view.
        if (mVoiceAnimation != null) {
            mVoiceAnimation.setBuffer(buffer);
        }
    }

    @Override
    public void stopVoiceAnimation() {
        if (mVoiceAnimation != null) {
            mVoiceAnimation.stopAnimation();
        }
    }
}
