/*
 * Shows one of three dialog layouts in the keyboard area: a one-button message, a two-button
 * message, or a long message with back and agree buttons. Which one appears depends on a code
 * passed in as auxiliary strings. Callers queue the main text, sub text and code through
 * addAuxData and clear them with resetAuxData. startShortcutKeyboardView then binds the child
 * views and picks the layout and a day or night image. Most buttons restore the previous keyboard
 * and set the shared InputViewState to NONE. The agree and try-again buttons can instead reopen
 * the change-tone panel, and the agree button first records true in default SharedPreferences.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.inputmethod.InputViewState;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;
import com.amazon.redstone.utils.AltKeyboardView;

import java.util.ArrayList;
import java.util.List;

public class AIDialogView extends AltKeyboardView {

    private static final String TAG = "AIDialogVew";

    /**
     * Codes expected as the third auxiliary string; each selects a layout and image in
     * startShortcutKeyboardView.
     */
    public static final String NO_TEXT_SELECTED = "NO_TEXT_SELECTED";
    public static final String NOT_ENOUGH_TEXT = "NOT_ENOUGH_TEXT";
    public static final String TEXT_EXCEEDS_MAX = "TEXT_EXCEEDS_MAX";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String TAKING_TIME = "TAKING_TIME";
    public static final String LONG = "LONG";
    public static final String NOT_CONNECTED_WHEN_GETTING_AI_CONFIG = "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG";
    public static final String TAKING_TIME_WHEN_GETTING_AI_CONFIG = "TAKING_TIME_WHEN_GETTING_AI_CONFIG";
    public static final String TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG = "TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG";

    /**
     * Auxiliary strings in the order they were added: index 0 is the main text, 1 the sub text, 2
     * the code; entries past index 2 are never read.
     */
    private List<String> mAuxList = new ArrayList<String>();
    private View mOneButtonView;
    private View mTwoButtonsView;
    private View mLongView;
    private ImageView mImageViewOneButton;
    private ImageView mImageViewTwoButtons;
    private TextView mMainTextViewOneButton;
    private TextView mMainTextViewTwoButtons;
    private TextView mSubTextViewOneButton;
    private TextView mSubTextViewTwoButtons;
    private InputViewState mAIViewStateMachine;
    /**
     * Set to true when a *_WHEN_GETTING_AI_CONFIG code is shown, which makes try-again close the
     * dialog instead of reopening the change-tone panel; other recognized codes reset it to false.
     */
    private boolean dialogIsShownDueToGettingAIConfig = false;
    private int mHeight;
    private SharedPreferences mDefaultSharedPreferences;

    public AIDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public AIDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        mHeight = (int) (resources.getDimension(R.dimen.config_ai_change_tone_view_height) +
                resources.getDimension(R.dimen.config_suggestions_strip_height) +
                resources.getDimension(R.dimen.config_ai_panel_footer_for_change_tone_height));
        // Preferences come from the application context; only the agree button writes to them.
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mAIViewStateMachine = InputViewState.getInstance();
    }

    /**
     * Switches to the one-button layout; the other two are hidden.
     */
    private void oneButtonSetting(String mainText, String subText, int imageId) {
        // Relies on the child view fields assigned at the start of startShortcutKeyboardView, its
        // only caller.
        mTwoButtonsView.setVisibility(View.GONE);
        mLongView.setVisibility(View.GONE);
        mOneButtonView.setVisibility(View.VISIBLE);
        mImageViewOneButton.setImageResource(imageId);
        mMainTextViewOneButton.setText(mainText);
        mSubTextViewOneButton.setText(subText);
    }

    private void twoButtonsSetting(String mainText, String subText, int imageId) {
        // Same as oneButtonSetting but for the two-button layout, which holds the cancel and
        // try-again buttons.
        mOneButtonView.setVisibility(View.GONE);
        mLongView.setVisibility(View.GONE);
        mTwoButtonsView.setVisibility(View.VISIBLE);
        mImageViewTwoButtons.setImageResource(imageId);
        mMainTextViewTwoButtons.setText(mainText);
        mSubTextViewTwoButtons.setText(subText);
    }

    @Override
    public void addAuxData(String aux) {
        // Appends without checks; call order decides the role of each string, so if resetAuxData
        // was not called, a second dialog's strings land at index 3 onward and are never read.
        mAuxList.add(aux);
    }

    @Override
    protected void onFinishInflate() {
        // The listeners read mKeyboardSwitcher when clicked, not now, so they use the switcher
        // assigned in startShortcutKeyboardView.
        mSuggestionsFrame = (FrameLayout) findViewById(R.id.suggestions_view_placeholder);
        Button button = (Button) findViewById(R.id.ai_one_ok_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardSwitcher.restoreLastKeyboard();
                    mAIViewStateMachine.setViewState(InputViewState.AiViewType.NONE);
                }
            });
        }

        button = (Button) findViewById(R.id.ai_two_cancel_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardSwitcher.restoreLastKeyboard();
                    mAIViewStateMachine.setViewState(InputViewState.AiViewType.NONE);
                }
            });
        }

        button = (Button) findViewById(R.id.ai_two_try_again_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialog raised while fetching AI config just closes; any other dialog
                    // retries by reopening the change-tone panel.
                    if (dialogIsShownDueToGettingAIConfig) {
                        mKeyboardSwitcher.restoreLastKeyboard();
                        mAIViewStateMachine.setViewState(InputViewState.AiViewType.NONE);
                    } else {
                        mKeyboardSwitcher.showAiChangeTone();
                    }
                }
            });
        }

        button = (Button) findViewById(R.id.ai_long_back_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardSwitcher.restoreLastKeyboard();
                    mAIViewStateMachine.setViewState(InputViewState.AiViewType.NONE);
                }
            });
        }

        button = (Button) findViewById(R.id.ai_long_agree_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the true value under this key is stored
                    // before the change-tone panel is shown.
                    SharedPreferences.Editor edit = mDefaultSharedPreferences.edit();
                    edit.putBoolean("MAGIC_WRITE_TERM_OF_USE", true);
                    edit.commit();

                    mKeyboardSwitcher.showAiChangeTone();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Same fixed-height rule as the change-tone panel: spec width, computed height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    @Override
    public void resetAuxData() {
        // Clears only the queued strings; the flag and the visible layout stay as they are until
        // the next start.
        mAuxList.clear();
    }

    @Override
    public void startShortcutKeyboardView(boolean restartingInput, EditorInfo attr)
    {
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();

        setAIHeaderBar();

        // Child views are looked up again on every start, before the layout helpers below use
        // them.
        mOneButtonView = findViewById(R.id.ai_dialog_one_button);
        mTwoButtonsView = findViewById(R.id.ai_dialog_two_buttons);
        mImageViewOneButton = (ImageView) findViewById(R.id.image_view_one_button);
        mImageViewTwoButtons= (ImageView) findViewById(R.id.image_view_two_buttons);
        mMainTextViewOneButton = (TextView) findViewById(R.id.main_text_view_one_button);
        mSubTextViewOneButton = (TextView) findViewById(R.id.sub_text_view_one_button);
        mMainTextViewTwoButtons = (TextView) findViewById(R.id.main_text_view_two_buttons);
        mSubTextViewTwoButtons = (TextView) findViewById(R.id.sub_text_view_two_buttons);
        mLongView = findViewById(R.id.ai_long_message_view);

        // Missing entries fall back to a placeholder main text and an empty sub text; with fewer
        // than three entries there is no code, so the block below is skipped and no layout
        // visibility changes.
        String mainText = "no message";
        if (mAuxList.size() > 0) {
            mainText = mAuxList.get(0);
        }
        String subText = "";
        if (mAuxList.size() > 1) {
            subText = mAuxList.get(1);
        }
        int resourceId;
        if (mAuxList.size() > 2) {
            String errorCode = mAuxList.get(2);

            // Each branch picks a dark or light image by isNightMode, then shows the one- or
            // two-button layout with it.
            if (errorCode.equals(NOT_ENOUGH_TEXT)) {
                if (isNightMode()) {
                    resourceId = R.drawable.not_enough_text_dark;
                } else {
                    resourceId = R.drawable.not_enough_text_light;
                }
                oneButtonSetting(mainText, subText, resourceId);
            } else if (errorCode.equals(NO_TEXT_SELECTED)) {
                if (isNightMode()) {
                    resourceId = R.drawable.no_select_text_dark;
                } else {
                    resourceId = R.drawable.no_select_text_light;
                }
                oneButtonSetting(mainText, subText, resourceId);
            } else if (errorCode.equals(TEXT_EXCEEDS_MAX)) {
                if (isNightMode()) {
                    resourceId = R.drawable.text_exceeds_max_limit_dark;
                } else {
                    resourceId = R.drawable.text_exceeds_max_limit_light;
                }
                oneButtonSetting(mainText, subText, resourceId);
            } else if (errorCode.equals(TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG)) {
                if (isNightMode()) {
                    resourceId = R.drawable.text_exceeds_max_limit_dark;
                } else {
                    resourceId = R.drawable.text_exceeds_max_limit_light;
                }
                oneButtonSetting(mainText, subText, resourceId);
                // The config variants set the flag and return early, skipping the reset at the end
                // of the block.
                dialogIsShownDueToGettingAIConfig = true;
                return;
            } else if (errorCode.equals(NOT_CONNECTED)){
                if (isNightMode()) {
                    resourceId = R.drawable.not_connected_dark;
                } else {
                    resourceId = R.drawable.not_connected_light;
                }
                twoButtonsSetting(mainText, subText, resourceId);
            } else if (errorCode.equals(NOT_CONNECTED_WHEN_GETTING_AI_CONFIG)) {
                if (isNightMode()) {
                    resourceId = R.drawable.not_connected_dark;
                } else {
                    resourceId = R.drawable.not_connected_light;
                }
                twoButtonsSetting(mainText, subText, resourceId);
                dialogIsShownDueToGettingAIConfig = true;
                return;
            } else if (errorCode.equals(TAKING_TIME)) {
                // Same drawable in both modes
                if (isNightMode()) {
                    resourceId = R.drawable.taking_a_while_light;
                } else {
                    resourceId = R.drawable.taking_a_while_light;
                }
                twoButtonsSetting(mainText, subText, resourceId);
            } else if (errorCode.equals(TAKING_TIME_WHEN_GETTING_AI_CONFIG)) {
                // Same drawable in both modes
                if (isNightMode()) {
                    resourceId = R.drawable.taking_a_while_light;
                } else {
                    resourceId = R.drawable.taking_a_while_light;
                }
                twoButtonsSetting(mainText, subText, resourceId);
                dialogIsShownDueToGettingAIConfig = true;
                return;
            } else if (errorCode.equals(LONG)) {
                // The long layout shows only the main text; the sub text is not used here.
                mOneButtonView.setVisibility(View.GONE);
                mTwoButtonsView.setVisibility(View.GONE);
                mLongView.setVisibility(View.VISIBLE);
                TextView view = (TextView) findViewById(R.id.ai_long_text_view);
                view.setText(mainText);
            } else {
                // An unknown code is logged and returns before the reset, leaving the layouts and
                // the flag as they were.
                Log.e(TAG, "not supported type : " + errorCode);
                return;
            }
            // Reached by every recognized code that is not a config variant, so try-again will
            // then reopen the change-tone panel.
            dialogIsShownDueToGettingAIConfig = false;
        }
    }
}
