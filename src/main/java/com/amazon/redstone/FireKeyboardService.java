/*
 * Builds an on-screen keyboard service on top of BaseKeyboardService and adds dictation, stylus
 * handwriting, split layouts, AI change-tone views, a fullscreen extract view and metrics.
 * onCreate reads device features and resources into flags such as mEnableDictation,
 * mEnableHandwriting and mEnablePredictiveTouch, and most later methods check these flags before
 * they touch the matching manager. Handwriting has two modes: a writing pad (layout code -24) and
 * direct write through tap-to-write on a shrunk keyboard (-25). The switch methods record the
 * chosen code in mLastUsedHWRLayout and in RememberLayout, which stores it per locale in the
 * default shared preferences so that setRememberKeyboard can bring it back on the next field. The
 * HWR recognition callback is registered in onStartInput and removed in onFinishInput, and
 * onDestroy unregisters the receivers, listeners and observers that onCreate set up.
 */
package com.amazon.redstone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.android.modeswitch.AlexaModeSwitchManager;
import com.amazon.android.predictivetouch.PredictiveTouchManager;
import com.amazon.android.stylus.AmazonHWRManager;
import com.amazon.android.stylus.HWRRecognitionCallback;
import com.amazon.android.stylus.TapToWriteCallback;
import com.amazon.dictation.DictationManager;
import com.amazon.dictation.device.CustomerAttributeUtils;
import com.amazon.inputmethod.BaseKeyboardService;
import com.amazon.inputmethod.InputViewState;
import com.amazon.inputmethod.MagicWriteSessionManager;
import com.amazon.inputmethod.SuggestionStripView;
import com.amazon.inputmethod.keyboard.MainKeyboardView;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.inputmethod.suggestions.CandidateBar;
import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.ILangPackageListener;
import com.amazon.providers.langpackage.client.ILangPackageManager;
import com.amazon.providers.langpackage.client.LangPackageContract;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.providers.langpackage.client.ProviderUnavailableException;
import com.amazon.redstone.handwriting.HandwritingKeyboardView;
import com.amazon.redstone.handwriting.ShrinkKeyboardView;
import com.amazon.redstone.magicwrite.AIAnswerView;
import com.amazon.redstone.magicwrite.AICandidateBar;
import com.amazon.redstone.magicwrite.AITooltip;
import com.amazon.redstone.magicwrite.AIWaitingView;
import com.amazon.redstone.magicwrite.ChangeToneHelper;
import com.amazon.redstone.settings.SettingsActivity;
import com.amazon.redstone.showmode.ExtractEditLayout;
import com.amazon.redstone.utils.MetricsManager;
import com.amazon.textinput.DictionaryFacilitator;
import com.amazon.textinput.engine.ILanguageEngine;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;
import com.android.inputmethod.keyboard.ChangeToneStyle;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.permissions.PermissionsManager;
import com.android.inputmethod.latin.utils.RunInLocale;
import com.android.inputmethod.latin.permissions.PermissionsUtils;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;
import com.android.inputmethod.latin.utils.SetupUtils;
import com.android.inputmethod.latin.z;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.Keyboard;

/**
 * Fire specific input method editor.
 */
public class FireKeyboardService extends BaseKeyboardService
        implements AIWaitingView.ShowLinkCallback, PermissionsManager.a {
    /**
     * Package names compared against EditorInfo.packageName: the launcher starts the flyout timer
     * and the unified search package stops it.
     */
    private static final String UNIFIED_SEARCH_PKG_NAME = "com.amazon.kindle.unifiedSearch";
    private static final String FIRE_LAUNCHER_PKG_NAME = "com.amazon.firelauncher";
    /**
     * Metric name under which MetricsManager records mKbFlyoutTimer.
     */
    private static final String UNIFIED_SEARCH_KB_FLYOUT_TIMER_NAME = "unifiedsearch_kb_flyout_time";
    /**
     * onStartInputView starts this timer for a launcher field whose fieldId is Integer.MIN_VALUE.
     * On the next input view it is stopped and recorded only if that view belongs to the unified
     * search package; any other package just cancels it.
     */
    private final MetricsManager.TimerScope mKbFlyoutTimer = new MetricsManager.TimerScope(
            UNIFIED_SEARCH_KB_FLYOUT_TIMER_NAME);

    /**
     * Shared dictation singleton; it is only initialized, used and destroyed when mEnableDictation
     * is true.
     */
    private final DictationManager mDictationManager = DictationManager.getInstance();
    /**
     * Debounce timer for handwriting candidates; onCandidateUpdated cancels and replaces it on
     * every update.
     */
    private Timer mCandidateTimer;
    /**
     * Delay in milliseconds before a candidate update is applied; set only in initHWR, so it keeps
     * its default of 0 unless handwriting was set up.
     */
    private int mCandidateDelay;
    /**
     * An input field from this package, entered while the last touch came from a stylus, makes
     * onStartInputView remember direct write (-25).
     */
    private static final String STYLUS_TUTORIAL_PKG_NAME = "com.amazon.frameworksettings";
    /**
     * Secure setting read by isOobeCompleted; a value of 1 means setup has finished.
     */
    private static final String USER_SETUP_COMPLETED = "user_setup_complete";
    /**
     * Preference key that setVisibilityChangedManually writes as 1 whenever the
     * show-with-hard-keyboard setting changes.
     */
    private static final String VISIBILITY_CHANGED_MANUALLY = "visiblity_changed_manually";
    /**
     * Cache for isOobeCompleted; once true it is never read from settings again.
     */
    private boolean mOobeCompleted = false;
    /**
     * Resource flags read in onCreate; shouldShowMoreKeysAsCandidates combines the first two, and
     * the others gate the candidate bar, the language switch key and the input method picker.
     */
    private boolean mShowMoreKeysAsCandidates;
    private boolean mShowMoreKeysAsCandidatesForA11y;
    private boolean mAlwaysShowCandidateBar;
    private boolean mShowLanguageSwitchKey;
    private boolean mShowInputMethodPicker;
    /**
     * Optional helpers, created only when their resource booleans are set and closed in onDestroy
     * when non-null.
     */
    private ContactsManager mContactsManager;
    private UserDictionaryManager mUserDictManager;
    /**
     * Created in initHWR only when the HWR manager is obtained, so a non-null value implies
     * handwriting support.
     */
    private RememberLayout mRememberLayout;
    /**
     * True only while the lang-pack fallback runs switchToNonSplit, so that onKeyboardChanged does
     * not restore the remembered layout at that point.
     */
    private boolean mNoRemember = false;
    /**
     * Locale from the previous onKeyboardChanged, tracked only with handwriting; while it is null,
     * the first keyboard change never restores a remembered layout.
     */
    private Locale mLastChangedLocale;
    /**
     * Both views are fetched again from mKeyboardSwitcher on subtype changes and layout switches,
     * so these references can lag the switcher's current views.
     */
    private HandwritingKeyboardView mHandwritingKeyboardView;
    private ShrinkKeyboardView mShrinkKeyboardView;

    /**
     * Volatile because the mode-switch callback writes it. 0 is the default mode, which keeps the
     * settings key and input method picker and uses the normal split settings; any other value
     * switches isSplit and shouldEnableSplitLayout to the voice-mode split setting.
     */
    private volatile int mCurrAlexMode = 0;
    private AlexaModeSwitchManager.AlexaModeSwitchCallback mAlexModeSwitchCb;
    private AlexaModeSwitchManager mAlexaModeSwitchManager;

    /**
     * Language package manager and its listener; both stay null when the provider classes are
     * missing.
     */
    private ILangPackageManager mPkgMgrInstance;
    private ILangPackageListener mPkgListener;

    private SharedPreferences mDefaultSharedPreferences;
    // Dictation
    private boolean mEnableDictation;
    /**
     * Starts at NOT_AVAILABLE, so shouldShowVoiceInputKey returns false until the dictation
     * listener reports AVAILABLE.
     */
    private DictationManager.Availability mDictationAvailabilityStatus =
            DictationManager.Availability.NOT_AVAILABLE;
    // Handwriting
    private boolean mEnableHandwriting = false;
    private AmazonHWRManager mHWRManager;

    /**
     * Layout codes written by the switch methods: -15 non-split, -23 split, -24 writing pad, -25
     * direct write. It also feeds handwriting metrics and onCustomRequest code 1.
     */
    private int mLastUsedHWRLayout = -15;
    /**
     * True from the start of a tap-to-write session until stopTapToWrite or an abort;
     * stopTapToWrite does nothing while it is false.
     */
    private boolean mInDirectWrite = false;
    /**
     * Both come from resources in initHWR. mAlwaysDirectWrite stops layout switches from ending
     * tap-to-write, and the finger variant lets startTapToWrite run when the last touch was not
     * from a stylus.
     */
    private boolean mAlwaysDirectWrite = false;
    private boolean mAlwaysDirectWriteWithFinger = false;
    /**
     * Pixel offset that onComputeInsets adds to the top insets while the shrink keyboard is
     * active; it stays 0 without handwriting.
     */
    private int mShrinkOffset = 0;
    // PTSupport
    private boolean mEnablePredictiveTouch = false;
    private PredictiveTouchManager mPTManager;
    private float mHWRStrokeWidth = 0f;
    /**
     * Handwriting locales as Locale.toString() values. The first list is treated as always
     * installed; the second needs a language pack check through mHWRManager.isLocaleAvailable.
     */
    private List<String> mHWEnableLocales;
    private List<String> mHWEnableAdditionalLocales;

    /**
     * Set as a side effect of shouldEnableHandwriting for locales on either list; while true,
     * startTapToWrite is not called from onKeyboardChanged, onStartInputView or
     * switchToDirectWrite.
     */
    private boolean mHWRLangPackNotReady = false;

    private AlertDialog mLangPackDownloadingDialog;
    /**
     * Set after the dialog is shown and cleared by its dismiss listener, so closeLangPackDialog
     * only dismisses a dialog that is still up.
     */
    private boolean mShowingLangPackDialog = false;

    /**
     * Secure setting; a value of 1 disables handwriting in shouldEnableHandwriting.
     */
    private static final String A11Y_MAGNIFIER = "accessibility_display_magnification_enabled";

    // Handwriting related settings keys
    public static final String HWR_STROKE_WIDTH_INDEX = "stylus_stroke_width_index";
    public static final String HWR_STROKE_COLOR_INDEX = "stylus_stroke_color_index";
    public static final String HWR_TIMEOUT = "stylus_hwr_timeout";
    public static final String HWR_SHOW_WORD_SUGGESTIONS = "show_word_suggestions";
    /**
     * System feature names checked in onCreate: stylus graphics picks the input view layout, the
     * stylus service enables handwriting and the optimisation feature enables predictive touch.
     */
    private static final String FBR_FEATURE_NAME = "com.fireos.sdk.amazon_stylus_graphics";
    private static final String PRET_FEATURE_NAME = "com.fireos.sdk.stylus_optimisation";
    private static final String HWR_SERVICE_NAME = "com.fireos.sdk.amazon_stylus_service";
    private static final String TAG = "FireKeyboardService";

    /**
     * Prefix to which the locale string is appended, so the lang-pack dialog appears at most once
     * per locale for as long as the preference persists.
     */
    private static final String SHOWED_DOWNLOADING_DIALOG_KEY = "SHOWED_LANG_PACKJ_DOWNLOADING_DIALOG:-";
    /**
     * Last tone style chosen; restoreAIView uses it to resend a pending request or to restore
     * button focus in the answer view.
     */
    private ChangeToneStyle mLastChangeToneStyle;

    private AICandidateBar mAICandidateBar;
    private CandidateBar mNonAICandidateBar;
    private InputViewState mAIViewStateMachine;
    private List<String> mAIEnableLocales;
    /**
     * Pixel amount by which onComputeInsets raises the touchable and content area while the undo
     * toast is showing.
     */
    private int mAIUndoPopupInsets;

    // Tooltip related
    private AITooltip mAITooltip;
    /**
     * Delay in milliseconds between handleTooltip and the tooltip showing.
     */
    private int mAITooltipDelay;

    private ExtractEditLayout mExtractEditLayout;
    /**
     * Values sent to the engine as PERFORM_EDITOR_ACTION commands by the extract view's end and
     * password toggle callbacks.
     */
    private static int IME_ACTION_BACK_BUTTON = 536870912 | 0x00000001;
    private static int IME_ACTION_SHOW_PASSWORD = 268435456 | 0x00000002;
    private static int IME_ACTION_HIDE_PASSWORD = 268435456 | 0x00000001;

    /**
     * Private IME option names tested with InputAttributes.inPrivateImeOptions against the current
     * EditorInfo.
     */
    private static String IME_OPT_OOBE_PASSWORD = "OOBEPassword";
    private static String IME_OPT_BACK_ACTION = "BackAction";
    private static String IME_OPT_DISABLE_FULL_SCREEN = "DisableFullScreen";

    /**
     * The offset is a resource fraction resolved against the keyboard height as both base and
     * parent base, so either fraction form gives the same result. For example, a 600 px keyboard
     * with a 10% fraction gives 60 px.
     */
    private static int calcShrinkOffset(Resources res) {
        int kbdHeight = KeyboardSizeUtils.getKeyboardHeight(res);
        return (int) res.getFraction(R.fraction.config_shrink_height_offset, kbdHeight, kbdHeight);
    }

    /**
     * Local broadcast receiver for dictation start and stop requests; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mDictationRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests are dropped with no announcement when no keyboard view is visible, since
            // both branches below need a view.
            if (mKeyboardSwitcher.getVisibleKeyboardView() == null) {
                return;
            }
            // Requests are acted on only when mVoiceInputEnabled, the voice key and subtype c() all
            // allow it. Otherwise the broadcast becomes a spoken "not available" announcement.
            if (mCurrentSettings.mVoiceInputEnabled && shouldShowVoiceInputKey() && mSubtypeSwitcher.c()) {
                // START passes the broadcast extras through to the dictation manager; STOP pauses
                // dictation instead of cancelling it.
                String action = intent.getAction();
                if ("com.amazon.redstone.action.START_DICTATION".equals(action)) {
                    startDictation(intent.getExtras());
                } else if ("com.amazon.redstone.action.STOP_DICTATION".equals(action)) {
                    stopDictation();
                } else {
                    Log.w(TAG, "unknown intent received");
                }
            } else {
                sendWindowStateChanged(R.string.dictation_is_not_available);
            }
        }

        // Sends a spoken announcement only while touch exploration is on. The event is initialized
        // from the keyboard view and carries the localized text, and its content description is
        // cleared so the text is what gets read. The event is sent through the view's parent, and
        // nothing is sent when the view has no parent.
        private void sendWindowStateChanged(int id) {
            View inputView = mKeyboardSwitcher.getVisibleKeyboardView();
            if (inputView == null) return;
            if (!ScreenReaderManager.getInstance().isTouchExplorationEnabled()) {
                return;
            }
            AccessibilityEvent event = AccessibilityEvent.obtain(
                    AccessibilityEvent.TYPE_ANNOUNCEMENT);
            inputView.onInitializeAccessibilityEvent(event);
            event.getText().add(getString(id));
            event.setContentDescription(null);
            ViewParent viewParent = inputView.getParent();
            if (viewParent != null) {
                viewParent.requestSendAccessibilityEvent(inputView, event);
            }
        }
    };

    /**
     * Forwards dictation results and state to mEngine. The null checks let callbacks arrive before
     * the engine exists or after it is gone.
     */
    private final DictationManager.DictationListener mListener = new DictationManager.DictationListener() {
        public static final String TAG = "DictationStatusListener";

        @Override
        public void onDictationPreviewResult(String result) {
            if (mEngine != null) mEngine.onDictationPreviewResultInput(result);
        }

        @Override
        public void onDictationResult(String result) {
            if (mEngine != null) mEngine.onDictationTextInput(result);
        }

        @Override
        public void onCurrentVolume(double normalizedVolume) {
        }

        @Override
        public void onDictationStarted() {
            // The shortcut keyboard is shown while dictation runs; onDictationTerminated later
            // passes the stop code -33 to the switcher along with the current caps states.
            mKeyboardSwitcher.showShortcutKeyboard();
            if (mEngine != null) {
                mEngine.onDictationStarted(ScreenReaderManager.getInstance().isTouchExplorationEnabled());
            }
        }

        @Override
        public void onDictationTerminated() {
            if (mEngine != null) mEngine.onDictationStopped();
            mKeyboardSwitcher.a(-33, getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
            // Clears the keep-screen-on flag that startDictation sets.
            getWindow().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onReportMetrics(List<Pair<String, Long>> metricsData) {
            MetricsManager.recordDictationMetrics(getApplicationContext(), metricsData);
        }

        @Override
        public void onAvailabilityStatusChanged(DictationManager.Availability availability) {
            // Acts only on a real change. With handwriting, setRememberKeyboard reapplies the
            // remembered layout; otherwise the keyboard is reloaded, because
            // shouldShowVoiceInputKey reads this status.
            if (availability != mDictationAvailabilityStatus) {
                mDictationAvailabilityStatus = availability;
                if (mEnableHandwriting && mRememberLayout != null) {
                    setRememberKeyboard(getCurrentInputEditorInfo());
                } else {
                    reloadKeyboard();
                }
            }
        }
    };

    /**
     * Registered only for ACTION_SCREEN_OFF. It records the settings state and then closes any
     * open handwriting and shrink popups on the UI handler and hides the AI tooltip.
     */
    private final BroadcastReceiver mLockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                MetricsManager.recordSettingsState(context);
            }
            if (mEnableHandwriting) {
                if (mHandwritingKeyboardView != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandwritingKeyboardView.closePopup();
                        }
                    });
                }
                if (mShrinkKeyboardView != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mShrinkKeyboardView.closePopup();
                        }
                    });
                }
            }
            if (mAITooltip != null) {
                mAITooltip.hide();
            }
        }
    };

    /**
     * MetricsManager is initialized before super.onCreate runs. Feature flags set here gate
     * dictation, handwriting and predictive touch in every later callback.
     */
    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        MetricsManager.init(context);
        super.onCreate();
        final Resources resources = getResources();

        mEnableDictation = SettingsManager.isDictationAvailable();
        if (mEnableDictation) {
            mDictationManager.initialize(context);
            mDictationManager.setListener(mListener);
        }

        final PackageManager pm = getPackageManager();
        // Handwriting is enabled only if the system feature exists and initHWR obtained the HWR
        // manager.
        if (pm.hasSystemFeature(HWR_SERVICE_NAME)) {
            if (initHWR(resources)) {
                mEnableHandwriting = true;
            }
        }
        // Devices without the stylus graphics feature use the alternate input view layout.
        if (!pm.hasSystemFeature(FBR_FEATURE_NAME)) {
            mKeyboardSwitcher.setInputViewLayout(R.layout.input_view_without_fbr);
        }

        if (pm.hasSystemFeature(PRET_FEATURE_NAME)) {
            mEnablePredictiveTouch = true;
            // The predictive touch callback is deregistered here; the writing pad starts
            // predictive touch later through startPT.
            mPTManager = PredictiveTouchManager.getInstance(this);
            mPTManager.deregisterCallback();
        }

        // An empty resource array becomes null, which makes shouldEnableAI return false for every
        // locale.
        final String[] aiLocalesString = resources.getStringArray(R.array.config_ai_enable_locales);
        mAIEnableLocales = (aiLocalesString == null || aiLocalesString.length < 1) ?
                null : Arrays.asList(aiLocalesString);
        mAIUndoPopupInsets = resources.getInteger(R.integer.config_ai_undo_popup_insets);
        mAITooltipDelay = resources.getInteger(R.integer.config_ai_tooltip_delay);

        // Any change to the show-with-hard-keyboard secure setting, including changes to
        // descendant URIs, writes the manual-visibility preference.
        mVisibilityObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                setVisibilityChangedManually();
            }
        };

        getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor(
                        "show_ime_with_hard_keyboard"),
                        true,
                        mVisibilityObserver);

        mShowMoreKeysAsCandidates = resources.getBoolean(R.bool.show_morekeys_as_candidates);
        mShowMoreKeysAsCandidatesForA11y = resources.getBoolean(R.bool.show_morekeys_as_candidates_for_a11y);
        mAlwaysShowCandidateBar = resources.getBoolean(R.bool.always_show_candidate_bar);
        mShowLanguageSwitchKey = resources.getBoolean(R.bool.show_language_switch_key);
        mShowInputMethodPicker = resources.getBoolean(R.bool.show_input_method_picker);

        // Contact crawling and user dictionary import are optional per resource configuration.
        if (resources.getBoolean(R.bool.enable_contact_crawler)) {
            mContactsManager = ContactsManager.getInstance(context);
        }
        if (resources.getBoolean(R.bool.enable_user_dictionary_importer)) {
            mUserDictManager = UserDictionaryManager.getInstance(context);
        }

        // The shrink offset is computed here only with handwriting; onKeyboardChanged recomputes
        // it for handwriting locales.
        if (mEnableHandwriting) {
            mShrinkOffset = calcShrinkOffset(resources);
        }
        initLangPkgMgr();
        initAlexModeSwitcherMgr();
        registerReceiver(mLockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.redstone.action.START_DICTATION");
        filter.addAction("com.amazon.redstone.action.STOP_DICTATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDictationRequestReceiver,
                filter);

        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Before setup completes, the decor view gets an insets listener that returns the insets
        // unchanged instead of applying them; onStartInput removes it once setup is done.
        if (!isOobeCompleted()) {
            getWindow().getWindow().getDecorView().
                    setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                            return insets;
                        }
                    });
        }

        // The change-tone helper receives this service and the shared AI view state starts empty.
        ChangeToneHelper.getInstance().setIMService(this);
        mAIViewStateMachine = InputViewState.getInstance();
        mAIViewStateMachine.reset();
    }

    /**
     * Both candidate bars are inflated once with the keyboard theme context. shouldEnableAI picks
     * the one in use, and onKeyboardChanged picks again for each keyboard.
     */
    @Override
    protected View onCreateSuggestionsView() {
        LayoutInflater inflater = LayoutInflater.from(mKeyboardSwitcher.getThemeContext());
        mNonAICandidateBar = (CandidateBar) inflater.inflate(R.layout.candidate_bar, null);

        mAICandidateBar = (AICandidateBar) inflater.inflate(R.layout.ai_candidate_bar, null);
        mAICandidateBar.setListener(this);
        mAICandidateBar.setIMService(this);
        mAICandidateBar.setKeyboardActionListener(this);
        ChangeToneHelper.getInstance().setAICandidateBar(mAICandidateBar);
        mNonAICandidateBar.setListener(this);
        mCandidateBar = shouldEnableAI()? mAICandidateBar: mNonAICandidateBar;
        mCandidateExpandedView = mKeyboardSwitcher.getCandidateView();
        if (mCandidateExpandedView != null) {
            mCandidateExpandedView.setListener(this);
        }
        return mCandidateBar;
    }

    /**
     * The HWR recognition callback is registered on every input start and unregistered in
     * onFinishInput.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (mEnableHandwriting && mHWRManager != null) {
            registerHWRCallback();
        }

        // Once setup has completed, the pass-through insets listener from onCreate is removed.
        if (isOobeCompleted()) {
            getWindow().getWindow().getDecorView()
                    .setOnApplyWindowInsetsListener(null);
        }
    }

    /**
     * Order matters here: the flyout timer must start before super.onStartInputView, and the timer
     * check further down relies on kbFlyoutTimerStarted to avoid cancelling a timer started for
     * this very view.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        boolean kbFlyoutTimerStarted = false;

        // Only a launcher field with fieldId Integer.MIN_VALUE starts the flyout timer.
        if (info.fieldId == Integer.MIN_VALUE && TextUtils.equals(info.packageName, FIRE_LAUNCHER_PKG_NAME)) {
            kbFlyoutTimerStarted = true;
            mKbFlyoutTimer.start();
        }

        super.onStartInputView(info, restarting);

        // In fullscreen the window gets FLAG_FULLSCREEN and the extract layout is updated for the
        // field. Otherwise setFlags uses a value without that bit and a mask of only that bit,
        // which clears FLAG_FULLSCREEN and leaves the other flags alone.
        if (onEvaluateFullscreenMode() && mExtractEditLayout != null) {
            getWindow().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mExtractEditLayout.updateView(info);
        } else {
            getWindow().getWindow()
                    .setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Any dictation still running belongs to the previous field and is cancelled.
        cancelDictation();

        // A timer started by an earlier view is stopped and recorded when this view belongs to
        // unified search; in every case it is cancelled afterwards.
        if (kbFlyoutTimerStarted == false) {
            if (mKbFlyoutTimer.isStarted()) {
                if (TextUtils.equals(info.packageName, UNIFIED_SEARCH_PKG_NAME)) {
                    mKbFlyoutTimer.stop();
                    MetricsManager.recordTimerMetrics(getApplicationContext(), mKbFlyoutTimer);
                }
                mKbFlyoutTimer.cancel();
            }
        }

        // The stored theme id follows the system night mode: 3 outside night mode and 4 in night
        // mode. It is written only when the stored value is missing or differs.
        String uiKey = KeyboardTheme.getPreferenceKey(Build.VERSION.SDK_INT);
        String uiModeNum = mPrefs.getString(uiKey, null);
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            if (uiModeNum == null || Integer.parseInt(uiModeNum) != 3) {
                KeyboardTheme.saveKeyboardThemeId(Integer.toString(3), this.mPrefs);
            }
        } else {
            if (uiModeNum == null || Integer.parseInt(uiModeNum) != 4) {
                KeyboardTheme.saveKeyboardThemeId(Integer.toString(4), this.mPrefs);
            }
        }

        // With handwriting, the stylus tutorial package remembers direct write, tap-to-write
        // starts when always-direct-write is set, and the writing pad view is refreshed and
        // hidden. On a fresh start (not restarting) the remembered layout is then applied.
        if (mEnableHandwriting && mHWRManager != null && mRememberLayout != null) {
            if (TextUtils.equals(info.packageName, STYLUS_TUTORIAL_PKG_NAME) && mHWRManager.wasLastEventFromStylus()) {
                mRememberLayout.remember(-25, info);
            }
            if (shouldEnableHandwriting(mSubtypeSwitcher.h()) && mAlwaysDirectWrite && !mHWRLangPackNotReady) {
                startTapToWrite();
            }
            mHandwritingKeyboardView = (HandwritingKeyboardView) mKeyboardSwitcher.getHandwritingKeyboard();
            if (mHandwritingKeyboardView != null) {
                mHandwritingKeyboardView.onWindowHidden();
            }
            if (!restarting) {
                setRememberKeyboard(info);
            }
        }

        // With AI enabled and a hardware keyboard, direct write is forced and the handwriting view
        // is told whether it is shown because of AI.
        if (mHandwritingKeyboardView != null) {
            if (shouldShowDueToAI()) {
                switchToDirectWrite();
                mHandwritingKeyboardView.setShowDueToAI(true);
            } else {
                mHandwritingKeyboardView.setShowDueToAI(false);
            }
        }

        handleTooltip();

        AIWaitingView waitingView = (AIWaitingView) mKeyboardSwitcher.getAiWaitingView();
        if (waitingView != null) {
            waitingView.setShowLinkCallback(this);
        }
        // After an orientation change the AI view saved in the state machine is rebuilt; any other
        // start clears that state.
        if (!restarting && mScreenOrientationChangeInProgress) {
            restoreAIView();
        } else {
            mAIViewStateMachine.reset();
        }
    }

    /**
     * Rebuilds the AI view from the shared state machine. A waiting view is restored by resending
     * the last change-tone request, and an answer view gets back its answer and tone button focus.
     * Any other state shows nothing.
     */
    private void restoreAIView() {
        InputViewState.AiViewType viewType = mAIViewStateMachine.getViewState();
        switch (viewType) {
            case AI_CHANGE_TONE_VIEW:
                mKeyboardSwitcher.showAiChangeTone();
                break;
            case AI_WAITING_VIEW:
                ChangeToneHelper.getInstance().resendLastChangeToneRequest(mLastChangeToneStyle);
                break;
            case AI_DIALOG_VIEW: {
                String header = mAIViewStateMachine.getFirstText();
                String body = mAIViewStateMachine.getSecondText();
                String errorMsg = mAIViewStateMachine.getThirdText();
                mKeyboardSwitcher.showAiDialog(header, body, errorMsg);
                break;
            }
            case AI_ANSWER_VIEW: {
                KeyboardLayoutInfo aiAnswer = mAIViewStateMachine.getKeyboard();
                mKeyboardSwitcher.showAiAnswerView();
                AIAnswerView aiAnswerView = (AIAnswerView) mKeyboardSwitcher.getAiAnswerView();
                aiAnswerView.setAIAnswer(aiAnswer);
                aiAnswerView.setChangeToneButtonFocus(mLastChangeToneStyle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dictation availability is refreshed on every show. The writing pad view is notified only
     * while handwriting is active.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (mEnableDictation) mDictationManager.refreshAvailability();
        if (mEnableHandwriting && mHandwritingKeyboardView != null) {
            if (mKeyboardSwitcher.isHandwritingActive()) {
                mHandwritingKeyboardView.onWindowShown();
            }
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        if (mEnableHandwriting && mHandwritingKeyboardView != null) {
            if (mKeyboardSwitcher.isHandwritingActive()) {
                mHandwritingKeyboardView.onWindowHidden();
            }
        }
    }

    /**
     * Recognition results come back through this callback. Each terminal path (alternates,
     * converted text and failure) clears the shrink view's stroking state, which intermediate
     * results had set.
     */
    private void registerHWRCallback() {
        mHWRManager.registerRecognitionCallback(new HWRRecognitionCallback() {
            int counterUsedInOobe = 0;
            @Override
            public void onPredictedAlternates(int taskId, int region,
                    String[][] alternates) {
                Log.d(TAG, "onPredictedAlternates");
                mEngine.onHWRAltCandidates(alternates);
                setStrokingToShrinkView(false);
            }

            @Override
            public void onStrokesConvertedToText(int taskId, String text) {
                Log.d(TAG, "onStrokesConvertedToText");
                // The engine is told handwriting started only when a handwriting view is active or
                // always-direct-write is set.
                if (mKeyboardSwitcher.isHandwritingOrShrinkActive() || mAlwaysDirectWrite) {
                    mEngine.onHWRStarted();
                }

                // Unless InputTypeUtils.isAutoSpaceFriendlyType() accepts the input type, all whitespace is
                // stripped from the recognised text; for example "hello world" becomes "helloworld".
                if (!InputTypeUtils.isAutoSpaceFriendlyType(getCurrentInputEditorInfo().inputType)) {
                    text = text.replaceAll("\\s+", "");
                }

                final String fText = text;
                // Clearing the candidate bar is posted to the UI handler, while the text goes to
                // mEngine right away.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearCandidateBarIfNecessary();
                    }
                });
                mEngine.onHWRInput(fText);
                // Metrics use the English display name of the locale and flag whether setup is
                // still in progress.
                MetricsManager.recordHWRMetrics(getApplicationContext(),
                        mSubtypeSwitcher.h().getDisplayName(Locale.ENGLISH),
                        !isOobeCompleted(),
                        mLastUsedHWRLayout,
                        mHWRManager.wasLastEventFromStylus(),
                        getCurrentInputEditorInfo().packageName);
                setStrokingToShrinkView(false);
            }

            @Override
            public void onConversionFailed(int error) {
                Log.w(TAG, "Handwriting recognition failed with some reason.");
                setStrokingToShrinkView(false);
            }

            // Intermediate results mark the shrink view as stroking and dismiss any options
            // dialog.
            @Override
            public void onIntermediateResultGenerated(int taskId, String resultStr) {
                Log.d(TAG, "onIntermediateResultGenerated");
                setStrokingToShrinkView(true);
                dismissOptionsDialog();
            }
        });

    }

    /**
     * Hides any previous tooltip. A new one is inflated only when AI is enabled, the
     * MAGIC_WRITE_TOOLTIP preference is false and candidates are shown; it is attached to the
     * keyboard view and AI bar, and shown after mAITooltipDelay only if the AI bar is visible when
     * this runs.
     */
    private void handleTooltip() {
        if (mAITooltip != null) {
            mAITooltip.hide();
        }

        if (shouldEnableAI()
                && !mDefaultSharedPreferences.getBoolean("MAGIC_WRITE_TOOLTIP", false)
                && shouldShowCandidates()) {
            mAITooltip = (AITooltip) LayoutInflater.from(mKeyboardSwitcher.getThemeContext()).
                    inflate(R.layout.ai_tooltip, null);
            MainKeyboardView keyboardView = (MainKeyboardView)(mKeyboardSwitcher.getKeyboardView());
            if (keyboardView != null) {
                keyboardView.setAITooltip(mAITooltip);
            }
            if (mAICandidateBar != null) {
                mAICandidateBar.setAITooltip(mAITooltip);
                if (mAICandidateBar.getVisibility() == View.VISIBLE) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAITooltip.show(mAICandidateBar.getGenAIButtonYCoordinate());
                        }
                    }, mAITooltipDelay);
                }
            }
        }
    }

    /**
     * When the candidate bar is always shown, visibility is handled by the bar itself instead of
     * the base service.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        if (mAlwaysShowCandidateBar && mCandidateBar != null) {
            mCandidateBar.setCandidateViewShown(shown);
        } else {
            super.setCandidatesViewShown(shown);
        }
    }

    /**
     * The settings key exists only in mode 0; in any other mode it is disabled without asking the
     * base class.
     */
    @Override
    public boolean shouldEnableSettingsKey() {
        if (mCurrAlexMode == 0) {
            return super.shouldEnableSettingsKey();
        }
        return false;
    }

    @Override
    public boolean shouldShowLanguageSwitchKey() {
        return mShowLanguageSwitchKey && super.shouldShowLanguageSwitchKey();
    }

    /**
     * Always false without dictation. Otherwise the current locale and marketplace must allow
     * dictation, which is checked on every call.
     */
    @Override
    public boolean shouldShowVoiceInputKey() {
        if (!mEnableDictation) {
            return false;
        }
        Context context = getApplicationContext();
        Locale currentLocale = mSubtypeSwitcher.h();

        boolean supported = SettingsManager
                .isDictationAllowed(currentLocale.toString(), CustomerAttributeUtils.getPfm(context));

        // Voice input is shown only when: dictation is allowed for the locale and marketplace,
        // setup is not in progress, dictation is AVAILABLE, and either RECORD_AUDIO is granted or
        // no rationale is to be shown for it.
        boolean result = supported &&
                !SetupUtils.isSetupInProgress(context) &&
                mDictationAvailabilityStatus ==
                DictationManager.Availability.AVAILABLE &&
                (PermissionsUtils.isPermissionGranted(context,
                        Manifest.permission.RECORD_AUDIO) ||
                        !PermissionsUtils.shouldShowPermissionRationale(context,
                                Manifest.permission.RECORD_AUDIO));
        return result;
    }

    /**
     * Code 2 toggles split and is consumed unless touch exploration is on. Code 1 with handwriting
     * stores the last handwriting layout again and still falls through to the base class, as do
     * all other codes.
     */
    @Override
    public boolean onCustomRequest(int requestCode) {
        if (requestCode == 2 &&
                !ScreenReaderManager.getInstance().isTouchExplorationEnabled()) {
            mKeyboardSwitcher.saveKeyboardState();
            toggleSplitKeyboard();
            loadSettings();
            reloadKeyboard();
            return true;
        }
        if (requestCode == 1 &&
                mEnableHandwriting) {
            if (mRememberLayout != null) {
                mRememberLayout.remember(mLastUsedHWRLayout, getCurrentInputEditorInfo());
            }
        }
        return super.onCustomRequest(requestCode);
    }

    /**
     * More keys appear as candidates when configured, or when the accessibility variant is
     * configured and touch exploration is on.
     */
    @Override
    protected boolean shouldShowMoreKeysAsCandidates() {
        return mShowMoreKeysAsCandidates ||
                (mShowMoreKeysAsCandidatesForA11y && ScreenReaderManager.getInstance().isTouchExplorationEnabled());
    }

    /**
     * Dictation is cancelled before the base class switches subtype. The handwriting views are
     * then fetched again and told the locale changed.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        cancelDictation();

        super.onCurrentInputMethodSubtypeChanged(subtype);
        MetricsManager.recordKeyboardLanguageSwitched(this, subtype.getLocale());

        if (mEnableHandwriting) {
            mHandwritingKeyboardView = (HandwritingKeyboardView) mKeyboardSwitcher.getHandwritingKeyboard();
            if (mHandwritingKeyboardView != null) {
                mHandwritingKeyboardView.onChangeLocale();
            }

            mShrinkKeyboardView = (ShrinkKeyboardView) mKeyboardSwitcher.getShrinkKeyboard();
            if (mShrinkKeyboardView != null) {
                mShrinkKeyboardView.onChangeLocale();
            }
        }
    }

    /**
     * Runs after each keyboard load. It adjusts the enter key for fields where enter inserts a new
     * line, starts or stops handwriting for the new locale, and swaps in the candidate bar that
     * shouldEnableAI chooses.
     */
    @Override
    public void onKeyboardChanged() {
        super.onKeyboardChanged();
        if (InputTypeUtils.enterInsertsNewLine(getCurrentInputEditorInfo())) {
            Key key = mKeyboardSwitcher.getKeyboard().b(10);
            key.g(false);
            key.i(true);
            key.h(true);
        }

        Locale locale = mSubtypeSwitcher.h();
        // For a handwriting locale the shrink offset is recomputed and tap-to-write resumes when
        // always-direct-write is set. For any other locale tap-to-write stops and the lang-pack
        // dialog closes.
        if (shouldEnableHandwriting(locale)) {
            mShrinkOffset = calcShrinkOffset(getResources());
            if (!mInDirectWrite && mAlwaysDirectWrite && !mHWRLangPackNotReady) {
                startTapToWrite();
            }
            // A real locale change restores that locale's remembered layout. Example: switching
            // from en_US to de_DE applies the layout stored under de_DE, unless mNoRemember is
            // set.
            if (mLastChangedLocale != null && !mLastChangedLocale.equals(locale) && !mNoRemember) {
                setRememberKeyboard(getCurrentInputEditorInfo());
            }
        } else {
            stopTapToWrite();
            closeLangPackDialog();
        }
        if (mEnableHandwriting && mRememberLayout != null) {
            mLastChangedLocale = locale;
        }

        if (mHandwritingKeyboardView != null) {
            mHandwritingKeyboardView.backSuggestionBar();
        }
        if (mShrinkKeyboardView != null) {
            mShrinkKeyboardView.backSuggestionBar();
        }

        // The bar is reselected because the AI conditions depend on the locale and editor, which
        // may have changed.
        mCandidateBar = shouldEnableAI() ? mAICandidateBar : mNonAICandidateBar;
        if (mInputView != null) {
            mInputView.replaceSuggestionsView(mCandidateBar);
        }
        resetCandidateView(mCandidateBar);
    }

    /**
     * Opening emoji ends tap-to-write unless always-direct-write keeps it running.
     */
    @Override
    public void onEmojiKeyboardVisible() {
        if (!mAlwaysDirectWrite)
            stopTapToWrite();
    }

    /**
     * Alternate more keys are used with handwriting when the last touch was not a stylus or the
     * view is fullscreen, and never when AI forces the handwriting view.
     */
    @Override
    public boolean shouldUseAltMoreKeys() {
        return mEnableHandwriting && mHWRManager != null
                && (!mHWRManager.wasLastEventFromStylus() || onEvaluateFullscreenMode())
                && !shouldShowDueToAI();
    }

    public void setLastChangeToneStyle(ChangeToneStyle last) {
        mLastChangeToneStyle = last;
    }

    /**
     * Stale responses are dropped. Otherwise the response is recorded for metrics and then shown
     * in the answer view, or, under touch exploration, prepared for accessibility first.
     */
    @Override
    public void onChangeToneResponse(KeyboardLayoutInfo aiAnswer, int aiEventId) {
        if (ignoreChangeToneResponse(aiEventId)) {
            return;
        }
        // Metrics recording purpose
        MagicWriteSessionManager.getInstance().recordAiResponse(aiAnswer.getToneType().toString());
        if (ScreenReaderManager.getInstance().isTouchExplorationEnabled()) {
            handleChangeToneResponseA11Y(aiAnswer);
        } else {
            handleChangeToneResponse(aiAnswer);
        }
    }

    /**
     * Shows the answer and stores both the view type and the answer, so restoreAIView can rebuild
     * it after rotation.
     */
    private void handleChangeToneResponse(KeyboardLayoutInfo aiAnswer) {
        mKeyboardSwitcher.showAiAnswerView();
        AIAnswerView aiAnswerView = (AIAnswerView) mKeyboardSwitcher.getAiAnswerView();
        aiAnswerView.setAIAnswer(aiAnswer);
        mAIViewStateMachine.setViewState(InputViewState.AiViewType.AI_ANSWER_VIEW);
        mAIViewStateMachine.setKeyboard(aiAnswer);
    }

    private void handleChangeToneResponse(KeyboardLayoutInfo aiAnswer, int aiEventId) {
        mKeyboardSwitcher.showAiAnswerView();
        AIAnswerView aiAnswerView = (AIAnswerView) mKeyboardSwitcher.getAiAnswerView();
        aiAnswerView.setAIAnswer(aiAnswer);
        mAIViewStateMachine.setViewState(InputViewState.AiViewType.AI_ANSWER_VIEW);
        mAIViewStateMachine.setKeyboard(aiAnswer);
    }

    /**
     * Under touch exploration the answer first goes through beforeSwitchToAIAnswerViewA11Y;
     * onFinishCachingTextForAnswerViewA11Y shows it later.
     */
    private void handleChangeToneResponseA11Y(KeyboardLayoutInfo aiAnswer) {
        beforeSwitchToAIAnswerViewA11Y(aiAnswer);
    }

    /**
     * The error key holds a header and body separated by a NUL character. Both are shown with the
     * message, and the session metrics are sent.
     */
    @Override
    public void onSendChangeToneRequestError(String key, String errorMsg, int aiEventId) {
        if (ignoreChangeToneResponse(aiEventId)) {
            return;
        }
        String[] errors = splitError(key);

        mKeyboardSwitcher.showAiDialog(errors[0], errors[1], errorMsg);
        MagicWriteSessionManager.getInstance().sendMetrics(getApplicationContext());
    }

    /**
     * A response counts only while the waiting view is up and its id matches the latest request.
     * Example: requests 4 and then 5 were sent; a late response for 4 is ignored.
     */
    private boolean ignoreChangeToneResponse(int aiEventId) {
        if (!mKeyboardSwitcher.isAiWaitingActive()) {
            Log.d(TAG, "ignore change tone response since the current View is not AIWaitingView");
            return true;
        }
        // only the response to the latest change tone request is handled
        if (ChangeToneHelper.getInstance().getLatestEventId() != aiEventId) {
            Log.d(TAG, "the change tone response does not match with the latest change tone request. Ignore.");
            return true;
        }
        return false;
    }

    @Override
    public void onGetAIConfigError(String key, String errorMsg, int aiEventId) {
        if (ignoreGetAIConfigError(aiEventId)) {
            return;
        }
        String[] errors = splitError(key);
        mKeyboardSwitcher.showAiDialog(errors[0], errors[1], errorMsg);
    }

    /**
     * Same id rule as for change-tone responses, but the change-tone view must be the one showing.
     */
    private boolean ignoreGetAIConfigError(int aiEventId) {
        if (!mKeyboardSwitcher.isAiChangeToneActive()) {
            Log.d(TAG, "ignore the error of getting AI Config since the current View is not AIChangeToneView");
            return true;
        }
        // only the error of the latest request is handled
        if (ChangeToneHelper.getInstance().getLatestEventId() != aiEventId) {
            Log.d(TAG, "the error of getting AI Config does not match with the latest HTTPS session. " +
                    "Ignore.");
            return true;
        }
        return false;
    }

    /**
     * Splits at the first NUL. Example: "Title\0Body" gives "Title" and "Body". A string with no
     * NUL, or with the NUL at index 0, is returned whole with an empty second part.
     */
    private String[] splitError(String s) {
        String[] result = new String[2];
        int marker = s.indexOf("\0");
        if (marker > 0) {
            result[0] = s.substring(0, marker);
            result[1] = s.substring(marker + 1);
        } else {
            result[0] = s;
            result[1] = "";
        }
        return  result;
    }

    /**
     * Handles the custom layout codes here and passes everything else to the base class. Dictation
     * codes -7 (start) and -33 (stop) do nothing under touch exploration.
     */
    @Override
    public void onCodeInput(int codePoint, int x, int y, boolean isKeyRepeat) {
        switch (codePoint) {
            case -33:
            case -7:
                if (!ScreenReaderManager.getInstance().isTouchExplorationEnabled()) {
                    if (codePoint == -7) {
                        startDictation();
                    } else if (codePoint == -33) {
                        // Stopping also hides the handwriting, shrink and all AI views.
                        stopDictation();
                        mKeyboardSwitcher.hideHandwritingKeyboard();
                        mKeyboardSwitcher.hideShrinkKeyboard();
                        mKeyboardSwitcher.hideAiChangeTone();
                        mKeyboardSwitcher.hideAiWaiting();
                        mKeyboardSwitcher.hideAiAnswerView();
                    }
                }
                break;
            // -25 opens direct write when the last touch was a stylus or AI forces it; otherwise
            // it opens the writing pad.
            case -25: {
                if ((mHWRManager != null && mHWRManager.wasLastEventFromStylus()) || shouldShowDueToAI()) {
                    switchToDirectWrite();
                } else {
                    switchToWritingPad();
                }
                break;
            }
            case -24:
                switchToWritingPad();
                break;
            // Example: on an alphabet keyboard with split enabled but not split, the split branch
            // calls switchToSplit. On an already split alphabet keyboard in a text field, none of
            // the tests match, so the writing pad opens. From an active writing pad without its
            // mode panel, a stylus touch leads to direct write and a finger touch to non-split.
            case -23: {
                final boolean specialInput;
                final EditorInfo info = getCurrentInputEditorInfo();
                specialInput = (InputTypeUtils.isPasswordInputType(info.inputType) ||
                        InputTypeUtils.isVisiblePasswordInputType(info.inputType));
                if (mKeyboardSwitcher.isEmojiOrNonAlphabetShown() ||
                        mKeyboardSwitcher.isHandwritingOrShrinkActive() ||
                        (isSplitEnabled() && !isSplit()) ||
                        specialInput) {
                    if (mKeyboardSwitcher.isHandwritingActive() &&
                            !mHandwritingKeyboardView.isShowingModePanel()) {
                        if (mHWRManager.wasLastEventFromStylus() || shouldShowDueToAI()) {
                            switchToDirectWrite();
                        } else {
                            switchToNonSplit();
                        }
                    } else {
                        switchToSplit(specialInput);
                    }
                } else {
                    switchToWritingPad();
                }
                break;
            }
            case -15:
                switchToNonSplit();
                break;
            // -14 is handled by the base class first; then the emoji palette is hidden and the
            // remembered layout is reapplied.
            case -14: {
                super.onCodeInput(codePoint, x, y, isKeyRepeat);
                final EmojiPalettesView emoji = mKeyboardSwitcher.getEmojiPalettesView();
                if (emoji != null) {
                    emoji.setVisibility(View.GONE);
                    emoji.a();
                }
                setRememberKeyboard(getCurrentInputEditorInfo());
                break;
            }
            default:
                super.onCodeInput(codePoint, x, y, isKeyRepeat);
        }
    }

    /**
     * Cancel discards the session, while stopDictation only pauses it.
     */
    private void cancelDictation() {
        if (mEnableDictation) mDictationManager.cancelDictation();
    }

    private void startDictation() {
        startDictation(null);
    }

    /**
     * Without RECORD_AUDIO it asks for the permission and returns; onRequestPermissionsResult
     * reloads settings and keyboard when the answer arrives. A null locale is passed on as null.
     */
    private void startDictation(Bundle extras) {
        Context context = getApplicationContext();
        if (!PermissionsUtils.isPermissionGranted(
                context, Manifest.permission.RECORD_AUDIO)) {
            Log.i("FireKeyboardService", "No permission to record audio.");
            PermissionsManager.a(context)
                    .a(this, Manifest.permission.RECORD_AUDIO);
            return;
        }
        Locale l = mSubtypeSwitcher.h();
        String locale = null;
        if (l != null) {
            locale = l.toLanguageTag();
        }

        if (mEnableDictation) {
            // The screen stays on until onDictationTerminated clears the flag.
            getWindow().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mDictationManager.startDictation(locale, extras);
        }
    }

    private void stopDictation() {
        if (mEnableDictation) mDictationManager.pauseDictation();
    }

    /**
     * Only CANCEL requests are handled; every other request is ignored.
     */
    @Override
    public void onDictationRequested(ILanguageEngine.DictationRequest request) {
        switch (request) {
            case CANCEL:
                cancelDictation();
                break;
            default:
                break;
        }
    }

    /**
     * The normal split setting applies in mode 0 and the voice-mode setting in any other mode.
     */
    @Override
    public boolean shouldEnableSplitLayout() {
        if (mCurrAlexMode == 0) {
            return mCurrentSettings.isSplitKeyboardWanted();
        } else {
            return mCurrentSettings.mSplitInVoiceMode;
        }
    }

    /**
     * Leaving the input view cancels dictation and dismisses the AI undo toast.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        cancelDictation();
        dismissAIUndoToast();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (mEnableHandwriting && mHWRManager != null) {
            mHWRManager.unregisterRecognitionCallback();
        }
    }


    /**
     * Dictation is destroyed before the base class. The HWR observer is unregistered only with
     * handwriting, because mEnableHandwriting is true only after initHWR has registered it.
     */
    @Override
    public void onDestroy() {
        if (mEnableDictation) mDictationManager.destroy();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDictationRequestReceiver);
        unregisterReceiver(mLockScreenReceiver);

        finalizeLangPkgMgr();
        finalizeAlexModeSwitcherMgr();

        if (mUserDictManager != null) {
            mUserDictManager.close();
        }
        if (mContactsManager != null) {
            mContactsManager.close();
        }

        if (mEnableHandwriting) {
            getContentResolver().unregisterContentObserver(mHwrSettingsObserver);
        }
        getContentResolver().unregisterContentObserver(mVisibilityObserver);
    }

    /**
     * The mode manager is looked up as a system service by name. A missing class definition is
     * caught, leaving the manager null and mCurrAlexMode at 0.
     */
    private void initAlexModeSwitcherMgr() {
        try {
            mAlexaModeSwitchManager = (AlexaModeSwitchManager) getSystemService(
                    "alexa_modeswitch");
            if (mAlexaModeSwitchManager != null) {
                mCurrAlexMode = mAlexaModeSwitchManager.getMode();
                // onModeSwitching applies the new mode at once and keeps the old one; a failure
                // rolls back. Example: from 0, switching to 2 sets mCurrAlexMode to 2, and a
                // failure sets it back to 0.
                mAlexModeSwitchCb = new AlexaModeSwitchManager.AlexaModeSwitchCallback() {
                    private int mPrevAlexMode;

                    @Override
                    public void onModeSwitchComplete(int resultMode) {
                    }

                    @Override
                    public void onModeSwitchFailure(int resultMode, int error) {
                        mCurrAlexMode = mPrevAlexMode;
                    }

                    @Override
                    public void onModeSwitching(int resultMode) {
                        mPrevAlexMode = mCurrAlexMode;
                        mCurrAlexMode = resultMode;
                    }
                };
                mAlexaModeSwitchManager.registerCallback(mAlexModeSwitchCb);
            }
        } catch (NoClassDefFoundError ncdfe) {
            Log.w(TAG, "Cannot find class definition", ncdfe);
        }
    }

    private void finalizeAlexModeSwitcherMgr() {
        // Remove the callback
        if (mAlexaModeSwitchManager != null)
            mAlexaModeSwitchManager.deRegisterCallback(mAlexModeSwitchCb);
    }

    /**
     * Listens for language package events when the provider is present. If the provider classes
     * are missing, both fields stay null and finalizeLangPkgMgr does nothing.
     */
    private void initLangPkgMgr() {
        try {
            mPkgMgrInstance = LangPackageManagerProvider
                    .getPackageManager(this);
            if (mPkgMgrInstance != null) {
                mPkgListener = new ILangPackageListener() {

                    @Override
                    public void onProgressChanged(int packageId,
                            LangPackageContract.PackageEvent event, long total, long complete) {
                    }

                    @Override
                    public void onEvent(int packageId, LangPackageContract.PackageEvent event) {
                        try {
                            ILangPackage pkg = mPkgMgrInstance
                                    .getPackage(packageId);
                            // Only dictionary packages matter. A removal is added to the removal
                            // history, and both install success and removal reload the main
                            // dictionary.
                            if (pkg != null
                                    && pkg.getType() == LangPackageContract.PackageType.DICTIONARY) {
                                if (event == LangPackageContract.PackageEvent.REMOVED) {
                                    DictionaryFacilitator.DictionaryRemovalHistory.add(
                                            DictionaryFacilitator.DictionaryRemovalHistory
                                                    .getDictionaryRemovalHistory(
                                                            getApplicationContext()), pkg.getID());
                                }
                                if (event == LangPackageContract.PackageEvent.INSTALL_SUCCEED ||
                                        event == LangPackageContract.PackageEvent.REMOVED) {
                                    resetMainDict();
                                }
                            }
                        } catch (ProviderUnavailableException exp) {
                            // When the provider is unavailable, the event is logged and dropped.
                            Log.w(TAG,
                                    "Internal error occurred in ContentSupportProvider, "
                                            + "ignore this event.");
                        }
                    }
                };
                mPkgMgrInstance.registerListener(mPkgListener);
            }
        } catch (NoClassDefFoundError ncdfe) {
            Log.w(TAG, "Cannot find class definitions for CSS: ", ncdfe);
        }
    }

    /**
     * Reapplies the current subtype locale, which reloads the main dictionary for it.
     */
    private void resetMainDict () {
        setKeyboardInputLocale(mSubtypeSwitcher.getCurrentSubtype().getLocale());
    }

    private void finalizeLangPkgMgr() {
        if (mPkgMgrInstance != null) {
            mPkgMgrInstance.unregisterListener();
        }
    }

    /**
     * Fullscreen needs landscape, a mode manager whose live mode is non-zero, and no
     * DisableFullScreen private option. The mode is read from the manager here, not from
     * mCurrAlexMode.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE &&
                (mAlexaModeSwitchManager != null) &&
                (mAlexaModeSwitchManager.getMode() != 0) &&
                (!InputAttributes.inPrivateImeOptions(
                        null, IME_OPT_DISABLE_FULL_SCREEN, getCurrentInputEditorInfo()));
    }

    /**
     * The input view is shown when the base class allows it, when a stylus is used with a hardware
     * keyboard, or for AI unless visibility was changed manually.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        return super.onEvaluateInputViewShown()
                || isActiveStylusWithHardwareKeyboard()
                || (shouldShowDueToAI() && !getVisibilityChangedManually());
    }

    /**
     * Besides returning the answer, this updates mHWRLangPackNotReady for locales on either list;
     * for a locale on neither list the flag is left as it was. A missing magnifier setting counts
     * as off.
     */
    @Override
    public boolean shouldEnableHandwriting(final Locale locale) {
        final EditorInfo info = getCurrentInputEditorInfo();
        final boolean special = InputTypeUtils.isPasswordInputType(info.inputType) ||
                InputTypeUtils.isVisiblePasswordInputType(info.inputType) ||
                InputTypeUtils.isNumberPhoneOrDateInputType(info.inputType);

        boolean magnifier = false;
        try {
            magnifier = Settings.Secure.getInt(
                    getContentResolver(),
                    A11Y_MAGNIFIER) == 1;
        } catch (final Settings.SettingNotFoundException ex) {
            Log.e(TAG, "magnifier setting not found");
        }

        // Locales are matched on Locale.toString(); for example "en_US" must appear as is in one
        // of the lists.
        String csLocale = locale.toString();
        boolean inList;
        if (mHWEnableLocales != null && mHWEnableLocales.contains(csLocale)) {
            mHWRLangPackNotReady = false;
            inList = true;
        } else if (mHWEnableAdditionalLocales != null &&
                mHWEnableAdditionalLocales.contains(csLocale)) {
            mHWRLangPackNotReady = !mHWRManager.isLocaleAvailable(locale);
            inList = true;
        } else {
            inList = false;
        }

        ScreenReaderManager a11y = ScreenReaderManager.getInstance();
        return mEnableHandwriting &&
                inList &&
                !special &&
                !a11y.isAccessibilityEnabled() &&
                !a11y.isScreenReaderActive() &&
                !a11y.isTouchExplorationEnabled() &&
                !magnifier;
    }

    /**
     * Only locales on the second list need a check through the HWR manager; any other locale
     * counts as available.
     */
    private boolean isLangPackAvailable(final Locale locale) {
        // if not in additional list, assuming this lang pack is available
        if (mHWEnableAdditionalLocales != null &&
                mHWEnableAdditionalLocales.contains(locale.toString())) {
            return mHWRManager.isLocaleAvailable(locale);
        }
        return true;
    }

    /**
     * Both handwriting views get the same layout code, whichever of them exists.
     */
    private void setLastLayout(final int layout) {
        if (mHandwritingKeyboardView != null) {
            mHandwritingKeyboardView.setLastLayout(layout);
        }
        if (mShrinkKeyboardView != null) {
            mShrinkKeyboardView.setLastLayout(layout);
        }
    }

    private void setStrokingToShrinkView(final boolean b) {
        if (mShrinkKeyboardView != null) {
            mShrinkKeyboardView.setStrokingDirectWrite(b);
        }
    }

    /**
     * The remembered layout is reapplied only when handwriting was last in writing pad (-24) or
     * direct write (-25).
     */
    @Override
    public void handwritingLayoutHook() {
        if (mEnableHandwriting && (mLastUsedHWRLayout == -25 ||
                mLastUsedHWRLayout == -24)) {
            setRememberKeyboard(getCurrentInputEditorInfo());
        }
    }

    /**
     * AI is off for the KFQUWI model, in safe mode, and unless both the country check and the
     * marketplace check pass. It also needs the subtype locale in config_ai_enable_locales
     * (matched on Locale.toString(), for example "en_US"), InputTypeUtils.isNoPredictionInputType()
     * false for the input type, and KeyboardLayoutSet.Builder.getKeyboardMode() equal to 0 or 3.
     */
    private boolean shouldEnableAI() {
        if (Build.MODEL != null && Build.MODEL.equals("KFQUWI")){
            return false;
        }
        if (inKFTMode()) {
            return false;
        }
        if (!isUSCoR()) {
            return false;
        }
        if (!inUSPfm()) {
            return false;
        }

        Locale locale = mSubtypeSwitcher.h();
        if (mAIEnableLocales == null || !mAIEnableLocales.contains(locale.toString())) {
            return false;
        }

        EditorInfo editor = getCurrentInputEditorInfo();
        if (InputTypeUtils.isNoPredictionInputType(editor.inputType, false)) {
            return false;
        }
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(editor);
        return mode == 0 || mode == 3;
    }

    /**
     * Passes only when the marketplace value equals this fixed id; any other value, including
     * null, fails.
     */
    private boolean inUSPfm() {
        String pfm = CustomerAttributeUtils.getPfm(getApplicationContext());
        return "ATVPDKIKX0DER".equals(pfm);
    }

    private boolean isUSCoR() {
        return "US".equals(CustomerAttributeUtils.getCor(getApplicationContext()));
    }

    /**
     * True only when the secure setting equals "SAFEMODE"; a missing setting gives null and
     * therefore false.
     */
    private boolean inKFTMode() {
        return "SAFEMODE".equals(
                Settings.Secure.getString(getApplicationContext().getContentResolver(),
                "SAFEMODE_STATE"));
    }

    /**
     * Created and registered only in initHWR once the HWR manager is obtained.
     */
    private ContentObserver mHwrSettingsObserver;

    private ContentObserver mVisibilityObserver;

    /**
     * The locale lists and resource flags are read before the manager lookup, so they are set even
     * when this returns false. It returns true only when the manager is obtained, after which the
     * remember store and the suggestions-setting observer are created.
     */
    private boolean initHWR(Resources res) {
        String[] hwLocalesString = res.getStringArray(R.array.config_handwriting_enable_locales);
        String[] hwAddLocalesString = res.getStringArray(R.array.config_handwriting_enable_locales_2);
        mHWEnableLocales = (hwLocalesString == null || hwLocalesString.length < 1) ?
                null : Arrays.asList(hwLocalesString);

        mHWEnableAdditionalLocales = (hwAddLocalesString == null || hwAddLocalesString.length < 1) ?
                null : Arrays.asList(hwAddLocalesString);

        mAlwaysDirectWrite = res.getBoolean(R.bool.config_always_direct_write);
        mAlwaysDirectWriteWithFinger = res.getBoolean(R.bool.config_always_direct_write_with_finger);
        mCandidateDelay = res.getInteger(R.integer.config_hwr_candidate_delay);
        try {
            mHWRManager = AmazonHWRManager.getInstance(this);
            if (mHWRManager != null) {
                mRememberLayout = new RememberLayout();
                mHwrSettingsObserver = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        updateHWRSettings(uri);
                    }
                };
                getContentResolver().registerContentObserver(Settings.Secure
                        .getUriFor(HWR_SHOW_WORD_SUGGESTIONS), true,
                        mHwrSettingsObserver);
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "HWR manager initialization failed.");
        }

        return false;
    }

    /**
     * Applies the layout stored for the field's locale and touch type. -25 becomes direct write
     * for a stylus or AI, and writing pad otherwise; -24 becomes writing pad. Any other value,
     * such as -15 or -23, only stops tap-to-write unless always-direct-write is set, and the split
     * state is left unchanged.
     */
    public void setRememberKeyboard(final EditorInfo info) {
        if (mEnableHandwriting && mRememberLayout != null) {
            closeLangPackDialog();
            int layout = mRememberLayout.getLast(info);
            switch (layout) {
                case -25:
                    if (mHWRManager.wasLastEventFromStylus() || shouldShowDueToAI()) {
                        switchToDirectWrite();
                    } else {
                        switchToWritingPad();
                    }
                    break;
                case -24:
                    switchToWritingPad();
                    break;
                default:
                    if (!mAlwaysDirectWrite)
                        stopTapToWrite();
            }
        }
    }

    /**
     * Dismisses only a dialog that is still showing; the dismiss listener then clears the flag.
     */
    private void closeLangPackDialog() {
        if (mLangPackDownloadingDialog != null && mShowingLangPackDialog) {
            mLangPackDownloadingDialog.dismiss();
        }
    }

    /**
     * Toggles split when the keyboard is not split, and also whenever specialInput is true, even
     * if it is already split. It then clears both handwriting views, reloads, and records -23.
     */
    private void switchToSplit(boolean specialInput) {
        if (!mAlwaysDirectWrite)
            stopTapToWrite();
        closeWritingPad();

        mLastUsedHWRLayout = -23;
        if (!isSplit() || specialInput) {
            mKeyboardSwitcher.saveKeyboardState();
            toggleSplitKeyboard();
            loadSettings();
        }
        mKeyboardSwitcher.setHandwritingActive(false);
        mKeyboardSwitcher.setShrinkActive(false);
        reloadKeyboard(true);

        if (mRememberLayout != null) {
            mRememberLayout.remember(mLastUsedHWRLayout, getCurrentInputEditorInfo());
        }
        stopPredictTouch();
        setLastLayout(mLastUsedHWRLayout);
        handleTooltip();
    }

    /**
     * In mode 0, orientation 1 pairs with the portrait setting and 2 with the landscape setting.
     * In other modes only orientation 2 with the voice-mode setting counts as split.
     */
    private boolean isSplit() {
        boolean result = false;
        if (mCurrAlexMode == 0) {
            result =      (mCurrentSettings.mDisplayOrientation == 1
                    && mCurrentSettings.mSplitInPortrait) ||
                    (mCurrentSettings.mDisplayOrientation == 2
                            && mCurrentSettings.mSplitInLandscape);
        } else {
            result =      (mCurrentSettings.mDisplayOrientation == 2
            && mCurrentSettings.mSplitInVoiceMode);
        }
        return result;
    }

    /**
     * Returns false while no keyboard is loaded.
     */
    private boolean isSplitEnabled() {
        Keyboard keyboard = mKeyboardSwitcher.getKeyboard();
        if (keyboard == null) {
            return false;
        }
        return keyboard.a.o;
    }

    /**
     * The settings flag toggled depends on the current mode, matching the one isSplit reads.
     */
    private void toggleSplitKeyboard() {
        if (mCurrAlexMode == 0) {
            SettingsManager.toggleSplitKeyboard(mPrefs, (com.android.inputmethod.latin.settings.g) mCurrentSettings);
        } else {
            SettingsManager.toggleAlexaSplitKeyboard(mPrefs, mCurrentSettings);
        }
    }

    /**
     * Predictive touch stops whenever a layout other than the writing pad is chosen.
     */
    private void stopPredictTouch() {
        if (mEnablePredictiveTouch && mHandwritingKeyboardView != null) {
            mHandwritingKeyboardView.stopPT();
        }
    }

    /**
     * Toggles split only when the keyboard is currently split. It then clears both handwriting
     * views, reloads, and records -15.
     */
    private void switchToNonSplit() {
        if (!mAlwaysDirectWrite)
            stopTapToWrite();
        closeWritingPad();

        mLastUsedHWRLayout = -15;
        if (isSplit()) {
            mKeyboardSwitcher.saveKeyboardState();
            toggleSplitKeyboard();
            loadSettings();
        }
        mKeyboardSwitcher.setHandwritingActive(false);
        mKeyboardSwitcher.setShrinkActive(false);
        reloadKeyboard();

        if (mRememberLayout != null) {
            mRememberLayout.remember(mLastUsedHWRLayout, getCurrentInputEditorInfo());
        }
        stopPredictTouch();
        setLastLayout(mLastUsedHWRLayout);
        handleTooltip();
    }

    /**
     * Only the writing pad (-24) needs hiding; direct write is ended through stopTapToWrite
     * instead.
     */
    private void closeWritingPad() {
        if (mLastUsedHWRLayout == -24 &&
                mHandwritingKeyboardView != null) {
            mHandwritingKeyboardView.onWindowHidden();
        }
    }

    /**
     * Does nothing unless the last touch came from a stylus or finger direct write is allowed.
     * mInDirectWrite is set before the call so that an abort can reset it, and an exception clears
     * it again.
     */
    private void startTapToWrite() {
        if (!mHWRManager.wasLastEventFromStylus() &&
                !mAlwaysDirectWriteWithFinger) {
            return;
        }
        try {
            mInDirectWrite = true;
            mHWRManager.startTapToWrite(new TapToWriteCallback() {
                @Override
                public void onHwrTaskCreated(int taskId) {
                    Log.d(TAG, " tapToWrite task is created.");
                }

                @Override
                public void onTapToWriteAborted() {
                    Log.d(TAG, " tapToWrite task is aborted.");
                    stopTapToWrite();
                    mInDirectWrite = false;
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "startTapToWrite() threw exception", e);
            mInDirectWrite = false;
        }
    }

    /**
     * Safe to call repeatedly: after the first call mInDirectWrite is false and later calls do
     * nothing. The manager is told to stop even if it throws, and stroking is cleared afterwards.
     */
    private void stopTapToWrite() {
        if (mInDirectWrite) {
            try {
                mHWRManager.stopTapToWrite();
            } catch (Exception e) {
                Log.w(TAG, "stopTapToWrite threw exception.", e);
            }
            mInDirectWrite = false;
            setStrokingToShrinkView(false);
        }
    }

    /**
     * Falls back to non-split when the locale does not allow handwriting. When the language pack
     * is missing it shows the one-time dialog and falls back with mNoRemember set. Otherwise it
     * opens the writing pad and records -24.
     */
    private void switchToWritingPad() {
        Locale locale = mSubtypeSwitcher.h();
        if (!shouldEnableHandwriting(locale)) {
            stopTapToWrite();
            switchToNonSplit();
            return;
        }

        if (!mAlwaysDirectWrite)
            stopTapToWrite();
        if (!isLangPackAvailable(locale)) {
            showLangPackDownloadingDialog(locale);
            mNoRemember = true;
            switchToNonSplit();
            mNoRemember = false;
            return;
        }
        mLastUsedHWRLayout = -24;
        mKeyboardSwitcher.showHandwritingKeyboard(getCurrentInputEditorInfo());

        // The view gets the UI handler, manager and engine, then records the layout, starts
        // predictive touch and shows the pad.
        if (mHandwritingKeyboardView != null) {
            mHandwritingKeyboardView.setUIHandler(mUIHandler);
            mHandwritingKeyboardView.setHWRManager(mHWRManager, mEngine);
            mHandwritingKeyboardView.setFullscreen(onEvaluateFullscreenMode());
            mHandwritingKeyboardView.setShrinkMode(false);

            mRememberLayout.remember(mLastUsedHWRLayout, getCurrentInputEditorInfo());
            if (mEnablePredictiveTouch) {
                mHandwritingKeyboardView.startPT(mPTManager);
            }
            mHandwritingKeyboardView.onWindowShown();
        }
        setLastLayout(mLastUsedHWRLayout);
        updateWritingPadSettings();
        handleTooltip();
    }

    /**
     * Fullscreen always uses the writing pad instead. Tap-to-write starts before the language pack
     * check, and the writing pad is hidden before the shrink keyboard is shown.
     */
    private void switchToDirectWrite() {
        Locale locale = mSubtypeSwitcher.h();
        if (!shouldEnableHandwriting(locale)) {
            stopTapToWrite();
            switchToNonSplit();
            return;
        }

        if (onEvaluateFullscreenMode()) {
            switchToWritingPad();
            return;
        }

        if (!mInDirectWrite && !mHWRLangPackNotReady) {
            startTapToWrite();
        }
        closeWritingPad();
        if (!isLangPackAvailable(locale)) {
            showLangPackDownloadingDialog(locale);
            mNoRemember = true;
            switchToNonSplit();
            mNoRemember = false;
            return;
        }
        mLastUsedHWRLayout = -25;
        mKeyboardSwitcher.showShrinkKeyboard(getCurrentInputEditorInfo());

        // If the shrink view is not created yet, the whole method runs again after 100 ms; the
        // layout and settings calls below still run on this pass.
        mShrinkKeyboardView = (ShrinkKeyboardView) mKeyboardSwitcher.getShrinkKeyboard();
        if (mShrinkKeyboardView != null) {
            mShrinkKeyboardView.setUIHandler(mUIHandler);
            mShrinkKeyboardView.setHWRManager(mHWRManager, mEngine);
            mShrinkKeyboardView.setShrinkMode(true);

            mRememberLayout.remember(mLastUsedHWRLayout, getCurrentInputEditorInfo());
            stopPredictTouch();
        } else {
            // the view is not ready yet, try again shortly
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToDirectWrite();
                }
            }, 100);
        }
        setLastLayout(-25);
        updateDirectWriteSettings();
        handleTooltip();
    }

    /**
     * Shows at most once per locale: the preference is committed before the dialog is built, so
     * even a failed show counts.
     */
    private void showLangPackDownloadingDialog(Locale locale) {

        if (mDefaultSharedPreferences.getBoolean(SHOWED_DOWNLOADING_DIALOG_KEY + locale.toString(), false)) {
            return;
        }
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(SHOWED_DOWNLOADING_DIALOG_KEY + locale.toString(), true);
        editor.commit();


        final Resources res = getResources();
        // Stored theme id 3 picks the light dialog style; any other id picks the dark one.
        final int theme = KeyboardTheme.getKeyboardTheme(mPrefs).themeId == 3 ?
                R.style.platformDialogLightTheme : R.style.platformDialogDarkTheme;
        // Title, message and button text come from the handwriting locale's resources, not the
        // device locale.
        final String title = getStringForLocale(res,
                R.string.hwr_language_pack_not_downloaded_title, locale);
        final String content = getStringForLocale(res,
                R.string.hwr_language_pack_not_downloaded_content, locale);
        final String buttonText = getStringForLocale(res,
                R.string.confirming_string_to_commit, locale);

        // Set up the dialog.
        mLangPackDownloadingDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, theme))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(buttonText, null)
                .create();
        mLangPackDownloadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowingLangPackDialog = false;
            }
        });

        showOptionDialog(mLangPackDownloadingDialog);
        mShowingLangPackDialog = true;
    }

    /**
     * Copies timeout, stroke width and stroke color from secure settings. A missing setting aborts
     * the rest; for example, a missing timeout leaves width and color unchanged.
     */
    private void updateWritingPadSettings() {
        if (mHandwritingKeyboardView != null) {
            try {
                ContentResolver cr = getContentResolver();
                mHandwritingKeyboardView.setTimeout(Settings.Secure.getInt(cr, HWR_TIMEOUT));
                mHandwritingKeyboardView.setStrokeWidthIndex(
                        Settings.Secure.getInt(cr, HWR_STROKE_WIDTH_INDEX));
                mHandwritingKeyboardView.setStrokeColorIndex(
                        Settings.Secure.getInt(cr, HWR_STROKE_COLOR_INDEX));
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, " setting not found : " + e);
            }
        }
    }

    /**
     * Direct write only takes the timeout; a missing setting is logged and leaves the view
     * unchanged.
     */
    private void updateDirectWriteSettings() {
        if (mShrinkKeyboardView != null) {
            try {
                mShrinkKeyboardView.setTimeout(
                        Settings.Secure.getInt(getContentResolver(), HWR_TIMEOUT));
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "setting not found : " + e);
            }
        }
    }

    /**
     * A change to show_word_suggestions is copied into the show_suggestions preference, and
     * settings are reloaded for any observed change. A missing setting skips the reload as well.
     */
    private void updateHWRSettings(final Uri uri) {
        final String lastWord = uri.getLastPathSegment();
        final ContentResolver cr = getContentResolver();
        try {
            if (lastWord.equals(HWR_SHOW_WORD_SUGGESTIONS)) {
                final boolean show = Settings.Secure.getInt(cr, HWR_SHOW_WORD_SUGGESTIONS) == 1;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putBoolean("show_suggestions", show).apply();
            }
            loadSettings();
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "setting not found : " , e);
        }
    }

    /**
     * Hiding the window always ends tap-to-write, regardless of always-direct-write.
     */
    @Override
    public void hideWindow() {
        super.hideWindow();
        stopTapToWrite();
    }

    /**
     * The extract view is shown exactly when onEvaluateFullscreenMode returns true.
     */
    @Override
    public void onUpdateExtractingVisibility(EditorInfo ei) {
        setExtractViewShown(onEvaluateFullscreenMode());
    }

    /**
     * The theme is reloaded before inflating, and createExtractedView picks the light or dark
     * layout from the stored theme id.
     */
    @Override
    public View onCreateExtractTextView() {
        mKeyboardSwitcher.reloadKeyboardTheme();
        LayoutInflater inflater = LayoutInflater.from(mKeyboardSwitcher.getThemeContext());
        createExtractedView(inflater);
        return mExtractEditLayout;
    }

    /**
     * True only with a hardware keyboard, handwriting enabled and a last touch from a stylus.
     */
    private boolean isActiveStylusWithHardwareKeyboard() {
        return mCurrentSettings.mHasHardwareKeyboard
                && mEnableHandwriting
                && mHWRManager.wasLastEventFromStylus();
    }

    private void createExtractedView(LayoutInflater inflater) {
        mExtractEditLayout = (ExtractEditLayout) inflater.inflate(KeyboardTheme.getKeyboardTheme(mPrefs).themeId == 3 ?
                R.layout.extract_view_light : R.layout.extract_view_dark, null);

        mExtractEditLayout.setOnChangeListener(new ExtractEditLayout.OnChangeListener() {
            @Override
            public void onHidePasswordChanged(boolean isChecked) {
                // During the setup password field the engine performs the show or hide action.
                // Elsewhere the extract field's input type changes: 129 when hiding, 145 when
                // showing.
                boolean isOOBE = InputAttributes.inPrivateImeOptions(null, IME_OPT_OOBE_PASSWORD, getCurrentInputEditorInfo());
                if (isChecked) {
                    if (isOOBE) {
                        mEngine.onCommand(ILanguageEngine.Command.PERFORM_EDITOR_ACTION, IME_ACTION_HIDE_PASSWORD);
                    } else {
                        mExtractEditLayout.setInputType(129);
                    }
                } else {
                    if (isOOBE) {
                        mEngine.onCommand(ILanguageEngine.Command.PERFORM_EDITOR_ACTION, IME_ACTION_SHOW_PASSWORD);
                    } else {
                        mExtractEditLayout.setInputType(145);
                    }
                }
            }

            // Hides the IME first and then, if the BackAction option is present, sends the back
            // action to the editor.
            @Override
            public void onEnd() {
                requestHideSelf(0);
                if (InputAttributes.inPrivateImeOptions(null, IME_OPT_BACK_ACTION, getCurrentInputEditorInfo())) {
                    mEngine.onCommand(ILanguageEngine.Command.PERFORM_EDITOR_ACTION, IME_ACTION_BACK_BUTTON);
                }
            }

            // Backspace goes through onCodeInput as code -5, which reaches the base class default
            // path.
            @Override
            public void onBackspace() {
                onCodeInput(-5, -1, -1, false);
            }

            // Clearing also cancels dictation and empties the candidate bar.
            @Override
            public void onClearText() {
                cancelDictation();
                mEngine.onCommand(ILanguageEngine.Command.CLEAR_EDIT_TEXT, null);
                mCandidateBar.setSuggestions(null);
            }
        });

        mExtractEditLayout.updateView(getCurrentInputEditorInfo());
    }

    private boolean getVisibilityChangedManually() {
        // Feature disabled; always reports a manual change.
        return true;
    }

    /**
     * Commits synchronously on every change of the observed setting.
     */
    private void setVisibilityChangedManually() {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(VISIBILITY_CHANGED_MANUALLY, 1);
        editor.commit();
    }

    /**
     * AI forces the handwriting views only when it is enabled and a hardware keyboard is present.
     */
    private boolean shouldShowDueToAI() {
        return shouldEnableAI() &&
                SettingsManager.getInstance().getCurrentSettings().mHasHardwareKeyboard;
    }

    private boolean isUserRegistration() {
        return TextUtils.equals(getCurrentInputEditorInfo().packageName, "com.amazon.kindle.otter.oobe");
    }

    /**
     * Looks the string up in the given locale through RunInLocale.
     */
    public static String getStringForLocale(final Resources res, final int id, final Locale locale) {
        return new RunInLocale<String>() {
            @Override
            protected String job(Resources res) {
                return res.getString(id);
            }
        }.runInLocale(res, locale);
    }

    /**
     * With the shrink keyboard active and no AI view, the touchable top and both top insets move
     * down by mShrinkOffset; for example, a top of 1200 with an offset of 60 becomes 1260. While
     * the undo toast shows, they move up by mAIUndoPopupInsets. Both adjustments can apply on the
     * same pass.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (mInputView == null) {
            return;
        }

        if (mKeyboardSwitcher.isShrinkActive() && !mKeyboardSwitcher.isInAiView()) {
            Rect rect = outInsets.touchableRegion.getBounds();
            outInsets.touchableRegion.set(rect.left, rect.top + mShrinkOffset, rect.right,
                    rect.bottom);
            outInsets.contentTopInsets += mShrinkOffset;
            outInsets.visibleTopInsets += mShrinkOffset;
            mInsetsUpdater.a(outInsets);
        }
        if (ChangeToneHelper.getInstance().isUndoToastShowing()) {
            Rect rect = outInsets.touchableRegion.getBounds();
            outInsets.touchableRegion.set(rect.left, rect.top - mAIUndoPopupInsets, rect.right,
                    rect.bottom);
            outInsets.contentTopInsets -= mAIUndoPopupInsets;
            outInsets.visibleTopInsets -= mAIUndoPopupInsets;
            mInsetsUpdater.a(outInsets);
        }
    }

    @Override
    public void onFinishCachingTextForWaitingViewA11Y() {
        mKeyboardSwitcher.showAiWaiting();
    }

    /**
     * The accessibility follow-up runs 600 ms after the change-tone view is shown.
     */
    @Override
    public void onFinishCachingTextForChangeToneViewA11Y() {
        mKeyboardSwitcher.showAiChangeTone();
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                afterSwitchToAIChangeToneViewA11Y();
            }
        }, 600);
    }

    /**
     * Same as the non-accessibility answer path, with the state saved for restoreAIView and a 600
     * ms delayed accessibility follow-up.
     */
    @Override
    public void onFinishCachingTextForAnswerViewA11Y(KeyboardLayoutInfo aiAnswer) {
        mKeyboardSwitcher.showAiAnswerView();
        AIAnswerView aiAnswerView = (AIAnswerView) mKeyboardSwitcher.getAiAnswerView();
        aiAnswerView.setAIAnswer(aiAnswer);
        mAIViewStateMachine.setViewState(InputViewState.AiViewType.AI_ANSWER_VIEW);
        mAIViewStateMachine.setKeyboard(aiAnswer);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                afterSwitchToAIAnswerViewA11Y();
            }
        }, 600);
    }

    @Override
    protected boolean isAIUndoToastShowing() {
        return ChangeToneHelper.getInstance().isUndoToastShowing();
    }

    @Override
    protected void dismissAIUndoToast() {
        ChangeToneHelper.getInstance().dismissUndoToast();
    }

    /**
     * The picker appears only in mode 0 and when configured.
     */
    @Override
    protected boolean shouldShowInputMethodPicker() {
        return mCurrAlexMode == 0 && mShowInputMethodPicker;
    }

    /**
     * A missing setting reads as 0, so it counts as not completed and is read again on the next
     * call.
     */
    private boolean isOobeCompleted() {
        if (mOobeCompleted) {
            return true;
        }
        mOobeCompleted = Settings.Secure.getInt(getContentResolver(),
                USER_SETUP_COMPLETED, 0) == 1 ? true : false;
        return mOobeCompleted;
    }

    @Override
    public void onRequestPermissionsResult(final Context ctx,
                                           final Map<String, Integer> results) {

        // Any RECORD_AUDIO result reloads settings and keyboard. A denial turns voice input off
        // only when a rationale would be shown.
        if (results != null) {

            if (results.containsKey(Manifest.permission.RECORD_AUDIO)) {
                // A denial turns the voice-input setting off only when a rationale is to be shown.
                // The settings and keyboard are reloaded for any RECORD_AUDIO result.
                if (results.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    if (PermissionsUtils.shouldShowPermissionRationale(ctx, Manifest.permission.RECORD_AUDIO)) {
                        SettingsManager.setVoiceInput(mPrefs, false);
                    }
                }
                loadSettings();
                reloadKeyboard();
            }
        }
    }

    /**
     * Open popups are dismissed before the settings activity starts in a new task.
     */
    @Override
    protected void launchSettings() {
        final MainKeyboardView mainKeyboardView = (MainKeyboardView) mKeyboardSwitcher.getKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.dismissPopups();
        }
        Intent intent = new Intent();
        intent.setClass(FireKeyboardService.this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences prefs,
            String key) {
        // Preference keys starting with "emoji" skip both the base handling and the metrics.
        if (key != null && key.startsWith("emoji")) {
            return;
        }
        super.onSharedPreferenceChanged(prefs, key);
        if (key != null) MetricsManager.recordSettingsChange(this, prefs, key);
    }

    /**
     * Show requests are accepted for fullscreen or stylus-with-hardware-keyboard cases that pass
     * onEvaluateInputViewShown, for AI, or when the base class accepts.
     */
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        return (onEvaluateInputViewShown() && (onEvaluateFullscreenMode() || isActiveStylusWithHardwareKeyboard()))
                || shouldShowDueToAI()
                || super.onShowInputRequested(flags, configChange);
    }

    /**
     * Auto-caps changes are ignored while a handwriting view is active.
     */
    @Override
    public void onAutoCapModeChanged(ILanguageEngine.ShiftState autoCapMode) {
        if (mKeyboardSwitcher.isHandwritingOrShrinkActive())
            return;
        super.onAutoCapModeChanged(autoCapMode);
    }

    @Override
    protected void onWindowShownAsync() {
        if (mContactsManager != null) {
            mContactsManager.notifyPermissionRequestIfNecessary();
        }
    }

    /**
     * Composing state is mirrored to the keyboard and the expanded candidate view only when the
     * expanded view exists.
     */
    @Override
    public void onComposingStateChanged(ILanguageEngine.ComposingState state) {
        super.onComposingStateChanged(state);

        MainKeyboardView mainKeyboard = (MainKeyboardView) mKeyboardSwitcher.getKeyboardView();
        switch(state) {
            case COMPOSING_STARTED: {
                if (mCandidateExpandedView != null) {
                    mainKeyboard.setComposing(true);
                    mCandidateExpandedView.setComposing(true);
                }
                break;
            }
            case COMPOSING_DONE: {
                if (mCandidateExpandedView != null) {
                    mCandidateExpandedView.setComposing(false);
                    mainKeyboard.setComposing(false);
                }
                break;
            }
        }
    }

    /**
     * With handwriting, updates are debounced: each one cancels the pending timer and schedules
     * itself after mCandidateDelay, and the result is then posted to the UI handler. Example: with
     * a 200 ms delay, updates at 0 and 100 ms apply only the second one, at about 300 ms.
     */
    @Override
    public void onCandidateUpdated(final ArrayList<ILanguageEngine.Candidate> candidates) {
        if (mEnableHandwriting) {
            if (mCandidateTimer != null) {
                mCandidateTimer.cancel();
            }
            mCandidateTimer = new Timer();
            mCandidateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCandidate(candidates);
                        }
                     });
                }
            }, mCandidateDelay);
        } else {
            super.onCandidateUpdated(candidates);
        }
    }

    /**
     * Before the base class shows candidates, the active handwriting view is prepared to hold
     * them.
     */
    private void updateCandidate(final ArrayList<ILanguageEngine.Candidate> candidates) {
        SuggestionStripView candidateBar;
        if (mKeyboardSwitcher.isHandwritingActive()) {
            candidateBar = mKeyboardSwitcher.getHandwritingKeyboard();
            ((HandwritingKeyboardView) candidateBar).setCandidateBar();
        } else if (mKeyboardSwitcher.isShrinkActive()) {
            candidateBar = mKeyboardSwitcher.getShrinkKeyboard();
            ((HandwritingKeyboardView) candidateBar).setCandidateBar();
        }
        super.onCandidateUpdated(candidates);
    }

    /**
     * Opens the link in a new task, with the same flags as the settings activity.
     */
    @Override
    public void showUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Start the activity in a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(intent);
    }

    /**
     * Stores the last layout code per locale in the default preferences, with separate keys for
     * stylus and finger. Example: with a stylus in en_US the key is "LAST_MAIN_LAYOUT_AS:-en_US".
     */
    private class RememberLayout {
        private final String mLastMainKey = "LAST_MAIN_LAYOUT:-";
        private final String mLastMainKeyAS = "LAST_MAIN_LAYOUT_AS:-";
        /**
         * This field hides the service's own mSubtypeSwitcher within this class.
         */
        private final z mSubtypeSwitcher;

        private RememberLayout() {
            mSubtypeSwitcher = z.getInstance();
        }

        /**
         * Non-text fields, and every field without handwriting, get -15. Otherwise the stored
         * value is used, defaulting to -25 for a stylus and -15 for a finger.
         */
        private int getLast(EditorInfo editorInfo) {
            int result = -15;
            String locale = mSubtypeSwitcher.getCurrentSubtype().getLocale();
            if (mEnableHandwriting && isTextMode(editorInfo)) {
                if (mHWRManager.wasLastEventFromStylus()) {
                    result = mDefaultSharedPreferences
                            .getInt(mLastMainKeyAS + locale, -25);
                } else {
                    result = mDefaultSharedPreferences
                            .getInt(mLastMainKey + locale, -15);
                }
            }
            return result;
        }

        /**
         * Text mode means none of the password, visible password and number-phone-date tests match
         * the input type and KeyboardLayoutSet.Builder.getKeyboardMode() returns 0, 1, 2 or 3. A null
         * EditorInfo is never text mode.
         */
        private boolean isTextMode(final EditorInfo ei) {
            if (ei != null) {
                final boolean special = InputTypeUtils.isPasswordInputType(ei.inputType) ||
                        InputTypeUtils.isVisiblePasswordInputType(ei.inputType) ||
                        InputTypeUtils.isNumberPhoneOrDateInputType(ei.inputType);
                if (!special) {
                    final int mode = KeyboardLayoutSet.Builder.getKeyboardMode(ei);
                    return mode == 0 ||
                            mode == 3 ||
                            mode == 1 ||
                            mode == 2;
                }
            }
            return false;
        }

        /**
         * Writes only for text-mode fields with handwriting enabled. It picks the stylus or finger
         * key from the last touch, so a later getLast with a different touch type reads the other
         * key.
         */
        private void remember(int keyboardLayout, final EditorInfo editorInfo) {
            String locale = mSubtypeSwitcher.getCurrentSubtype().getLocale();
            if (mEnableHandwriting && isTextMode(editorInfo)) {
                SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();

                if (mHWRManager.wasLastEventFromStylus()) {
                    editor.putInt(mLastMainKeyAS + locale, keyboardLayout);
                } else {
                    editor.putInt(mLastMainKey + locale, keyboardLayout);
                }
                editor.commit();
            }
        }
    }
}
