package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazon.inputmethod.MagicWriteSessionManager;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.inputmethod.suggestions.CandidateBar;
import com.amazon.redstone.R;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.KeyboardActionListener;

/**
 * A class for AI candidate bar when input text received.
 */
public class AICandidateBar extends CandidateBar {

    /**
     * Null until setKeyboardActionListener is called. toChangeTone checks for it; toChangeToneA11Y
     * requires it to be set.
     */
    private KeyboardActionListener mKeyboardActionListener = null;
    private AuxiliaryKeyboardSwitcher mKeyboardSwitcher;
    private AITooltip mAITooltip;
    private ChangeToneHelper mChangeToneHelper;
    private Button mGenAIButton;
    private LinearLayout mAIButtons;
    private Button mAIUndoButton;
    private Context mContext;
    private InputMethodService mIMService;

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param attrs   An AttributeSet passed to our parent from the constructor.
     */
    public AICandidateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
        mChangeToneHelper = ChangeToneHelper.getInstance();
    }

    /**
     * The change-tone view is shown even without a listener; only the event and the activation log
     * need one.
     */
    private void toChangeTone() {
        mKeyboardSwitcher.showAiChangeTone();
        if (mKeyboardActionListener == null) {
            return;
        }

        // Each activation gets a fresh event id from the shared helper.
        mKeyboardActionListener.onGenAIButtonClicked(mChangeToneHelper.incrementEventId());
        // setIMService must have been called before the button is clicked.
        EditorInfo attribute = mIMService.getCurrentInputEditorInfo();
        // Falls back to "unknown" when no editor is attached, so the activation is still logged
        // with a source.
        String source = attribute != null ? attribute.packageName : "unknown";
        MagicWriteSessionManager.getInstance().logActivation(mContext, source);
    }

    /**
     * The screen-reader path skips showAiChangeTone and the event id and hands the switch to the
     * listener instead.
     */
    private void toChangeToneA11Y() {
        mKeyboardActionListener.beforeSwitchToAIChangeToneViewA11Y();
        EditorInfo attribute = mIMService.getCurrentInputEditorInfo();
        String source = attribute != null ? attribute.packageName : "unknown";
        MagicWriteSessionManager.getInstance().logActivation(mContext, source);
    }

    /**
     * Get GenAIButton's Y coordinate
     *
     * @return int the y coordinate of GenAI button.
     */
    public int getGenAIButtonYCoordinate() {
        // Returns 0 when the button is not in the layout; otherwise the value is an absolute
        // screen coordinate.
        int yCoordinate = 0;
        if (mGenAIButton != null) {
            int[] locationCoordinate = new int[2];
            mGenAIButton.getLocationOnScreen(locationCoordinate);
            yCoordinate = locationCoordinate[1];
        }
        return yCoordinate;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGenAIButton = (Button) findViewById(R.id.gen_ai_button);
        if (mGenAIButton != null) {
            mGenAIButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen reader state is checked on each click, so toggling it
                            // takes effect without rebuilding the bar.
                            if (ScreenReaderManager.getInstance().isScreenReaderEnabled()) {
                                toChangeToneA11Y();
                            } else {
                                toChangeTone();
                            }
                        }
                    }
            );
        }

        mAIButtons = (LinearLayout) findViewById(R.id.ai_buttons);
        mAIUndoButton = (Button) findViewById(R.id.ai_undo_button);
        if (mAIUndoButton != null) {
            mAIUndoButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeToneHelper.getInstance().undo();
                        }
                    }
            );
        }
    }

    /**
     * Handle the touch event
     *
     * @param ev is the motion event.
     * @return boolean true to intercept while the tooltip is showing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the tooltip is showing, every touch is taken by this bar, so its children do not
        // receive it.
        if (mAITooltip != null && mAITooltip.isShowing()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * handle the AITooltip
     *
     * @param aiTooltip is the class of Tooltip.
     */
    public void setAITooltip(AITooltip aiTooltip) {
        mAITooltip = aiTooltip;
    }

    /**
     * Show/Hide the undo button and update the button layout weights accordingly
     * @param isEnabled whether to show/hide the undo button
     */
    public void setAIUndo(boolean isEnabled) {
        // Both views must sit in a LinearLayout, since their params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams aiButtonsParams
                = (LinearLayout.LayoutParams) mAIButtons.getLayoutParams();
        LinearLayout.LayoutParams candidateViewParams
                = (LinearLayout.LayoutParams) mCandidateView.getLayoutParams();
        if (isEnabled) {
            mAIUndoButton.setVisibility(View.VISIBLE);
            // Adjust buttons width
            aiButtonsParams.weight = 24;
            candidateViewParams.weight = 76;
        } else {
            mAIUndoButton.setVisibility(View.GONE);
            aiButtonsParams.weight = 18;
            candidateViewParams.weight = 84;
        }
        mAIButtons.setLayoutParams(aiButtonsParams);
        mCandidateView.setLayoutParams(candidateViewParams);
    }

    /**
     * Set the input method service.
     *
     * @param inputMethodService is the current service.
     */
    public void setIMService(InputMethodService inputMethodService) {
        mIMService = inputMethodService;
    }

    /**
     * Used to set the key action listener.
     *
     * @param l is the KeyboardActionListener instance.
     */
    public void setKeyboardActionListener(KeyboardActionListener l) {
        mKeyboardActionListener = l;
        // The shared helper is re-initialized with every listener passed in, including null.
        mChangeToneHelper.init(mKeyboardActionListener);
    }
}
