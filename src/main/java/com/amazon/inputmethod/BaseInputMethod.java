/*
 * Shared base for the keyboard's input method services: it owns the service lifecycle, places a
 * suggestions view inside the InputView, and hands key presses, shift state and keyboard loading
 * to the AuxiliaryKeyboardSwitcher singleton. onCreate initializes the singleton managers and
 * registers a Wi‑Fi network callback and, when configured, an observer on the Logan prefs
 * provider; onDestroy unregisters both. Lifecycle calls (start/finish input, show/hide window,
 * subtype change) drive the switcher and LatinEngineBootstrap. Subclasses supply auto-caps and
 * recapitalize state through abstract getters, which every key callback and reload passes to the
 * switcher. Window show and hide are broadcast to holders of the keyboard state consumer
 * permission.
 */
package com.amazon.inputmethod;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.textinput.R;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.compat.HardwareAccelerationChecker;
import com.android.inputmethod.compat.InputViewInsets;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher2;
import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.InputMethodServiceBase;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.SettingsHolder;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;
import com.android.inputmethod.latin.utils.LayoutParamsUtils;

import java.util.Locale;

/**
 * BaseInputMethod extends {@link InputMethodServiceBase} with the behaviour shared by the keyboard's input method services.
 */
public abstract class BaseInputMethod extends InputMethodServiceBase implements SuggestionStripView.CandidateViewHook, KeyboardActionListener {
    private static final String TAG = "BaseIME";
    /**
     * Period of key repeats on which audio and haptic feedback is skipped
     */
    private static final int PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT = 2;
    /**
     * Provider queried for the typing style; rows are key/value pairs read through the two column
     * constants below.
     */
    private static final Uri LOGAN_PREFS_URI = Uri.parse(
            "content://com.amazon.logan.provider.LoganProvider/prefs"
    );
    private static final String LOGAN_PREFS_COL_NAME_KEY = "key";
    private static final String LOGAN_PREFS_COL_NAME_VALUE = "value";
    private static final String LOGAN_TYPING_STYLE_KEY = "pref_typing_style";
    private static final String LOGAN_SPLITFINGER_TYPING_STYLE = "standard";
    private static final String FIRE_LAUNCHER_PKG_NAME = "com.amazon.firelauncher";
    /**
     * Computed once in the constructor and passed to the switcher each time onCreateInputView
     * builds a keyboard view.
     */
    private final boolean mIsHardwareAcceleratedDrawingEnabled;
    /**
     * Main-thread handler used to move network and content-observer callbacks, which arrive off
     * the UI thread, onto the UI thread before they touch keyboard state.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    protected final LatinEngineBootstrap mSubtypeSwitcher = LatinEngineBootstrap.getInstance();
    protected final AuxiliaryKeyboardSwitcher mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    protected InputView mInputView;
    protected InputViewInsets.InsetsUpdater mInsetsUpdater;
    private View mCandiView;
    /**
     * Dialog last shown by showOptionDialog, kept so hideWindow and dismissOptionsDialog can
     * dismiss it; null when none is showing.
     */
    private AlertDialog mOptionsDialog;
    private RichInputMethodManager mRichImm;
    private static final String ACTION_INPUTMETHOD_WINDOW_SHOWN = "com.amazon.inputmethod.action.WINDOW_SHOWN";
    private static final String ACTION_INPUTMETHOD_WINDOW_HIDDEN = "com.amazon.inputmethod.action.WINDOW_HIDDEN";
    private static final String PERMISSION_INPUTMETHOD_KEYBOARD_STATE_CONSUMER = "com.amazon.inputmethod.permission.KEYBOARD_STATE_CONSUMER";


    public BaseInputMethod() {
        mIsHardwareAcceleratedDrawingEnabled = HardwareAccelerationChecker.isEnabled(this);
    }

    /**
     * Registers for changes under the prefs URI and its descendants, then reads the style once so
     * the mode is correct before any change arrives; only called from onCreate when
     * config_split_tap_typing_support is true.
     */
    private void initLoganPrefsObserver() {
        ContentResolver cr = getContentResolver();
        // A null handler means onChange runs on a binder thread; the reloadKeyboard() it calls
        // posts the actual reload to the UI thread.
        mLoganPrefsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                readTypingStyle();
                reloadKeyboard();
            }
        };

        cr.registerContentObserver(LOGAN_PREFS_URI, true, mLoganPrefsObserver);
        readTypingStyle();
    }

    /**
     * Maps the stored typing-style value to a ScreenReaderMode by trimming and upper-casing it, so
     * a stored " standard " becomes STANDARD; a missing row, null cursor, null value or a string
     * naming no enum constant all leave the mode at STANDARD, since the exception is caught and
     * logged.
     */
    private void readTypingStyle() {
        ScreenReaderManager.ScreenReaderMode newMode = ScreenReaderManager.ScreenReaderMode.STANDARD;
        try (Cursor cursor = getApplicationContext().getContentResolver().query(LOGAN_PREFS_URI,
                new String[] {LOGAN_PREFS_COL_NAME_VALUE},
                LOGAN_PREFS_COL_NAME_KEY + " = ?",
                new String[] {LOGAN_TYPING_STYLE_KEY},
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                newMode = ScreenReaderManager.ScreenReaderMode.valueOf(cursor.getString(0).trim().toUpperCase());
            }
        } catch (Exception e) {
            Log.e(TAG, "Unhandled exception while querying Logan Screen Reader state!", e);
        }

        // Always runs, so the screen reader mode is reset even when the query fails.
        ScreenReaderManager.getInstance().setMode(newMode);
    }

    private ContentObserver mLoganPrefsObserver;

    /**
     * Callbacks come from ConnectivityManager's thread; each is reposted to the main handler so
     * onNetworkStateChanged and the subtype switcher see changes on the UI thread, in arrival
     * order.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNetworkStateChanged(true);
                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNetworkStateChanged(false);
                }
            });
        }
    };

    /**
     * Listen for Wi-Fi network change callbacks.
     */
    private void registerNetworkCallback() {
        // Only Wi‑Fi transport is requested, so onAvailable and onLost report Wi‑Fi networks only.
        final ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.registerNetworkCallback(request, mNetworkCallback);
    }

    /**
     * Broadcast visibility change to consumers holding the keyboard state consumer permission.
     * @param visible {@code true} if keyboard is telling its consumer it's visible.
     */
    private void sendKeyboardVisibilityChanged(boolean visible) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(visible ? ACTION_INPUTMETHOD_WINDOW_SHOWN : ACTION_INPUTMETHOD_WINDOW_HIDDEN);
        // Only receivers holding the consumer permission get the show/hide intent, which carries
        // no extras.
        sendBroadcast(broadcastIntent, PERMISSION_INPUTMETHOD_KEYBOARD_STATE_CONSUMER);
    }

    /**
     * Must pair with registerNetworkCallback; onDestroy calls it before the base teardown.
     */
    private void unregisterNetworkCallback() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
    }

    public void onNetworkStateChanged(boolean isNetworkConnected) {
        mSubtypeSwitcher.onNetworkStateChanged(isNetworkConnected);
    }

    public abstract void onKeyboardChanged();

    protected abstract void setCurrentAutoCapsState(int value);

    protected abstract int getCurrentAutoCapsState();

    protected abstract int getInitialAutoCapsState();

    protected abstract int getCurrentRecapitalizeState();

    public abstract void onShiftStateChanged(int shiftState);

    protected abstract View onCreateSuggestionsView();

    public void handwritingLayoutHook() {
    }

    @Override
    public boolean shouldShowLanguageSwitchKey() {
        // Delegates to RichInputMethodManager, so it needs onCreate to have set mRichImm first.
        return mRichImm.isLanguageSwitchEnabled(true);
    }

    protected boolean isShowingOptionDialog() {
        return mOptionsDialog != null && mOptionsDialog.isShowing();
    }

    /**
     * Clears the reference only when the dialog was showing; a dialog already dismissed elsewhere
     * stays referenced but isShowingOptionDialog then reports false.
     */
    public void dismissOptionsDialog() {
        if (isShowingOptionDialog()) {
            mOptionsDialog.dismiss();
            mOptionsDialog = null;
        }
    }

    @Override
    public void onCreate() {
        // RichInputMethodManager is initialized and cached first because
        // shouldShowLanguageSwitchKey, switchToNextSubtype and onFinishInput read mRichImm.
        RichInputMethodManager.initialize(this);
        mRichImm = RichInputMethodManager.getInstance();

        LatinEngineBootstrap.initialize(this);
        AuxiliaryKeyboardSwitcher.initialize(this);
        FeedbackManager.initialize(this);
        ScreenReaderManager.initialize(this);

        // Registered unconditionally, matching the unconditional unregister in onDestroy.
        registerNetworkCallback();

        // The Logan observer is optional, which is why onDestroy null-checks it before
        // unregistering.
        if (getResources().getBoolean(R.bool.config_split_tap_typing_support)) {
            initLoganPrefsObserver();
        }

        super.onCreate();
    }

    /**
     * The suggestions view is hosted inside the input view, so no candidates view is created here.
     */
    @Override
    public final View onCreateCandidatesView() {
        return null;
    }

    @Override
    public final void setCandidatesView(View view) {
        // Do nothing, the suggestions view lives inside the input view.
    }

    /**
     * Updates only the cached reference used by getCandidateView and onComputeInsets; it does not
     * add the view to the input view.
     */
    protected void resetCandidateView(View view) {
        mCandiView = view;
    }

    @Override
    public View getCandidateView() {
        return mCandiView;
    }

    @Override
    public void setCandidateView(View view) {
        // InputView ignores views that already have a parent, so calling this twice with the same
        // view adds it once.
        if (mInputView != null) {
            mInputView.addSuggestionsView(view);
        }
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        if (mInputView != null) {
            mInputView.setSuggestionsViewShown(shown);
        }
    }

    @Override
    public View onCreateInputView() {
        // Default keyboard width is recorded before the view is built so the switcher sizes it to
        // the window's maximum width.
        KeyboardSizeUtils.setDefaultKeyboardWidth(getMaxWidth());
        return mKeyboardSwitcher.createKeyboardView(mIsHardwareAcceleratedDrawingEnabled);
    }

    @Override
    public void setInputView(View view) {
        // mInputView is assigned before updateSoftInputWindowLayoutParameters, which skips the
        // input area sizing while it is null; the suggestions view is created last and placed in
        // the view's placeholder container.
        super.setInputView(view);
        mInputView = (InputView) view;
        mInsetsUpdater = InputViewInsets.attach(view);
        updateSoftInputWindowLayoutParameters();
        mCandiView = onCreateSuggestionsView();
        mInputView.addSuggestionsView(mCandiView);
    }

    /**
     * The soft input window always matches its parent in height; the input area and InputView are
     * bottom-aligned and sized per fullscreen mode.
     */
    private void updateSoftInputWindowLayoutParameters() {
        final Window window = getWindow().getWindow();

        LayoutParamsUtils.setWindowHeight(window, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mInputView != null) {
            // The input area matches its parent, except in fullscreen mode where it wraps its content.
            final int layoutHeight
                    = isFullscreenMode() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

            final View inputArea = window.findViewById(android.R.id.inputArea);
            LayoutParamsUtils.setHeight(inputArea, layoutHeight);
            LayoutParamsUtils.setGravity(inputArea, Gravity.BOTTOM);
            LayoutParamsUtils.setHeight(mInputView, layoutHeight);
        }
    }

    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        // Reapplies layout parameters because entering or leaving fullscreen changes which height
        // the input area should use.
        updateSoftInputWindowLayoutParameters();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen (extract) mode is never requested by this class.
        return false;
    }

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        // The returned EditorInfo is modified in place: a TYPE_NULL field from the Fire launcher
        // package is presented as a URI text field without suggestions, with a search action, no
        // extract UI and fieldId Integer.MIN_VALUE, so layouts loaded from it get a search-style
        // keyboard.
        EditorInfo info = super.getCurrentInputEditorInfo();
        if (info != null) {
            if (info.inputType == InputType.TYPE_NULL
                    && FIRE_LAUNCHER_PKG_NAME.equals(info.packageName)) {
                info.inputType = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                info.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                        EditorInfo.IME_ACTION_SEARCH;
                info.fieldId = Integer.MIN_VALUE;
                info.privateImeOptions = "nm";
            }
        }
        return info;
    }

    @Override
    public void onDestroy() {
        // Network callback goes before the base teardown; the Logan observer only if it was
        // registered.
        unregisterNetworkCallback();
        super.onDestroy();
        FeedbackManager.release();
        if (mLoganPrefsObserver != null) {
            getContentResolver().unregisterContentObserver(mLoganPrefsObserver);
            mLoganPrefsObserver = null;
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        // Order matters: the subtype switcher updates first, settings reload, auto-caps resets to
        // the subtype's initial state, then reloadKeyboard(true) pushes that shift state to the
        // switcher before loading the layout.
        mSubtypeSwitcher.onSubtypeChanged(subtype);
        loadSettings();
        setCurrentAutoCapsState(getInitialAutoCapsState());
        reloadKeyboard(true);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);

        // restarting is false when input starts in a new text field; only then are the input-start
        // hooks run.
        final boolean isDifferentTextField = !restarting;
        if (isDifferentTextField) {
            mSubtypeSwitcher.onInputStarted();
        }
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        final boolean isDifferentTextField = !restarting;
        // Switcher and subtype hooks run only for a new field; the screen reader step below runs
        // for restarts too, and only when a keyboard view exists and the screen reader is enabled.
        if (isDifferentTextField) {
            mKeyboardSwitcher.onStartInputView();
            mSubtypeSwitcher.onInputViewStarted();
        }
        final KeyboardSwitcher2 keyboard = mKeyboardSwitcher.getKeyboardView();
        if (keyboard == null) {
            return;
        }

        final ScreenReaderManager accessibilityManager = ScreenReaderManager.getInstance();
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        accessibilityManager.handleStartInputView(keyboard, editorInfo, restarting);
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // Keep the soft keyboard hidden while it is suppressed by a hardware keyboard.
        if (isImeSuppressedByHardwareKeyboard()) {
            return true;
        }
        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * True only when the input view would not be shown by onEvaluateInputViewShown and the user's
     * suppressImeWithHardwareKeyboard setting is on.
     */
    protected boolean isImeSuppressedByHardwareKeyboard() {
        return !onEvaluateInputViewShown()
                && SettingsHolder.getInstance().getSettings().suppressImeWithHardwareKeyboard;
    }

    @Override
    public void startShowingInputView() {
    }

    @Override
    public void stopShowingInputView() {
    }

    @Override
    public void hideWindow() {
        // Switcher is told first, then any open options dialog is dismissed so it does not outlive
        // the keyboard window.
        mKeyboardSwitcher.onHideWindow();
        if (isShowingOptionDialog()) {
            mOptionsDialog.dismiss();
            mOptionsDialog = null;
        }
        super.hideWindow();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        // Keyboard state is reset and the RichInputMethodManager session cleared when input in a
        // field ends, so the next field starts fresh.
        final KeyboardSwitcher2 keyboardSwitcher = mKeyboardSwitcher.getKeyboardView();
        if (keyboardSwitcher != null) {
            keyboardSwitcher.resetKeyboardState();
        }
        mRichImm.clearSession();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        mKeyboardSwitcher.onFinishInputView();
    }

    @Override
    public void onEmojiKeyboardVisible() {
    }

    @Override
    public boolean shouldUseAltMoreKeys() {
        return false;
    }

    @Override
    public boolean shouldEnableHandwriting(Locale locale) {
        return false;
    }

    protected boolean shouldShowInputMethodPicker() {
        return false;
    }

    @Override
    public boolean shouldEnableEmojiKey() {
        final ScreenReaderManager accessibilityManager = ScreenReaderManager.getInstance();
        // The emoji key is offered only when neither touch exploration nor accessibility is
        // enabled.
        return !accessibilityManager.isTouchExplorationEnabled() && !accessibilityManager.isAccessibilityEnabled();
    }

    @Override
    public boolean shouldShowVoiceInputKey() {
        return false;
    }

    @Override
    public boolean shouldEnableSplitLayout() {
        return false;
    }

    @Override
    public boolean shouldEnableSettingsKey() {
        // The settings key is hidden when the editor's private options carry the noSettingsKey
        // flag with no package prefix.
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        return !InputAttributes.hasFlag(null, "noSettingsKey", editorInfo);
    }

    @Override
    public boolean onCustomRequest(int requestCode) {
        // Request code 1 returns true only when shouldShowInputMethodPicker allows it, which this
        // class never does; any other code returns false.
        switch (requestCode) {
            // Request to show the input method picker
            case 1: {
                if (shouldShowInputMethodPicker()) {
                    mRichImm.getInputMethodManager().showInputMethodPicker();
                    return true;
                }
            }
        }
        return false;
    }

    protected void loadSettings() {
        FeedbackManager.getInstance().loadSettings(SettingsHolder.getInstance().getSettings());
    }

    /**
     * Posts the reload to the UI thread without the shift-state update, so it is usable from the
     * content observer's binder thread.
     */
    protected void reloadKeyboard(){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadKeyboard(false);
            }
        });
    }
    /**
     * Does nothing until a keyboard view exists; with check true the current auto-caps and
     * recapitalize states are pushed to the switcher before the layout is loaded with them.
     */
    protected void reloadKeyboard(boolean check) {
        if (mKeyboardSwitcher.getKeyboardView() == null) {
            return;
        }
        if(check) {
            mKeyboardSwitcher.updateShiftState(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
        mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), SettingsHolder.getInstance().getSettings(),
                getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (mInputView == null) {
            return;
        }
        final View inputView = mKeyboardSwitcher.getKeyboardInputView();
        if (inputView == null) {
            return;
        }
        // Heights are measured from the InputView's top; the keyboard and any visible, non-hidden
        // suggestion strip are stacked at its bottom.
        final int visibleTopY = mInputView.getHeight();
        // When suppressed by a hardware keyboard and the keyboard is not on screen, the base class
        // insets are kept unchanged.
        if (isImeSuppressedByHardwareKeyboard() && !inputView.isShown()) {
            return;
        }
        final int candidateHeight = mCandiView != null && mCandiView.isShown() && !mKeyboardSwitcher.isCandidateHidden() ?  mCandiView.getHeight() : 0;
        final int inputHeight = inputView.getHeight();
        // Example: InputView 800 px tall, keyboard 300 px, visible strip 60 px gives a content top
        // of 800 − 300 − 60 = 440.
        final int contentTopInsets = visibleTopY - inputHeight - candidateHeight;
        if (inputView.isShown()) {
            // A collapsed keyboard makes the whole InputView touchable from y = 0; otherwise
            // touches are accepted only from the content top (440 in the example) down to 800,
            // across the keyboard's width.
            int top = mKeyboardSwitcher.isKeyboardCollapsed() ? 0 : contentTopInsets;
            int touchLeft = 0;
            int touchTop = top;
            int touchRight = inputView.getWidth();
            int touchBottom = visibleTopY;
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
            outInsets.touchableRegion.set(touchLeft, touchTop, touchRight, touchBottom);
        }
        // Content and visible insets are set even when the keyboard is not shown, then passed to
        // the insets updater attached in setInputView.
        outInsets.contentTopInsets = contentTopInsets;
        outInsets.visibleTopInsets = contentTopInsets;

        mInsetsUpdater.update(outInsets);
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        // Shift state goes to the switcher first, then feedback is performed for this press and
        // repeat count.
        mKeyboardSwitcher.onPressKey(primaryCode, isSinglePointer, getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
        hapticAndAudioFeedback(primaryCode, repeatCount);
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        mKeyboardSwitcher.onReleaseKey(primaryCode, withSliding, getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
    }

    @Override
    public void onTextInput(String text) {
        // -4 is the code for text output
        mKeyboardSwitcher.onCodeInput(-4, getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
    }

    @Override
    public void onFinishSlidingInput() {
        mKeyboardSwitcher.finishSlidingInput(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        // -10 switches to the next subtype
        if (primaryCode == -10) {
            switchToNextSubtype();
            return;
        }

        final int currentAutoCapsState = getCurrentAutoCapsState();
        // A letter typed while auto-caps is in either of these two states resets it to 0 before
        // the code reaches the switcher, so the switcher receives the updated state.
        if (CodeUtils.isLetter(primaryCode) && (currentAutoCapsState == 8192 || currentAutoCapsState == 16384)) {
            setCurrentAutoCapsState(0);
        }

        mKeyboardSwitcher.onCodeInput(primaryCode, getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    protected void sendDownUpKeyEvent(final int keyEventCode) {
        // Both events share one down time so the system treats them as a single press; the up
        // event gets a fresh event time.
        final long eventTime = SystemClock.uptimeMillis();
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    @Override
    public void switchToNextSubtype() {
        // The token of the IME window identifies this service to RichInputMethodManager when
        // switching.
        IBinder token = getWindow().getWindow().getAttributes().token;
        mRichImm.switchInputMethod(token, false);
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // FeedbackManager is told about window visibility only while the screen reader is enabled;
        // the broadcast is sent regardless.
        if (ScreenReaderManager.getInstance().isEnabled()) {
            FeedbackManager.getInstance().setWindowVisible(true);
        }
        sendKeyboardVisibilityChanged(true);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Keyboard state is reset when the window hides, as it is in onFinishInput.
        final KeyboardSwitcher2 keyboardSwitcher = mKeyboardSwitcher.getKeyboardView();
        if (keyboardSwitcher != null) {
            keyboardSwitcher.resetKeyboardState();
        }

        if (ScreenReaderManager.getInstance().isEnabled()) {
            FeedbackManager.getInstance().setWindowVisible(false);
        }
        sendKeyboardVisibilityChanged(false);
    }

    /**
     * Binds the dialog to the keyboard view's window token as an attached dialog so it can appear
     * over the IME window; it returns without showing anything while there is no keyboard view or
     * it is not attached to a window.
     */
    protected void showOptionDialog(final AlertDialog dialog) {
        final KeyboardSwitcher2 keyboardSwitcher = mKeyboardSwitcher.getKeyboardView();
        if (keyboardSwitcher == null) {
            return;
        }

        final IBinder windowToken = keyboardSwitcher.getWindowToken();
        if (windowToken == null) {
            return;
        }

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = windowToken;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM keeps the dialog from taking over the input method focus of the
        // IME window.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Stored before showing so hideWindow and dismissOptionsDialog can close it; touching
        // outside or back also cancels it.
        mOptionsDialog = dialog;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends the key press to the feedback manager, which determines the audio and haptic
     * feedback to provide to the user.
     * @param primaryCode the Key code against which this action has been called.
     * @param repeatCount the number of times this key has been auto repeated. Feedback is
     *                    skipped when a positive repeat count is even.
     *
     * */
    @Override
    public void hapticAndAudioFeedback(final int primaryCode, final int repeatCount) {
        final KeyboardSwitcher2 keyboardSwitcher = mKeyboardSwitcher.getKeyboardView();
        // Nothing is played while the keyboard view suppresses feedback.
        if (keyboardSwitcher != null && keyboardSwitcher.isSuppressingFeedback()) {
            return;
        }
        // With period 2, repeat counts 0, 1, 3, 5 produce feedback and 2, 4, 6 are skipped,
        // halving feedback during auto-repeat.
        if (repeatCount > 0 && (repeatCount % PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT) == 0) {
            return;
        }
        // set current keyboard in the FeedbackManager.
        final FeedbackManager feedbackManager = FeedbackManager.getInstance();
        // The feedback manager's keyboard is set only on the first, non-repeat press, and may be
        // null when no keyboard view exists.
        if (repeatCount == 0) {
            feedbackManager.setKeyboard(keyboardSwitcher);
        }
        feedbackManager.performFeedback(primaryCode);
    }

}
