/*
 * Turns handwriting input into key codes and text for mKeyboardActionListener. It also runs a row
 * of buttons: settings, keyboard/mode, space, emoji or a common-text button, delete and action. At
 * inflate it keeps either a SurfaceView drawing area or a canvas, picked by a resource flag. Later
 * calls for the HWR manager, stroke width, stroke color, timeout and predictive touch go to
 * whichever one survived. Long presses on the keyboard and common-text buttons open popup panels;
 * while a panel is open, onTouch turns MOVE into focus changes and UP into the focused code or
 * text, then closes the panel. A long press on delete repeats deletes from a Timer through
 * mUIHandler, so setUIHandler must run first.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.amazon.android.predictivetouch.PredictiveTouchManager;
import com.amazon.android.stylus.AmazonHWRManager;
import com.amazon.inputmethod.SuggestionStripView;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.redstone.R;
import com.amazon.textinput.engine.ILanguageEngine;
import com.android.inputmethod.keyboard.a.KeyboardIconsSet;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.keyboard.a.DimmableView;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.android.inputmethod.latin.SubtypeSwitcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view listens for clicks and touches on most of its buttons. The keyboard button gets its own
 * click listener in onFinishInflate and carries no tag, so a tap on it never reaches onClick
 * below.
 */
public class HandwritingKeyboardView extends SuggestionStripView implements View.OnClickListener,
    View.OnTouchListener {
    static private final String TAG = "hwr_RedStone";

    // Short key code which represents switching keyboard to DIRECT_WRITE mode
    private static final int SWITCH_TO_DIRECT_WRITE_CODE = -25;

    // Short key code which represents switching keyboard to WRITINGPAD mode
    private static final int SWITCH_TO_WRITINGPAD_CODE = -24;

    // Short key code which represents switching back to the keyboard view
    private static final int SWITCH_TO_KEYBOARD_CODE = -15;

    // Key codes sent by the buttons of this view
    private static final int CODE_SETTINGS = -6;
    /**
     * 32 is the character code of a space, so a tap types a space directly.
     */
    private static final int CODE_SPACE = 32;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_DELETE = -5;
    /**
     * 10 is the character code of a line feed; it is the tag of the action button.
     */
    private static final int CODE_SOFT_ACTION = 10;

    // The alpha value. 0: transparent, 255: opaque, 128: half transparent
    private static final int ALPHA_VALUE = 128;

    // The place holder frame layout to provide the space for suggestions view.
    protected FrameLayout mSuggestionsFrame;

    // The candidate bar view which attached on suggestions view frame.
    protected View mCandidateBar;

    protected Context mContext;
    /**
     * Only used to move repeated deletes from the Timer thread onto the UI thread; it stays null
     * until setUIHandler is called.
     */
    private Handler mUIHandler;

    /**
     * Kept so that onWindowShown can start predictive touch again after it re-attaches the surface
     * view.
     */
    private PredictiveTouchManager mPTManager;

    // SurfaceView based stylus drawing.
	protected HandwritingSurfaceView mSurfaceView;
	/**
	 * The parent that onWindowHidden and onWindowShown remove the surface view from and add it
	 * back to.
	 */
	protected LinearLayout mSurfaceViewContainer;

    /**
     * Read from a resource in the constructor; onFinishInflate uses it to keep either mSurfaceView
     * or mCanvas and to null out the other.
     */
    private boolean mUseStylusSurfaceView = false;

    /**
     * True while the surface view is detached from its container, so a second hide or show does
     * nothing.
     */
    private boolean mRemovedSurfaceView = false;

    /**
     * Null when the surface view is in use, so every later call on it is guarded.
     */
    protected HandwritingCanvas mCanvas;
    protected ImageButton mKeyboardButton;
    protected ImageButton mEmojiButton;
    protected Button mComTextButton;
    protected ImageButton mDeleteButton;
    protected ImageButton mSpaceButton;
    protected Button mSpaceTextButton;
    protected ImageButton mActionButton;
    protected ImageButton mSettingsButton;
    /**
     * Holds mModeSwitchPanel, the panel that offers direct writing; shown only after a stylus
     * event and outside fullscreen.
     */
    protected PopupWindow mPopupWindow;
    protected PopupWindow mPopupWindowNoDirect;
    /**
     * Created lazily by startShortcutKeyboardView, and only for email or URI fields.
     */
    protected PopupWindow mComPopupWindow;
    protected ModeSwitchPanel mModeSwitchPanel;
    protected ModeSwitchPanel mModeSwitchPanelNoDirect;
    protected TextPanel mComTextPanel;
    /**
     * Top edge of the dim overlay, so the suggestions strip above it stays undimmed.
     */
    protected int mSuggestionsStripHeight;
    private GestureDetector mGestureDetectorForKeyboard;
    private GestureDetector mGestureDetectorForCom;
    private GestureDetector mGestureDetectorForDelete;
    private GestureDetector mGestureDetectorForSpace;
    /**
     * A new Timer is made for each delete long press and is cancelled on release.
     */
    private Timer mTimer;
    private final Paint mBackgroundDimAlphaPaint = new Paint();
    /**
     * Read by dispatchDraw; set by dimm() and cleared when either popup panel closes.
     */
    private boolean mNeedsToDimEntireView;
    protected EditorInfo mEditorInfo;
    private boolean mShowingModePanel = false;
    private boolean mShowingComPanel = false;
    protected AmazonHWRManager mHWRManager;
    /**
     * Lets onTouch cancel mTimer only after a long press has actually started one.
     */
    private boolean isRepeatingDelete = false;
    /**
     * Set by a space long press. The next UP on a space button is then consumed, so the click that
     * would type a space never fires.
     */
    private boolean mSpaceLongPressed = false;
    /**
     * Set when a mode-panel selection differs from mLastLayoutCode. The keyboard button's next
     * click is then skipped once. Example: last layout -15 and the user picks -24, so the flag
     * becomes true.
     */
    private boolean mLayoutChangedWithModePanel = false;
    /**
     * When true together with mShrinkView, onTouch and onClick ignore the emoji button, and
     * onTouch also ignores the keyboard and action buttons.
     */
    private boolean mStrokingDirectWrite = false;
    private boolean mFullscreen = false;
    private boolean mShrinkView = false;
    private int mLastLayoutCode = SWITCH_TO_KEYBOARD_CODE;
    /**
     * Period in milliseconds of the repeating delete.
     */
    private int mRepeatInterval;


    private int mForegroundColor;

    private int mSpaceBackgroundColor;
    private int mLanguageTextColor;

    private int mTextColor;
    private int mModeBackColor;
    private int mModeFocusBackColor;
    /**
     * Background resource for the ordinary buttons; the space buttons use mSpaceBackgroundId
     * instead.
     */
    private int mKeyBackgroundId;
    private int mSpaceBackgroundId;
    private int mTextMoreFocusBackColor;
    private Drawable mKeyboardIcon;
    private Drawable mSplitKeyboardIcon;
    private Drawable mDirectWriteIcon;
    private Drawable mWritingPadIcon;

    /**
     * Filled in the constructor as index 0 thin, 1 medium, 2 thick; read by setStrokeWidthIndex.
     */
    private float[] HWR_STROKE_WIDTH = new float[3];
    /**
     * Eight theme colors by index: 0 black, 1 the default foreground, then red, orange, yellow,
     * green, blue and purple; read by setStrokeColorIndex.
     */
    private int[] HWR_STROKE_COLOR = new int[8];
    /**
     * When true, a keyboard-button tap in surface-view mode switches to direct writing even if the
     * last event was not from a stylus.
     */
    private boolean mShowDueToAI = false;

    private SubtypeSwitcher mSubtypeSwitcher;

    public HandwritingKeyboardView(Context oContext, AttributeSet oAttrs) {
        this(oContext, oAttrs, R.attr.keyboardViewStyle);
    }


    /**
     * Loads the repeat interval and the drawing-mode flag from resources. Theme colors, resource
     * ids and icons come from the KeyboardTheme styleable, each defaulting to 0. It then builds
     * the gesture detectors and fills the stroke width and color tables.
     */
    public HandwritingKeyboardView(Context oContext, AttributeSet oAttrs,
        int iDefStyleAttr) {
        super(oContext, oAttrs, iDefStyleAttr);

        mContext = oContext;
        Resources resources = mContext.getResources();

        mRepeatInterval = resources.getInteger(R.integer.config_key_repeat_interval);
        mUseStylusSurfaceView = resources.getBoolean(R.bool.config_use_stylus_surface_view);

        TypedArray oAttribute = mContext.obtainStyledAttributes(oAttrs, R.styleable.KeyboardTheme);
        mForegroundColor = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColor, 0);

        mSpaceBackgroundColor = oAttribute.getColor(R.styleable.KeyboardTheme_spaceBackgroundColor, 0);
        mLanguageTextColor = oAttribute.getColor(R.styleable.KeyboardTheme_languageTextColor, 0);

        mTextColor = oAttribute.getColor(R.styleable.KeyboardTheme_textColor, 0);

        mModeBackColor = oAttribute.getColor(R.styleable.KeyboardTheme_modeBackColor, 0);
        mModeFocusBackColor = oAttribute.getColor(R.styleable.KeyboardTheme_modeFocusBackColor, 0);
        mKeyBackgroundId = oAttribute.getResourceId(R.styleable.KeyboardTheme_keyBackgroundId,
            0);
        mSpaceBackgroundId = oAttribute.getResourceId(R.styleable.KeyboardTheme_spaceBackgroundId, 0);
        mTextMoreFocusBackColor = oAttribute.getColor(
            R.styleable.KeyboardTheme_textMoreFocusBackColor, 0);

        mKeyboardIcon = resources.getDrawable(oAttribute.getResourceId(
            R.styleable.KeyboardTheme_modeKeyboard, 0));

        mSplitKeyboardIcon = resources.getDrawable(oAttribute.getResourceId(
            R.styleable.KeyboardTheme_modeSplitKeyboard, 0));
        mDirectWriteIcon = resources.getDrawable(oAttribute.getResourceId(
            R.styleable.KeyboardTheme_modeDirectWrite, 0));

        mWritingPadIcon = resources.getDrawable(oAttribute.getResourceId(
                R.styleable.KeyboardTheme_modeWritingPad, 0));

        mSubtypeSwitcher  = com.android.inputmethod.latin.SubtypeSwitcher.getInstance();
        // The detectors can be built before inflate because their callbacks read the button fields
        // only when a long press fires, by which time onFinishInflate has set them.
        initGestureDetector();

        HWR_STROKE_WIDTH[0] = resources.getDimensionPixelSize(R.dimen.config_hwr_stroke_width_thin);
        HWR_STROKE_WIDTH[1] = resources.getDimensionPixelSize(R.dimen.config_hwr_stroke_width_medium);
        HWR_STROKE_WIDTH[2] = resources.getDimensionPixelSize(R.dimen.config_hwr_stroke_width_thick);

        HWR_STROKE_COLOR[0] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorBlack, 0);
        HWR_STROKE_COLOR[1] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColor, 0);
        HWR_STROKE_COLOR[2] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorRed, 0);
        HWR_STROKE_COLOR[3] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorOrange, 0);
        HWR_STROKE_COLOR[4] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorYellow, 0);
        HWR_STROKE_COLOR[5] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorGreen, 0);
        HWR_STROKE_COLOR[6] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorBlue, 0);
        HWR_STROKE_COLOR[7] = oAttribute.getColor(R.styleable.KeyboardTheme_foregroundColorPurple, 0);
        // The TypedArray must be recycled after its last read, so this comes after the stroke
        // colors are filled.
        oAttribute.recycle();
    }


    /**
     * Picks the action button icon from the action bits of imeOptions. IME_FLAG_NO_ENTER_ACTION
     * overrides any action; for example, SEARCH together with that flag still yields enter_key.
     * Unlisted actions, such as unspecified or none, also fall back to enter_key.
     */
    protected static int getActionIconId(EditorInfo editorInfo) {
        int actionId = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return KeyboardIconsSet.getIconId("enter_key");
        }
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                return KeyboardIconsSet.getIconId("go_key");
            case EditorInfo.IME_ACTION_NEXT:
                return KeyboardIconsSet.getIconId("next_key");
            case EditorInfo.IME_ACTION_DONE:
                return KeyboardIconsSet.getIconId("done_key");
            case EditorInfo.IME_ACTION_PREVIOUS:
                return KeyboardIconsSet.getIconId("previous_key");
            case EditorInfo.IME_ACTION_SEARCH:
                return KeyboardIconsSet.getIconId("search_key");
            case EditorInfo.IME_ACTION_SEND:
                return KeyboardIconsSet.getIconId("send_key");
            default: // in case IME_ACTION_UNSPECIFIED and IME_ACTION_NONE
                return KeyboardIconsSet.getIconId("enter_key");
        }
    }


    /**
     * Builds four detectors, each overriding only onLongPress. Short taps fall through to the
     * view's normal click handling.
     */
    private void initGestureDetector() {

        mGestureDetectorForCom = new GestureDetector(mContext,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent ev) {
                    dimm();
                    int[] buttonLocationOnScreen = new int[2];
                    mComTextButton.getLocationOnScreen(buttonLocationOnScreen);
                    int x = buttonLocationOnScreen[0];
                    int y = buttonLocationOnScreen[1];
                    int height = mComTextButton.getMeasuredHeight();
                    // NO_GRAVITY makes x and y absolute screen coordinates. The panel opens 1.2
                    // button heights above the button's top; for example, a top at y=1000 and a
                    // height of 100 place it at y=880.
                    mComPopupWindow.showAtLocation(mComTextButton, Gravity.NO_GRAVITY, x, (int) (y
                        - height * 1.2));
                    mShowingComPanel = true;
                    // Clears the pressed look, since the rest of this gesture drives the panel and
                    // not the button.
                    mComTextButton.setPressed(false);
                }
            });

        mGestureDetectorForKeyboard = new GestureDetector(mContext,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent ev) {
                    dimm();
                    int[] buttonLocationOnScreen = new int[2];
                    mKeyboardButton.getLocationOnScreen(buttonLocationOnScreen);
                    int x = buttonLocationOnScreen[0];
                    int y = buttonLocationOnScreen[1];
                    int height = mKeyboardButton.getMeasuredHeight();
                    // selectPopupWindow also reapplies icons and colors, so the panel is styled
                    // before it is shown.
                    PopupWindow currentPopupWindow = selectPopupWindow();
                    currentPopupWindow.showAtLocation(mKeyboardButton, Gravity.NO_GRAVITY, x,
                        (int) (y - height * 1.2));
                    mShowingModePanel = true;
                    mKeyboardButton.setPressed(false);
                }
            });
        mGestureDetectorForSpace = new GestureDetector(mContext,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent ev) {
                    // Marks the press so that the UP ending it is swallowed in onTouch and no
                    // space is typed.
                    mKeyboardActionListener.onCustomRequest(1);
                    mSpaceLongPressed = true;
                }
            });

        mGestureDetectorForDelete = new GestureDetector(mContext,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent ev) {
                    // The first delete fires at once because the delay is 0, then one fires every
                    // mRepeatInterval ms until ACTION_UP or ACTION_CANCEL cancels the timer in
                    // onTouch. A new Timer is made for each long press. Timer runs on its own
                    // thread, so each delete is posted to mUIHandler, which must be set through
                    // setUIHandler first.
                    mTimer = new Timer();
                    isRepeatingDelete = true;
                    mTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Deliver the repeated delete on the UI thread.
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mKeyboardActionListener.onCodeInput(CODE_DELETE, -1, -1, false);
                                    mKeyboardActionListener.hapticAndAudioFeedback(0, 1);
                                }
                            });
                        }
                    }, 0, mRepeatInterval);

                }
            });
    }


    /**
     * Returns the direct-write panel only when mHWRManager is set, its last event came from a
     * stylus, and the view is not fullscreen; otherwise it returns the panel without direct
     * writing. closeModePanel and onTouch call it again, so they look at the same inputs.
     */
    private PopupWindow selectPopupWindow() {

        setModeSwitchIconAndColor();

        if (mHWRManager != null && mHWRManager.wasLastEventFromStylus() &&
            !mFullscreen) {
            return mPopupWindow;
        } else {
            return mPopupWindowNoDirect;
        }

    }


    /**
     * Both panels get the same icons and colors. Both must already exist, which
     * prepareModeSwitchPopup ensures.
     */
    private void setModeSwitchIconAndColor() {
        mModeSwitchPanel.setIconImage(mKeyboardIcon, mSplitKeyboardIcon, mDirectWriteIcon, mWritingPadIcon);
        mModeSwitchPanel.setIconColor(mModeBackColor, mModeFocusBackColor);

        mModeSwitchPanelNoDirect.setIconImage(mKeyboardIcon, mSplitKeyboardIcon, mDirectWriteIcon, mWritingPadIcon);
        mModeSwitchPanelNoDirect.setIconColor(mModeBackColor, mModeFocusBackColor);
    }


    /**
     * Gives the candidate bar back to mShareCandidateHook; it undoes setCandidateBar before
     * leaving handwriting.
     */
    public void backSuggestionBar() {
        if (mSuggestionsFrame != null && mShareCandidateHook != null) {
            mSuggestionsFrame.removeView(mCandidateBar);
            mShareCandidateHook.setCandidateView(mCandidateBar);
        }
    }


    /**
     * Clears the dim flag and redraws so dispatchDraw stops painting the overlay.
     */
    public void closeComPanel() {
        mComPopupWindow.dismiss();
        mNeedsToDimEntireView = false;
        mShowingComPanel = false;
        invalidate();


    }


    /**
     * Dismisses whichever mode popup selectPopupWindow picks now, then clears the dim flag and
     * redraws.
     */
    public void closeModePanel() {
        PopupWindow currentPopupWindow = selectPopupWindow();
        currentPopupWindow.dismiss();
        mNeedsToDimEntireView = false;
        mShowingModePanel = false;
        invalidate();
    }


    /**
     * Closes only the panels marked as showing, so it is harmless when none are open.
     */
    public void closePopup() {
        if (mShowingModePanel) {
            closeModePanel();
        }
        if (mShowingComPanel) {
            closeComPanel();
        }
    }


    /**
     * Only sets the flag; the overlay itself is painted in dispatchDraw on the next draw.
     */
    protected void dimm() {
        mNeedsToDimEntireView = true;
        invalidate();
    }


    /**
     * The overlay is drawn after the children so it covers them, apart from the suggestions strip
     * that getDimRect leaves out.
     */
    @Override protected void dispatchDraw(Canvas oCanvas) {
        super.dispatchDraw(oCanvas);
        if (mNeedsToDimEntireView) {
            oCanvas.drawRect(getDimRect(), mBackgroundDimAlphaPaint);
        }
    }


    /**
     * Spans from the strip height to the bottom of the view. For example, a height of 40 in a
     * 300x200 view gives Rect(0,40,300,200).
     */
    protected Rect getDimRect() {
        return new Rect(0, this.mSuggestionsStripHeight, getWidth(), getHeight());
    }


    public boolean isShowingModePanel() {
        return mShowingModePanel;
    }


    /**
     * Rebuilds the mode popups, because their layout depends on the current keyboard and that may
     * change with the locale.
     */
    public void onChangeLocale() {
        prepareModeSwitchPopup();
        if (mUseStylusSurfaceView && mSurfaceView != null) {
            mSurfaceView.onChangeLocale();
        }
    }


    /**
     * An Integer tag is sent as a key code followed by a key release; a String tag, used by the
     * common-text button, is sent as text.
     */
    @Override
    public void onClick(View view) {
        Object oTag = view.getTag();
        if (oTag instanceof Integer) {
            int iValue = (Integer) oTag;

            // Emoji is ignored while the surface holds ink, or while a shrunk view is stroking in
            // direct-write mode.
            if (iValue == CODE_EMOJI &&
                ((mUseStylusSurfaceView && mSurfaceView != null && !mSurfaceView
                    .isClean()) ||
                    (mShrinkView && mStrokingDirectWrite))) {
                return;
            }

            mKeyboardActionListener.onCodeInput(iValue, -1, -1, false);
            mKeyboardActionListener.onReleaseKey(iValue, false);
        } else if (oTag instanceof String) {
            mKeyboardActionListener.onTextInput((String) oTag);
        }
    }


    /**
     * Finds the child views, keeps one drawing view, and wires each button's tag, listeners and
     * background.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        mSuggestionsFrame = (FrameLayout) findViewById(R.id.suggestions_view_placeholder);

        mSurfaceView = (HandwritingSurfaceView) findViewById(R.id.handwriting_surfaceview);
        mCanvas = (HandwritingCanvas) findViewById(R.id.handwriting_canvas);
        mSurfaceViewContainer = (LinearLayout)findViewById(R.id.handwriting_surfaceview_container);

        if (mUseStylusSurfaceView) {
            if (mSurfaceView != null) {
                mSurfaceView.setForegroundColor(mForegroundColor);
                // Drawing the surface above the window with a transparent format lets ink show
                // over the rest of the layout.
                mSurfaceView.setZOrderOnTop(true);
                mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                mSurfaceView.setVisibility(VISIBLE);
            }

            // Don't use the canvas with the surface view
            if (mCanvas != null) {
                mCanvas.setVisibility(GONE);
                // Nulling the reference makes every later guarded call, such as setStrokeWidth or
                // setTimeout, skip the canvas.
                mCanvas = null;
            }
        } else {
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(GONE);
                // Nulled for the same reason, so surface-view calls later become no-ops.
                mSurfaceView = null;
            }

            if (mCanvas != null) {
                mCanvas.setForegroundColor(mForegroundColor);
                mCanvas.setVisibility(VISIBLE);
            }
        }

        mSettingsButton = (ImageButton) findViewById(R.id.settings_button);
        mSettingsButton.setTag(CODE_SETTINGS);
        mSettingsButton.setOnClickListener(this);
        mSettingsButton.setOnTouchListener(this);
        mSettingsButton.setBackgroundResource(mKeyBackgroundId);


        mKeyboardButton = (ImageButton) findViewById(R.id.keyboard_button);
        mKeyboardButton.setOnTouchListener(this);
        mKeyboardButton.setBackgroundResource(mKeyBackgroundId);

        mSpaceButton = (ImageButton) findViewById(R.id.space_button);
        mSpaceButton.setTag(CODE_SPACE);
        mSpaceButton.setOnClickListener(this);
        mSpaceButton.setOnTouchListener(this);
        mSpaceButton.setBackgroundResource(mSpaceBackgroundId);

        mSpaceTextButton = (Button) findViewById(R.id.space_text_button);
        mSpaceTextButton.setTag(CODE_SPACE);
        mSpaceTextButton.setOnClickListener(this);
        mSpaceTextButton.setOnTouchListener(this);
        mSpaceTextButton.setBackgroundResource(mSpaceBackgroundId);

        mEmojiButton = (ImageButton) findViewById(R.id.emoji_button);
        mEmojiButton.setTag(CODE_EMOJI);
        mEmojiButton.setOnClickListener(this);
        mEmojiButton.setOnTouchListener(this);
        mEmojiButton.setBackgroundResource(mKeyBackgroundId);

        mComTextButton = (Button) findViewById(R.id.com_text_button);
        mComTextButton.setTag(getResources().getString(R.string.hwr_com_button_text));
        mComTextButton.setOnClickListener(this);
        mComTextButton.setOnTouchListener(this);
        mComTextButton.setBackgroundResource(mKeyBackgroundId);
        mComTextButton.setTextColor(mTextColor);

        mDeleteButton = (ImageButton) findViewById(R.id.delete_button);
        mDeleteButton.setTag(CODE_DELETE);
        mDeleteButton.setOnClickListener(this);
        mDeleteButton.setOnTouchListener(this);
        mDeleteButton.setBackgroundResource(mKeyBackgroundId);

        mActionButton = (ImageButton) findViewById(R.id.action_button);
        mActionButton.setTag(CODE_SOFT_ACTION);
        mActionButton.setOnClickListener(this);
        mActionButton.setBackgroundResource(mKeyBackgroundId);
        mActionButton.setOnTouchListener(this);

        // The strip height minus an adjustment; it becomes the top of the dim rectangle.
        mSuggestionsStripHeight = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height) -
                getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height_adjust);

        if (mKeyboardButton != null) {
            mKeyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swallows the click that arrives with the release which just changed layout
                    // from the mode panel, and resets the flag for the next tap.
                    if (mLayoutChangedWithModePanel) {
                        mLayoutChangedWithModePanel = false;
                        return;
                    }
                    // A shrunk view always returns to the alphabetic keyboard.
                    if (mShrinkView) {
                        switchToAlpha();
                        return;
                    }
                    if (mUseStylusSurfaceView) {
                        if (mSurfaceView != null) {
                            mSurfaceView.clear();

                            // Reads mHWRManager without a null check, so setHWRManager must have
                            // run before this tap whenever a drawing view exists.
                            if ((mHWRManager.wasLastEventFromStylus() && !mFullscreen)
                                || mShowDueToAI) {
                                switchToDirectWriting();
                            } else {
                                switchToAlpha();
                            }

                            return;
                        }

                    } else if (mCanvas != null) {
                        mCanvas.clear();

                        if (mHWRManager.wasLastEventFromStylus() && !mFullscreen) {
                            switchToDirectWriting();
                        } else {
                            switchToAlpha();
                        }
                        return;
                    }


                    // Reached only when neither drawing view exists. mEditorInfo comes from
                    // startShortcutKeyboardView, and password fields keep the current layout.
                    if (InputTypeUtils.isPasswordInputType(mEditorInfo.inputType) || InputTypeUtils.isVisiblePasswordInputType(mEditorInfo.inputType)) {
                        return;
                    } else {
                        switchToWritingPad();
                    }

                }
            });
        }
        // Black at alpha 128 gives a half-transparent shade over the keys.
        mBackgroundDimAlphaPaint.setColor(Color.BLACK);
        mBackgroundDimAlphaPaint.setAlpha(ALPHA_VALUE);

    }


    /**
     * The order of checks matters. Blocked buttons are consumed first, then the delete and space
     * buttons return early. The open-panel handling runs next, and the keyboard button's detector
     * comes last. Returning false lets the button's own click handling run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        // Builds the mode popups lazily on the first touch of any wired button.
        if (mPopupWindow == null) {
            prepareModeSwitchPopup();
        }

        if (view == mEmojiButton &&
            ((mUseStylusSurfaceView && mSurfaceView != null && !mSurfaceView.isClean()) ||
            (mShrinkView && mStrokingDirectWrite))) {
            // Returning true consumes the event, so no click follows.
            return true;
        }

        if ((view == mKeyboardButton || view == mActionButton) &&
            (mShrinkView && mStrokingDirectWrite)) {
            return true;
        }

        final int action = ev.getAction();


        if (action == MotionEvent.ACTION_DOWN) {
            // Feedback on DOWN for every button that gets this far.
            mKeyboardActionListener.hapticAndAudioFeedback(0, 1);
        }


        // An UP or CANCEL after a long press stops the repeating delete. The detector's result is returned,
        // so a plain tap still reaches onClick and sends a single CODE_DELETE.
        if (view == mDeleteButton) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (isRepeatingDelete) {
                    mTimer.cancel();
                    isRepeatingDelete = false;
                }
            }
            return mGestureDetectorForDelete.onTouchEvent(ev);
        }
        if (view == mSpaceButton || view == mSpaceTextButton) {
            // The UP that ends a space long press is consumed here, so the long press does not
            // also type a space.
            if (action == MotionEvent.ACTION_UP && mSpaceLongPressed) {
                mSpaceLongPressed = false;
                view.setPressed(false);
                return true;
            }
            return mGestureDetectorForSpace.onTouchEvent(ev);
        }

        // The touch stream stays with the button that got the DOWN, so the coordinates are
        // relative to that button. setChildFocus gets them unchanged.
        if (mShowingModePanel) {
            PopupWindow currentPopupWindow = selectPopupWindow();
            ModeSwitchPanel modeSwitchPanel = (ModeSwitchPanel) currentPopupWindow.getContentView();

            if (action == MotionEvent.ACTION_MOVE) {
                modeSwitchPanel.setHost(this);
                modeSwitchPanel.setChildFocus(ev.getX(), ev.getY());
            } else if (action == MotionEvent.ACTION_DOWN) {
                mLayoutChangedWithModePanel = false;
            } else if (action == MotionEvent.ACTION_UP) {
                // UP commits the focused code. The keyboard code takes the stop path, which clears
                // the canvas and gives back the candidate bar; any other code is sent as a key
                // code.
                int focusedCode = modeSwitchPanel.getFocusedCode();
                if (focusedCode == SWITCH_TO_KEYBOARD_CODE) {
                    stopAndSwitchToKeyboardView();
                } else {
                    if (focusedCode == -23) {
                        backSuggestionBar();
                    }
                    mKeyboardActionListener.onCodeInput(focusedCode, -1, -1, false);
                }
                modeSwitchPanel.resetFocus();
                unDimm();
                // Compares the pick with the layout that was active when the panel opened; only a
                // change suppresses the keyboard button's next click.
                if (mLastLayoutCode == focusedCode) {
                    mLayoutChangedWithModePanel = false;
                } else {
                    mLayoutChangedWithModePanel = true;
                }
                closeModePanel();
            }
        }
        // Before the panel shows, the common-text button's touches feed its detector to catch a
        // long press. Afterwards they fall through to the panel handling below.
        if (view == mComTextButton && !mShowingComPanel) {
            return mGestureDetectorForCom.onTouchEvent(ev);
        }

        if (mShowingComPanel) {
            // Same pattern as the mode panel: MOVE moves the focus, and UP types the focused text
            // and closes the panel.
            TextPanel textPanel = (TextPanel) mComPopupWindow.getContentView();
            if (action == MotionEvent.ACTION_MOVE) {
                textPanel.setHost(this);
                textPanel.setChildFocus(ev.getX(), ev.getY());
            } else if (action == MotionEvent.ACTION_UP) {
                String focusedText = textPanel.getFocusedText();
                mKeyboardActionListener.onTextInput(focusedText);
                textPanel.resetFocus();
                unDimm();
                closeComPanel();
            }
        }

        if (view == mKeyboardButton) {
            // The keyboard button's long press opens the mode panel. Any other gesture result is
            // returned so a plain tap still clicks.
            return mGestureDetectorForKeyboard.onTouchEvent(ev);
        }

        return false;
    }

    /**
     * Handling Surface on window hidden callback.
     */
    public void onWindowHidden() {
		// Detaches the surface view from its container while the window is hidden; the flag keeps
		// a second call from removing it again.
		if (mSurfaceView != null && !mRemovedSurfaceView) {
			mSurfaceViewContainer.removeView(mSurfaceView);
			mRemovedSurfaceView = true;
		}
    }

    /**
     * Handling Surface on window shown callback.
     */
    public void onWindowShown() {
		if (mSurfaceView != null && mRemovedSurfaceView) {
			// Puts the surface view back and clears the flag. Predictive touch is started again
			// only if it was set up before and its callback is no longer registered.
			mSurfaceViewContainer.addView(mSurfaceView);
			mRemovedSurfaceView = false;

			if (mPTManager != null && !mPTManager.isCallbackRegistered()) {
				startPT(mPTManager);
			}
		}
    }

    /**
     * Inflates the common-text panel, colors it, and wraps it in a non-focusable popup sized to
     * its content.
     */
    protected void prepareComPopup() {
        LayoutInflater layoutInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mComTextPanel = (TextPanel) layoutInflater.inflate(R.layout.com_popup, null);
        mComTextPanel.setColors(mTextMoreFocusBackColor, mModeBackColor, mTextColor);
        mComPopupWindow = new PopupWindow(mComTextPanel, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /**
     * Builds both mode panels and their non-focusable popups, choosing the split or no-split
     * layouts from a flag on the current auxiliary keyboard. With no keyboard, the no-split
     * layouts are used. Each call replaces the earlier panels and windows.
     */
    protected void prepareModeSwitchPopup() {
        LayoutInflater layoutInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        Keyboard k = AuxiliaryKeyboardSwitcher.getInstance().getKeyboard();
        boolean isWide = false;
        if (k != null) {
            isWide = k.a.o;
        }

        view = layoutInflater.inflate(isWide
                ?R.layout.mode_popup :R.layout.mode_popup_no_split, null);
        mModeSwitchPanel = (ModeSwitchPanel) view;
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, false);

        view = layoutInflater.inflate(isWide
                ? R.layout.mode_popup_no_direct
                    :R.layout.mode_popup_no_split_direct, null);
        mModeSwitchPanelNoDirect = (ModeSwitchPanel) view;
        mPopupWindowNoDirect =
            new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }


    /**
     * Acts only when a frame, a hook and dictation are all available.
     */
    public void setCandidateBar() {
        // Move the candidate bar view into the suggestions frame.
        if (mSuggestionsFrame != null && mShareCandidateHook != null &&
            SettingsManager.getInstance().getCurrentSettings().isDictationAvailable()) {
            // Skips the work when the bar is already a child of the frame at a position above
            // zero.
            if (mCandidateBar != null && mSuggestionsFrame.indexOfChild(mCandidateBar) > 0) {
                return;
            }

            mSuggestionsFrame.setVisibility(VISIBLE);
            mCandidateBar = mShareCandidateHook.getCandidateView();
            if (mCandidateBar != null) {
                ViewGroup parent = (ViewGroup) mCandidateBar.getParent();
                // A view may have only one parent, so the bar is detached from its current parent
                // before it is added here.
                if (parent != null) {
                    parent.removeView(mCandidateBar);
                }
                mSuggestionsFrame.addView(mCandidateBar);
            }
        }
    }


    /**
     * In fullscreen, the stylus checks in selectPopupWindow and the keyboard button never choose
     * direct writing.
     */
    public void setFullscreen(boolean fullScreen) {
        this.mFullscreen = fullScreen;
    }


    /**
     * Keeps the raw manager for stylus checks. The drawing view that survived inflate gets a
     * wrapper that pairs the manager with the language engine.
     */
    public void setHWRManager(AmazonHWRManager oHWRManager, ILanguageEngine oLanguageEngine) {
        mHWRManager = oHWRManager;
        if (mUseStylusSurfaceView) {
            if (mSurfaceView != null) {
                mSurfaceView.setHWRManager(new HWRManagerWrapper(oHWRManager, oLanguageEngine));
            }
        } else {
            if (mCanvas != null) {
                mCanvas.setHWRManager(new HWRManagerWrapper(oHWRManager, oLanguageEngine));
            }
        }
    }


    /**
     * The layout code that the mode panel's UP handler compares its selection with.
     */
    public void setLastLayout(int layoutId) {
        mLastLayoutCode = layoutId;
    }


    public void setShowDueToAI(boolean showDueToAI) {
        mShowDueToAI = showDueToAI;
    }


    public void setShrinkMode(boolean shrinkMode) {
        this.mShrinkView = shrinkMode;
    }


    /**
     * Applies only to the surface view. Indexes of 8 or more are logged and ignored; for example,
     * index 2 selects the red theme color.
     */
    public void setStrokeColorIndex(int oColorIndex) {
        if (mSurfaceView != null) {
            if (oColorIndex >= HWR_STROKE_COLOR.length) {
                Log.e(TAG, " handwriting stroke color ind ex is not supported : " + oColorIndex);
            } else {
                mSurfaceView.setStrokeColor(HWR_STROKE_COLOR[oColorIndex]);
            }

        }
    }


    /**
     * Sets a raw width on whichever drawing view exists, bypassing the index table.
     */
    public void setStrokeWidth(float oWidth) {
        if (mCanvas != null) {
            mCanvas.setStrokeWidth(oWidth);
        }
        if (mSurfaceView != null) {
            mSurfaceView.setStrokeWidth(oWidth);
        }
    }


    /**
     * Maps 0 to thin, 1 to medium and 2 to thick pixel widths for the surface view; an index of 3
     * or more is only logged.
     */
    public void setStrokeWidthIndex(int oWidthIndex) {
        if (mSurfaceView != null) {
            if (oWidthIndex >= HWR_STROKE_WIDTH.length) {
                Log.e(TAG, " handwriting stroke width setting index is not supported : " + oWidthIndex);
            } else {
                mSurfaceView.setStrokeWidth(HWR_STROKE_WIDTH[oWidthIndex]);
            }

        }
    }


    public void setStrokingDirectWrite(boolean oIsStroking) {
        mStrokingDirectWrite = oIsStroking;
    }


    /**
     * The same timeout in milliseconds goes to whichever drawing view exists.
     */
    public void setTimeout(int oTimeoutMillSec) {
        if (mCanvas != null) {
            mCanvas.setTimeout(oTimeoutMillSec);
        }
        if (mSurfaceView != null) {
            mSurfaceView.setTimeout(oTimeoutMillSec);
        }
    }


    public void setUIHandler(Handler oHandler) {
        mUIHandler = oHandler;
    }


    @Override
    public void showLanguageOnSpacebar() {
        KeyboardView oKeyboardView = AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView();
        if (oKeyboardView == null) {
            return;
        }
        final Keyboard oKeyboard = oKeyboardView.getKeyboard();
        final int currentLanguageStatus = mSubtypeSwitcher.getLanguageOnSpacebarFormatType(
                oKeyboard.a.a, false);

        InputMethodSubtype nextSubtype = SubtypeSwitcher.getInstance().getCurrentSubtype();
        String label = null;

        switch (currentLanguageStatus) {
            case 1:
              label = SubtypeLocaleUtils.b(nextSubtype);
                break;
            case 2:
              label = SubtypeLocaleUtils.a(nextSubtype);
                break;
        }

        if (label != null) {
            mSpaceButton.setVisibility(GONE);
            mSpaceTextButton.setText(label);
            mSpaceTextButton.getCurrentTextColor();
            mSpaceTextButton.setTextColor(mLanguageTextColor);
            mSpaceTextButton.setVisibility(VISIBLE);
        } else {
            mSpaceTextButton.setVisibility(GONE);
            mSpaceButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the manager even without a surface view, but only starts it on the surface view when
     * that view is in use.
     */
    public void startPT(PredictiveTouchManager oPTManager) {
        mPTManager = oPTManager;
        if (mUseStylusSurfaceView && mSurfaceView != null) {
            mSurfaceView.startPT(oPTManager);
        }
    }


    @Override
    public void startShortcutKeyboardView(boolean showSuggestionStrip, EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        int iconId = getActionIconId(editorInfo);
        Drawable actionIcon = null;
        KeyboardView oKeyboardView = AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView();
        if (oKeyboardView != null) {
            Keyboard oKeyboard = oKeyboardView.getKeyboard();
            if (oKeyboard != null) {
                KeyboardIconsSet oKeyboardIcons = oKeyboard.q;
                if (oKeyboardIcons != null) {
                    actionIcon = oKeyboardIcons.buttonDrawable(iconId);
                }
            }
        }

        // Email and URI fields swap the emoji button for the common-text button and build its
        // popup on first need.
        if (InputTypeUtils.isEmailInputType(editorInfo.inputType) || (editorInfo.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI) {
            mComTextButton.setVisibility(VISIBLE);
            mEmojiButton.setVisibility(GONE);
            if (mComPopupWindow == null) {
                prepareComPopup();
            }

        } else {
            mComTextButton.setVisibility(GONE);
            mEmojiButton.setVisibility(VISIBLE);
        }

        if (actionIcon != null) {
            mActionButton.setImageDrawable(actionIcon);
        }

        // Without a strip the frame is hidden; otherwise setCandidateBar moves the shared
        // candidate bar into it.
        if (!showSuggestionStrip) {
            mSuggestionsFrame.setVisibility(GONE);
        } else {
            // Move the candidate bar view into the suggestions frame.
            setCandidateBar();
        }
    }


    /**
     * Unlike switchToAlpha, this also clears the canvas and clears the dim state of the keyboard
     * view.
     */
    protected void stopAndSwitchToKeyboardView() {
        backSuggestionBar();
        if (mCanvas != null) {
            mCanvas.clear();
        }
        mKeyboardActionListener.onCodeInput(SWITCH_TO_KEYBOARD_CODE, -1, -1, false);
        unDimm();
    }

    /**
     * Stops predictive touch only in surface-view mode, where startPT started it.
     */
    public void stopPT() {
        if (mUseStylusSurfaceView && mSurfaceView != null) {
            mSurfaceView.stopPT();
        }
    }


    /**
     * Gives back the candidate bar before asking the listener for the keyboard layout.
     */
    protected void switchToAlpha() {
        backSuggestionBar();
        mKeyboardActionListener.onCodeInput(SWITCH_TO_KEYBOARD_CODE, -1, -1, false);
    }


    /**
     * Sends the direct-write switch code; the listener performs the actual switch.
     */
    protected void switchToDirectWriting() {
        mKeyboardActionListener.onCodeInput(SWITCH_TO_DIRECT_WRITE_CODE, -1, -1, false);
    }


    /**
     * Sends the writing-pad switch code; reached from a keyboard tap when no drawing view exists.
     */
    protected void switchToWritingPad() {
        mKeyboardActionListener.onCodeInput(SWITCH_TO_WRITINGPAD_CODE, -1, -1, false);
    }

    /**
     * Clears the dim state on the auxiliary switcher's dimmable view; this view's own overlay flag
     * is cleared by closeModePanel and closeComPanel.
     */
    protected void unDimm() {
        AuxiliaryKeyboardSwitcher oKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
        oKeyboardSwitcher.getKeyboardView();
        DimmableView oDimmableKeyboardView = (DimmableView) oKeyboardSwitcher.getDimmableView();
        oDimmableKeyboardView.setDimmed(false);
    }

}
