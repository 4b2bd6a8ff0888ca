package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.amazon.redstone.R;
import com.android.inputmethod.keyboard.ChangeToneStyle;

/**
 * Horizontal row of tone buttons: each button is looked up at inflation, wired to the matching
 * ChangeToneHelper method and given one shared touch listener. The helper calls setPressedState
 * when a tone is chosen. That call records the style's button as focused at once and, 100 ms
 * later, moves the pressed look from the previous style's button to it. Touches on the focused
 * button are filtered through a GestureDetector, so drags and cancels do not break its tap
 * handling. Touches on the other buttons pass through unchanged.
 */
public class ChangeToneScrollView extends HorizontalScrollView {

    /**
     * Button of the style most recently passed to setPressedState. It is set at once, before the
     * delayed pressed-state change, so the touch listener treats it as focused right away.
     */
    private Button mFocusedButton;
    private Button mProofreadButton;
    private Button mRewriteButton;
    private Button mProfessionalButton;
    private Button mCasualButton;
    private Button mConciseButton;
    private Button mWittyButton;
    private Button mEmojifyButton;
    private Button mKeyPointsButton;
    private Button mElaborateButton;
    private Handler mUIHandler;
    private ChangeToneHelper mChangeToneHelper = ChangeToneHelper.getInstance();
    private OnTouchListener mOnTouchListener;
    private GestureDetector mGestureDetector;
    /**
     * Style whose button was last shown pressed; it stays null until the first delayed update has
     * run, so that update has nothing to clear.
     */
    private ChangeToneStyle mPrevFocusedStyle;

    private class CTGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true will make sure gesture handling will continue from
            // this event
            return true;
        }

        /**
         * Inside this inner class, callOnClick resolves to the enclosing scroll view's
         * View.callOnClick, which runs this view's own click listener, if one is set, rather than
         * the button's. Returning false reports the tap as not consumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            callOnClick();
            return false;
        }
    }

    public ChangeToneScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public ChangeToneScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // findViewById also checks this view's own id. Since no children exist yet, this registers
        // this view when its id is ai_change_tone_list_view, and registers null otherwise.
        mChangeToneHelper.setScrollView((ChangeToneScrollView)findViewById(R.id.ai_change_tone_list_view));
        mUIHandler = new Handler(Looper.getMainLooper());
        mGestureDetector = new GestureDetector(context, new CTGestureDetector());

        mOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the focused button gets special handling; returning false for any other
                // view lets its normal press and click handling run.
                if (v.equals(mFocusedButton)) {
                    switch (event.getAction()) {
                        // Consuming MOVE and CANCEL keeps them from both the button's own handling
                        // and the gesture detector, so a small drag or a cancel does not end the
                        // tap sequence.
                        case MotionEvent.ACTION_MOVE: // Fall through
                        case MotionEvent.ACTION_CANCEL:
                            // Eat event but continue to capture tap events
                            return true;
                        default:
                            // Other actions go to the detector, and its result decides whether the
                            // button's own onTouchEvent also runs. DOWN is always consumed because
                            // onDown returns true.
                            return mGestureDetector.onTouchEvent(event);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Returns null for any style not listed here, or when that button was missing from the layout,
     * so callers must check the result.
     */
    private Button getStyleButton(ChangeToneStyle style) {
        switch (style) {
            case PROOFREAD:
                return mProofreadButton;
            case IMPROVE:
                return mRewriteButton;
            case PROFESSIONAL:
                return mProfessionalButton;
            case CASUAL:
                return mCasualButton;
            case SHORTEN:
                return mConciseButton;
            case WITTY:
                return mWittyButton;
            case EMOJIFY:
                return mEmojifyButton;
            case KEYPOINTS:
                return mKeyPointsButton;
            case ELABORATE:
                return mElaborateButton;
            default:
                return null;
        }
    }

    /**
     * A button id missing from the inflated layout is skipped and its field stays null. Every
     * button found forwards clicks to its helper method and shares the same touch listener, so the
     * focused-button filtering applies to all of them.
     */
    @Override
    protected void onFinishInflate() {

        mProofreadButton = (Button) findViewById(R.id.proofread_button);
        if (mProofreadButton != null) {
            mProofreadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.proofread();
                }
            });
            mProofreadButton.setOnTouchListener(mOnTouchListener);
        }

        mRewriteButton = (Button) findViewById(R.id.rewrite_button);
        if (mRewriteButton != null) {
            mRewriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.rewrite();
                }
            });
            mRewriteButton.setOnTouchListener(mOnTouchListener);
        }

        mProfessionalButton = (Button) findViewById(R.id.professional_button);
        if (mProfessionalButton != null) {
            mProfessionalButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.professional();
                }
            });
            mProfessionalButton.setOnTouchListener(mOnTouchListener);
        }

        mCasualButton = (Button) findViewById(R.id.casual_button);
        if (mCasualButton != null) {
            mCasualButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.casual();
                }
            });
            mCasualButton.setOnTouchListener(mOnTouchListener);
        }
        
        mConciseButton = (Button) findViewById(R.id.concise_button);
        if (mConciseButton != null) {
            mConciseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.concise();
                }
            });
            mConciseButton.setOnTouchListener(mOnTouchListener);
        }
        
        mWittyButton = (Button) findViewById(R.id.witty_button);
        if (mWittyButton != null) {
            mWittyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.witty();
                }
            });
            mWittyButton.setOnTouchListener(mOnTouchListener);
        }
        
        mEmojifyButton = (Button) findViewById(R.id.emojify_button);
        if (mEmojifyButton != null) {
            mEmojifyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.emojify();
                }
            });
            mEmojifyButton.setOnTouchListener(mOnTouchListener);
        }
        
        mKeyPointsButton = (Button) findViewById(R.id.keypoints_button);
        if (mKeyPointsButton != null) {
            mKeyPointsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.keyPoints();
                }
            });
            mKeyPointsButton.setOnTouchListener(mOnTouchListener);
        }

        mElaborateButton = (Button) findViewById(R.id.elaborate_button);
        if (mElaborateButton != null) {
            mElaborateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.elaborate();
                }
            });
            mElaborateButton.setOnTouchListener(mOnTouchListener);
        }
    }

    /*
     * Helper function to change the background of a button, when a new style
     * of Change Tone is triggered.
     */
    void setPressedState(final ChangeToneStyle style) {
        // A style with no button leaves both the focus and the pressed state unchanged.
        final Button target = getStyleButton(style);
        if (target != null) {
            mFocusedButton = target;
            // Runs 100 ms later on the main looper. Calls run in the order they were posted, so
            // after rapid calls the last style's button ends up pressed.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clear out the previously focused button state
                    if (mPrevFocusedStyle != null) {
                        Button b = getStyleButton(mPrevFocusedStyle);
                        if (b != null) {
                            b.setPressed(false);
                        }
                    }
                    target.setPressed(true);
                    mPrevFocusedStyle = style;
                }
            }, 100);
        }
    }
}
