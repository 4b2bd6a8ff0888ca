/*
 * Shows a panel of nine text-action buttons, and each click calls the matching method on the
 * shared ChangeToneHelper singleton. onFinishInflate looks up each button by id and attaches its
 * listener. onMeasure fixes the panel height and recomputes each button's top padding through
 * ChangeToneHelper.calcTopPadding. startShortcutKeyboardView runs each time the panel starts: it
 * fetches the switcher singleton, sets up the AI header bar and initializes the helper with the
 * inherited keyboard action listener.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;
import com.amazon.redstone.utils.AltKeyboardView;

/**
 * Represent the AI change tone panel.
 */
public class AIChangeToneView extends AltKeyboardView {
    /**
     * Measured height in pixels, computed once in the constructor from three dimension resources.
     */
    private int mHeight;

    private Button mProofreadButton;
    private Button mProfessionalButton;
    private Button mCasualButton;
    private Button mRewriteButton;
    private Button mConciseButton;
    private Button mWittyButton;
    private Button mElaborateButton;
    private Button mKeyPointsButton;
    private Button mEmojifyButton;
    /**
     * Singleton obtained at construction; init receives the keyboard action listener in
     * startShortcutKeyboardView, and the click handlers call this same instance.
     */
    private ChangeToneHelper mChangeToneHelper = ChangeToneHelper.getInstance();

    public AIChangeToneView(Context context, AttributeSet attrs) {
        // Uses keyboardViewStyle as the default style attribute when the view is inflated from XML
        // with only attributes.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public AIChangeToneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        // Change-tone area plus suggestions strip plus footer; the float sum is truncated by the
        // int cast, e.g. 200.5 + 40.0 + 48.75 = 289.25 becomes 289.
        mHeight = (int) (resources.getDimension(R.dimen.config_ai_change_tone_view_height) +
                        resources.getDimension(R.dimen.config_suggestions_strip_height) +
                        resources.getDimension(R.dimen.config_ai_panel_footer_for_change_tone_height));
    }

    @Override
    protected void onFinishInflate() {
        // Each lookup is null-checked, so a layout without this id just gets no listener and the
        // field stays null.
        mProofreadButton = (Button) findViewById(R.id.proofread_button);
        if (mProofreadButton != null) {
            mProofreadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.proofread();
                }
            });
        }

        mProfessionalButton = (Button) findViewById(R.id.professional_button);
        if (mProfessionalButton != null) {
            mProfessionalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.professional();
                }
            });
        }

        mCasualButton = (Button) findViewById(R.id.casual_button);
        if (mCasualButton != null) {
            mCasualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.casual();
                }
            });
        }

        mRewriteButton = (Button) findViewById(R.id.rewrite_button);
        if (mRewriteButton != null) {
            mRewriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.rewrite();
                }
            });
        }

        mConciseButton = (Button) findViewById(R.id.concise_button);
        if (mConciseButton != null) {
            mConciseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.concise();
                }
            });
        }

        mWittyButton = (Button) findViewById(R.id.witty_button);
        if (mWittyButton != null) {
            mWittyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.witty();
                }
            });
        }

        mElaborateButton = (Button) findViewById(R.id.elaborate_button);
        if (mElaborateButton != null) {
            mElaborateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.elaborate();
                }
            });
        }

        mKeyPointsButton = (Button) findViewById(R.id.keypoints_button);
        if (mKeyPointsButton != null) {
            mKeyPointsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.keyPoints();
                }
            });
        }

        mEmojifyButton = (Button) findViewById(R.id.emojify_button);
        if (mEmojifyButton != null) {
            mEmojifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToneHelper.emojify();
                }
            });
        }

        // Fills the inherited mSuggestionsFrame field with this layout's placeholder frame.
        mSuggestionsFrame = (FrameLayout) findViewById(R.id.suggestions_view_placeholder);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the parent's spec size, while height ignores the spec and always uses
        // mHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);

        // Top padding is reset on every measure pass, after the fixed size is set; all nine
        // buttons are dereferenced without checks, so the inflated layout has to contain every id
        // looked up in onFinishInflate.
        mProofreadButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mProofreadButton), 0, 0);
        mRewriteButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mRewriteButton), 0, 0);
        mProfessionalButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mProfessionalButton), 0, 0);
        mCasualButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mCasualButton), 0, 0);
        mConciseButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mConciseButton), 0, 0);
        mWittyButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mWittyButton), 0, 0);
        mEmojifyButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mEmojifyButton), 0, 0);
        mKeyPointsButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mKeyPointsButton), 0, 0);
        mElaborateButton.setPaddingRelative(0, ChangeToneHelper.calcTopPadding(mElaborateButton), 0, 0);
    }

    @Override
    public void startShortcutKeyboardView(boolean restartingInput, EditorInfo attr)
    {
        // The switcher singleton is assigned at start rather than in the constructor; the header
        // bar is set up before the helper receives the listener.
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();

        setAIHeaderBar();
        mChangeToneHelper.init(mKeyboardActionListener);
    }
}
