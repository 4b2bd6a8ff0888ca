/*
 * Plays key-click sound effects chosen by key code and a keyboard-tap haptic on a view, as
 * loadSettings sets them, and only while the window is visible. One shared instance comes from
 * initialize, or lazily from getInstance; release drops it. Sound needs an AudioManager and
 * vibration a view, so an instance made without a context gives no feedback.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardSwitcher2;
import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * Key click sounds and vibration, as the settings ask.
 */
public final class FeedbackManager {
    /**
     * Delete, enter and space get their own sound effects; every other code plays the standard
     * one.
     */
    private static final int CODE_DELETE = -5;
    private static final int CODE_ENTER = '\n';
    private static final int CODE_SPACE = ' ';

    private static FeedbackManager sInstance;

    private final AudioManager mAudioManager;
    private final Vibrator mVibrator;
    private View mKeyboardView;
    private boolean mSoundOn;
    private boolean mVibrateOn;
    /**
     * -1 until settings load; playSoundEffect then uses its default volume.
     */
    private float mVolume = -1f;
    /**
     * Starts true, so feedback plays until the window is reported hidden.
     */
    private boolean mWindowVisible = true;

    /**
     * A null context leaves both services null, and such an instance never plays a sound or
     * vibrates.
     */
    private FeedbackManager(Context context) {
        mAudioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized void initialize(Context context) {
        // Also replaces an instance that has no AudioManager, such as the one getInstance makes
        // from a null context. An existing working instance keeps its settings and view.
        if (sInstance == null || sInstance.mAudioManager == null) {
            sInstance = new FeedbackManager(context.getApplicationContext());
        }
    }

    /**
     * The instance; before initialize, one made from the context the input method manager
     * wrapper was given (as in the settings screen), else one that gives no feedback.
     */
    public static synchronized FeedbackManager getInstance() {
        if (sInstance == null) {
            final RichInputMethodManager imm = RichInputMethodManager.getInstance();
            // With no wrapper, the context is null and the instance gives no feedback.
            sInstance = new FeedbackManager(imm == null ? null : imm.getContext());
        }
        return sInstance;
    }

    public static synchronized void release() {
        if (sInstance != null) {
            // Drops the view reference. The next getInstance builds a new instance with sound and
            // vibration off until settings load.
            sInstance.mKeyboardView = null;
        }
        sInstance = null;
    }

    public void loadSettings(SettingsValues settings) {
        // Null settings keep the previous values.
        if (settings == null) {
            return;
        }
        mSoundOn = settings.soundOn;
        mVibrateOn = settings.vibrateOn;
        mVolume = settings.keypressSoundVolume;
    }

    public void setKeyboard(KeyboardSwitcher2 keyboardView) {
        mKeyboardView = keyboardView;
    }

    public void setKeyboardSwitcher(KeyboardSwitcher2 keyboardView) {
        setKeyboard(keyboardView);
    }

    public void setWindowVisible(boolean visible) {
        mWindowVisible = visible;
    }

    public boolean isVibrationEnabled() {
        // Reports whether the device can vibrate, not the setting.
        return mVibrator != null && mVibrator.hasVibrator();
    }

    public boolean isSoundEnabled() {
        return mAudioManager != null;
    }

    public void performFeedback(int code) {
        // Uses the view set through setKeyboard; before that it is null and no vibration happens.
        performFeedback(code, mKeyboardView);
    }

    /** Plays the click of the key and vibrates on the view, when the settings have them on. */
    public void performFeedback(int code, View view) {
        if (!mWindowVisible) {
            return;
        }
        // Clicks sound only in the normal ringer mode, so silent and vibrate modes mute them.
        if (mSoundOn && mAudioManager != null && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            final int effect;
            switch (code) {
                case CODE_DELETE:
                    effect = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case CODE_ENTER:
                    effect = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case CODE_SPACE:
                    effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                default:
                    effect = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }
            mAudioManager.playSoundEffect(effect, mVolume);
        }
        if (mVibrateOn && view != null) {
            // The flag makes the tap follow this keyboard's setting even when the system's haptic
            // feedback is off.
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }
}
