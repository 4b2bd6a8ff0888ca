/*
 * Routes change-tone requests from the tone buttons to the keyboard action listener, and owns the
 * undo toast shown after an AI answer. setIMService must be called before init, because init reads
 * resources, the window and the base context through the service. setScrollView must be called
 * before any tone method, because each one first marks the matching button as pressed. Every tone
 * method goes through changeTone, which stores the style on the service and sends the request
 * either at once or, with a screen reader on, after a 600 ms delay. Every request sent carries a
 * fresh id from mLatestEventId.
 */
package com.amazon.redstone.magicwrite;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.FireKeyboardService;
import com.amazon.redstone.R;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.ChangeToneStyle;
import com.android.inputmethod.keyboard.KeyboardActionListener;

/**
 * ChangeToneHelper is a singleton class used to centralize change tone
 * operations
 */

public final class ChangeToneHelper {
    // member variables
    private static final ChangeToneHelper sInstance = new ChangeToneHelper();
    /**
     * Counter for request ids. It is incremented before each send, so the first request gets id 1.
     * incrementEventId advances the same counter, so any id issued earlier no longer equals
     * getLatestEventId.
     */
    private int mLatestEventId = 0;

    private KeyboardActionListener mKeyboardActionListener;
    private AuxiliaryKeyboardSwitcher mKeyboardSwitcher;
    private LatinEngineBootstrap mSubtypeSwitcher;
    private UndoToast mUndoToast;
    private InputMethodService mIMService;
    private ChangeToneScrollView mScrollButtonView;
    private AICandidateBar mAICandidateBar;

    // private constructor
    private ChangeToneHelper() {
    }

    /**
     * Centers the icon and label vertically: half of the height left after the image, icon padding
     * and text height. Text bounds are already in pixels. Example: height 120, image 48, padding
     * 8, text 20 gives (120 - (48 + 8 + 20)) / 2 = 22. The button must already be
     * measured, or its height is 0 and the result is negative.
     */
    public static int calcTopPadding(Button btn) {
        Rect rect = new Rect();
        String strContext = btn.getText().toString();
        Paint p = btn.getPaint();
        // getTextBounds measures the tight box around the glyphs of the current text, so the
        // height depends on which letters are shown, not only on the font size.
        p.getTextBounds(strContext, 0, strContext.length(), rect);
        int btnHeight = btn.getMeasuredHeight();
        Resources r = btn.getContext().getResources();
        float imageHeight = r.getDimension(R.dimen.config_ai_change_tone_image_height);
        float icon_padding = r.getDimension(R.dimen.config_ai_change_tone_button_icon_padding);
        double top_padding = (btnHeight - (imageHeight + icon_padding + rect.height())) / 2;
        return (int) (top_padding);
    }

    /**
     * The button is marked pressed and the style is stored on the service before the request is
     * sent. mIMService must be a FireKeyboardService, or the cast throws ClassCastException.
     */
    private void changeTone(ChangeToneStyle style) {
        setFocusToChangeToneButton(style);
        ((FireKeyboardService) mIMService).setLastChangeToneStyle(style);
        if (ScreenReaderManager.getInstance().isAccessibilityEnabled()) {
            handleChangeToneA11Y(style);
        } else {
            handleChangeTone(style);
        }
    }

    public static ChangeToneHelper getInstance() {
        return sInstance;
    }

    /**
     * When mSubtypeSwitcher.isEnabled() is true, this shows the waiting view and then sends the
     * request with a newly incremented id. Otherwise no request is sent and a not-connected dialog
     * is shown.
     */
    private void handleChangeTone(ChangeToneStyle style) {
        if (mSubtypeSwitcher.isEnabled()) {
            mKeyboardSwitcher.showAiWaiting();
            mKeyboardActionListener.onChangeToneButtonClicked(style, ++mLatestEventId);
        } else {
            mKeyboardSwitcher.showAiDialog("You're not connected.", "Check your connection, then try again.", "NOT_CONNECTED" );
        }
    }

	/**
	 * Screen-reader variant: the listener is told before the switch, and the request is sent 600
	 * ms later on the main thread, so the new id is taken when the delay ends, not when the button
	 * is pressed.
	 */
	private void handleChangeToneA11Y(final ChangeToneStyle style) {
        if (mSubtypeSwitcher.isEnabled()) {
            mKeyboardActionListener.beforeSwitchToAIWaitingViewA11Y();
            // Switch to the waiting view after a short delay.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
            	@Override
                public void run() {
                    // Skips the send if init has set a null listener during the 600 ms delay.
                    if (mKeyboardActionListener == null)
                    {
                        return;
                    }
                    mKeyboardActionListener.afterSwitchToAIWaitingViewA11Y(style, ++mLatestEventId);
                }
            }, 600);
        } else {
            mKeyboardSwitcher.showAiDialog("You're not connected.", "Check your connection, then try again.", "NOT_CONNECTED");
        }
    }

    public void casual() {
        changeTone(ChangeToneStyle.CASUAL);
    }

    public void concise() {
        changeTone(ChangeToneStyle.SHORTEN);
    }

    public void dismissUndoToast() {
        if (mUndoToast != null) {
            mUndoToast.cancel();
        }
    }

    public void elaborate() {
        changeTone(ChangeToneStyle.ELABORATE);
    }

    public void emojify() {
        changeTone(ChangeToneStyle.EMOJIFY);
    }

    public int getLatestEventId() {
        return mLatestEventId;
    }

    public void hideUndoOnCadidateBar() {
        mAICandidateBar.setAIUndo(false);
    }

    /**
     * Advances the shared counter without sending anything, so the next tone request gets the id
     * after the one returned. For example, with the counter at 3 this returns 4, and the next send
     * uses 5.
     */
    public int incrementEventId() {
        mLatestEventId++;
        return mLatestEventId;
    }

    /**
     * Builds the undo toast from dimension and integer resources and wires its undo button.
     * UndoToast reads the service's window and base context, so setIMService must already have
     * been called with a non-null service. Calling init again builds a new toast and replaces the
     * old reference.
     */
    public void init(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
        mSubtypeSwitcher = LatinEngineBootstrap.getInstance();
        UndoToast.Params params = new UndoToast.Params();
        params.mIMService = mIMService;
        params.mContentView = LayoutInflater.from(mKeyboardSwitcher.getContext()).inflate(
                R.layout.ai_undo_toast, null);
        Resources resources = mIMService.getResources();
        params.mPopupWidth = (int)resources.getDimension(R.dimen.config_ai_undo_popup_width);
        params.mPopupHeight = (int)resources.getDimension(R.dimen.config_ai_undo_popup_height);
        // A last-used alpha of exactly -25 picks the shrink offset dimension; any other value
        // picks the default offset.
        params.mPopupOffsetFromCenter = (int)resources.getDimension(mKeyboardSwitcher
                .getLastUsedAlpha() == -25 ?
                        R.dimen.config_ai_undo_popup_offset_from_center_shrink :
                            R.dimen.config_ai_undo_popup_offset_from_center);
        params.mAnimationDuration = resources
                .getInteger(R.integer.config_ai_undo_popup_anim_duration);
        params.mPopupRetainMS = resources.getInteger(R.integer.config_ai_undo_popup_retain_ms);
        mUndoToast = new UndoToast(params);
        Button undo = (Button)params.mContentView.findViewById(R.id.ai_toast_undo_button);
        if (undo != null) {
            // The undo button sends the undo to the listener and then starts hiding the toast.
            // UndoToast.cancel does nothing while a show or hide animation is still running.
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardActionListener.onUndoAIAnswerClicked();
                    mUndoToast.cancel();
                }
            });
        }
    }

    /**
     * Returns false before init has built the toast, instead of failing.
     */
    public boolean isUndoToastShowing() {
        if (mUndoToast == null) {
            return false;
        }
        return mUndoToast.isShowing();
    }

    public void keyPoints() {
        changeTone(ChangeToneStyle.KEYPOINTS);
    }

    public void professional() {
        changeTone(ChangeToneStyle.PROFESSIONAL);
    }

    public void proofread() {
        changeTone(ChangeToneStyle.PROOFREAD);
    }

    public void resendLastChangeToneRequest(ChangeToneStyle style) {
        changeTone(style);
    }

    public void rewrite() {
        changeTone(ChangeToneStyle.IMPROVE);
    }

    public void setAICandidateBar(AICandidateBar aiCandidateBar) {
        mAICandidateBar = aiCandidateBar;
    }

    void setFocusToChangeToneButton(ChangeToneStyle style) {
        mScrollButtonView.setPressedState(style);
    }

    public void setIMService(InputMethodService service) {
        mIMService = service;
    }

    void setScrollView(ChangeToneScrollView sv) {
        mScrollButtonView = sv;
    }

    public void showUndoOnCandidateBar() {
    	mAICandidateBar.setAIUndo(true);   
    }

    /**
     * Requires init first, since the toast is only created there.
     */
    public void showUndoToast() {
        mUndoToast.show();
    }

    public void undo() {
        mKeyboardActionListener.onUndoAIAnswerClicked();
    }

    public void witty() {
        changeTone(ChangeToneStyle.WITTY);
    }
}
