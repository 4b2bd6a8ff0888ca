/*
 * Shows a generated answer with buttons to copy it, replace the selection with it, retry the same
 * tone, or return to the main keyboard, plus a handle that resizes the panel by dragging.
 * onFinishInflate wires up whichever buttons the layout contains. startShortcutKeyboardView
 * fetches the keyboard switcher and the ChangeToneHelper singleton and initialises the helper;
 * retry and setChangeToneButtonFocus use that helper. Height comes from onMeasure: it uses the
 * initial height, which also becomes the minimum, until a drag has set a larger one. startDrag
 * caps the drag at the parent's height minus an offset.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.inputmethod.InputViewState;
import com.amazon.inputmethod.MagicWriteSessionManager;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;
import com.amazon.redstone.utils.AltKeyboardView;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;
import com.android.inputmethod.keyboard.ChangeToneStyle;

/**
 * A class that provides the view for AI answer.
 */
public class AIAnswerView extends AltKeyboardView implements ResizeHandle.Listener {
    private static final String TAG = "AIAnswerView";
    private AnswerListView mAnswerListView;
    private AnswerContainer mAnswerContainer;
    private TextView mChangeToneFeatureText;
    /**
     * Pointer Y recorded in startDrag; dragging measures movement from it.
     */
    private float mDragStartY;
    /**
     * Dragged height, -1 until dragging runs; onMeasure uses it only once it exceeds the minimum.
     */
    private int mHeight = -1;
    /**
     * -1 until the first onMeasure that uses the initial height sets it to mInitHeight.
     */
    private int mMinHeight = -1;
    /**
     * -1 until startDrag reads the parent's height.
     */
    private int mMaxHeight = -1;
    private int mMaxHeightOffset = 0;
    private int mInitHeight;
    private MagicWriteSessionManager mMagicWriteSessionManager = MagicWriteSessionManager.getInstance();
    private ChangeToneHelper mChangeToneHelper;

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param attrs   An AttributeSet passed to our parent from the constructor.
     */
    public AIAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    /**
     * Constructor.
     *
     * @param context  The current context.
     * @param attrs    An AttributeSet passed to our parent from the constructor.
     * @param defStyle A default style to pass to our parent from the constructor.
     */
    public AIAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        // Both dimensions are truncated to whole pixels by the int cast.
        mMaxHeightOffset = (int) res.getDimension(R.dimen.config_ai_max_height_offset);
        mInitHeight = (int) res.getDimension(R.dimen.config_ai_answer_init_height);
    }

    /**
     * Logs the copy under the answer's tone and passes the answer text to the listener, leaving
     * this view open.
     */
    private void copy() {
        ChangeToneStyle toneType = mAnswerListView.getResponse().getToneType();
        String tone = toneType.toString();
        mMagicWriteSessionManager.recordCopy(tone);
        mKeyboardActionListener.onCopyAIAnswerClicked(mAnswerListView.getResponse().toString());
    }

    /**
     * Restores the previous keyboard and clears the AI view state before handing over the text,
     * then shows the undo toast and sends the session metrics.
     */
    private void replaceSelection() {
        ChangeToneStyle toneType = mAnswerListView.getResponse().getToneType();
        String tone = toneType.toString();
        mMagicWriteSessionManager.recordReplaceText(tone);
        mKeyboardSwitcher.restoreLastKeyboard();
        InputViewState.getInstance().setViewState(InputViewState.AiViewType.NONE);
        mKeyboardActionListener.onInsertAIAnswerClicked(mAnswerListView.getResponse().toString());
        ChangeToneHelper.getInstance().showUndoToast();
        mMagicWriteSessionManager.sendMetrics(mContext);
    }

    /**
     * Logs a retry under the current answer's tone and reruns the matching ChangeToneHelper
     * request; other tones are only logged as errors.
     */
    private void tryAgain() {
        ChangeToneStyle toneType = mAnswerListView.getResponse().getToneType();
        String tone = toneType.toString();
        mMagicWriteSessionManager.recordRetry(tone);
        switch (toneType) {
            case PROOFREAD:
                mChangeToneHelper.proofread();
                break;
            case IMPROVE:
                mChangeToneHelper.rewrite();
                break;
            case PROFESSIONAL:
                mChangeToneHelper.professional();
                break;
            case CASUAL:
                mChangeToneHelper.casual();
                break;
            case SHORTEN:
                mChangeToneHelper.concise();
                break;
            case WITTY:
                mChangeToneHelper.witty();
                break;
            case EMOJIFY:
                mChangeToneHelper.emojify();
                break;
            case KEYPOINTS:
                mChangeToneHelper.keyPoints();
                break;
            case ELABORATE:
                mChangeToneHelper.elaborate();
                break;
            default:
                Log.e(TAG, "ignore this tryAgain request due to unsupported tone");
                break;
        }
    }

    @Override
    public void dragging(float x, float y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The height is measured from the bottom of the view to the place where the user ends up.
        mHeight = getHeight() + (int) (mDragStartY - y);
        // Dragging upward lowers y: with a height of 400, a start y of 100 and y 60, the new
        // height is 440.
        if (mHeight > mMaxHeight) {
            mHeight = mMaxHeight;

        } else if (mHeight < mMinHeight) {
            mHeight = mMinHeight;
        }

        // The comparison is strict, so a value clamped to exactly the minimum or maximum leaves
        // the layout unchanged and the view keeps its last in-range height.
        if (mHeight > mMinHeight && mHeight < mMaxHeight) {
            layoutParams.height = mHeight;
            setLayoutParams(layoutParams);
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        mAnswerListView = (AnswerListView) findViewById(R.id.ai_answer_list_view);
        mAnswerContainer = (AnswerContainer) findViewById(R.id.ai_answer_body_view);

        // Each button is wired only if the layout contains it, so a layout may leave any of them
        // out.
        ImageButton aiKeyboardButton = (ImageButton) findViewById(R.id.ai_keyboard_button);
        if (aiKeyboardButton != null) {
            aiKeyboardButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns to the main layout, clears the AI view state and sends the
                            // session metrics.
                            toMainLayout();
                            InputViewState.getInstance().setViewState(InputViewState.AiViewType.NONE);
                            mMagicWriteSessionManager.sendMetrics(mContext);
                        }
                    }
            );
        }
        // Set up a drag listener
        ResizeHandle aiResizeHandle = (ResizeHandle) findViewById(R.id.ai_resize_handle);
        if (aiResizeHandle != null) {
            // Registers this view so the handle delivers startDrag, dragging and endDrag.
            aiResizeHandle.setListener(this);
        }
        Button aiTryAgainButton = findViewById(R.id.ai_try_again_button);
        if (aiTryAgainButton != null) {
            aiTryAgainButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tryAgain();
                        }
                    }
            );
        }
        Button aiCopyButton = findViewById(R.id.ai_copy_button);
        if (aiCopyButton != null) {
            aiCopyButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copy();
                        }
                    }
            );
        }
        Button aiReplaceSelectionButton = findViewById(R.id.ai_replace_selection_button);
        if (aiReplaceSelectionButton != null) {
            aiReplaceSelectionButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replaceSelection();
                        }
                    }
            );
        }
        mChangeToneFeatureText = findViewById(R.id.ai_change_tone_title_text_view);
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     *
     * @param widthMeasureSpec The horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec The vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from super; the height is replaced. With an initial height of 300 and no
        // drag yet, the view measures 300 and the minimum becomes 300; after a drag to 450 it
        // measures 450.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mHeight > 0 && mHeight > mMinHeight) {
            height = mHeight;
        } else {
            height = mInitHeight;
            mMinHeight = mInitHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Set the AIAnswer to AIAnswerView
     * @param response is KeyboardLayoutInfo
     */
    public void setAIAnswer(KeyboardLayoutInfo response) {
        // The title view is optional; when present it shows the tone's name.
        mAnswerListView.addAnswer(response);
        if (mChangeToneFeatureText != null) {
            mChangeToneFeatureText.setText(response.getToneType().toString());
        }
    }

    /**
     * Uses the helper set up in startShortcutKeyboardView.
     */
    public void setChangeToneButtonFocus(ChangeToneStyle toneType) {
        mChangeToneHelper.setFocusToChangeToneButton(toneType);
    }

    @Override
    public void startDrag(float x, float y) {
        mDragStartY = y;

        View parent = (View) getParent();
        if (parent != null) {
            // Recomputed on each drag start, so a change in the parent's size is picked up; with
            // no parent the previous limit stays.
            mMaxHeight = parent.getHeight() - mMaxHeightOffset;
        }
    }

    /**
     * The arguments are unused; this sets up only the switcher and the tone helper.
     */
    @Override
    public void startShortcutKeyboardView(boolean withFocus, EditorInfo attribute) {
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
        mChangeToneHelper = ChangeToneHelper.getInstance();
        mChangeToneHelper.init(mKeyboardActionListener);
    }

    /**
     * The height is already applied while dragging, so nothing remains to finish.
     */
    @Override
    public void endDrag() {
        // do nothing here
    }

}
