/*
 * Manages the suggestions bar, which shows either the candidate view or a hint message strip, plus
 * optional previous/next paging buttons and an expand button. The constructor reads the scaled
 * text size and whether paging is configured, and onFinishInflate finds the child views and wires
 * clicks to the candidate view's paging or to the listener. Showing a hint hides the candidates,
 * and setCandidateViewShown swaps back to the candidates while hiding the strip. Paging controls
 * are refreshed from the candidate view's page state whenever suggestions are set or the candidate
 * view reports that its visible candidates changed. Presses, long presses and hint taps are all
 * forwarded to the CandidateListener, so it must be set before the user interacts.
 */
package com.amazon.inputmethod.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.textinput.R;
import com.amazon.textinput.engine.ILanguageEngine;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.latin.utils.ImeStartup;

import java.util.List;

/**
 * CandidateBar class handles user interaction with candidate suggestions - pagination and
 * expanding view.
 */
public class CandidateBar extends RelativeLayout
    implements CandidateView.CandidateListener {

    private static final String TAG = "CandidateBar";
    /**
     * Read once from resources; when false, the paging controls are never touched.
     */
    private final boolean mPagingModeConfigured;

    protected CandidateView mCandidateView;

    /**
     * Recomputed in setSuggestions: true only when paging is configured and the screen reader is
     * off.
     */
    private boolean mPagingMode;

    /**
     * Decides whether the expand button and its divider take part in the paging controls, and
     * whether the next button is pinned to the parent's end.
     */
    private boolean mExpCandidateEnabled = false;
    private float mTextSize;

    /**
     * The message strip in suggestions bar for displaying special hint
     * user word message
     */
    private ViewGroup mMessageStrip;
    private ImageView mUserWordAddSign;
    private TextView mMessageTextView;
    
    protected CandidateListener mListener;
    private ImageButton mPrevPageBtn;
    private ImageButton mNextPageBtn;
    private ImageButton mCandidatesExpandBtn;
    private View mPrevPageDivider;
    private View mNextPageDivider;

    private View mCandidateExpandDivider;

    /**
     * The two branches differ only in VISIBLE versus INVISIBLE for the paging buttons and
     * dividers, so hidden controls keep their space. The expand button's state and the next
     * button's ALIGN_PARENT_END rule depend only on mExpCandidateEnabled.
     */
    private void setPagingUIElementsVisible(boolean visible) {
        if (visible) {
            int state = View.VISIBLE;

            mPrevPageBtn.setVisibility(state);
            mNextPageBtn.setVisibility(state);

            mPrevPageDivider.setVisibility(state);
            mNextPageDivider.setVisibility(state);

            if (mExpCandidateEnabled) {
                mCandidatesExpandBtn.setVisibility(state);
                mCandidateExpandDivider.setVisibility(state);
                // Removing ALIGN_PARENT_END leaves the next button placed by the layout's other
                // rules while the expand button is in use.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNextPageBtn.getLayoutParams();
                params.removeRule(android.widget.RelativeLayout.ALIGN_PARENT_END);
                mNextPageBtn.setLayoutParams(params);
            } else {
                mCandidatesExpandBtn.setVisibility(View.GONE);
                mCandidateExpandDivider.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNextPageBtn.getLayoutParams();
                // With the expand button GONE, the next button is pinned to the end of the bar
                // instead.
                params.addRule(android.widget.RelativeLayout.ALIGN_PARENT_END);
                mNextPageBtn.setLayoutParams(params);
            }

        } else {
            int state = View.INVISIBLE;
            mPrevPageBtn.setVisibility(state);
            mNextPageBtn.setVisibility(state);

            mPrevPageDivider.setVisibility(state);
            mNextPageDivider.setVisibility(state);

            // the expanded candidate view button is hidden together with the
            // paging buttons
            if (mExpCandidateEnabled) {
                mCandidatesExpandBtn.setVisibility(state);
                mCandidateExpandDivider.setVisibility(state);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNextPageBtn.getLayoutParams();
                params.removeRule(android.widget.RelativeLayout.ALIGN_PARENT_END);
                mNextPageBtn.setLayoutParams(params);
            } else {
                mCandidatesExpandBtn.setVisibility(View.GONE);
                mCandidateExpandDivider.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNextPageBtn.getLayoutParams();
                params.addRule(android.widget.RelativeLayout.ALIGN_PARENT_END);
                mNextPageBtn.setLayoutParams(params);
            }
        }
    }

    /**
     * Show the hint message in the suggestion bar
     * hintMessage: The message to be be displayed
     * a11y: The accessibility description of the message
     * drawAddToDictionarySign: Whether display the add sign before the text
     */
    private void showHintMessage(String hintMessage, String a11y,
                                 boolean drawAddToDictionarySign) {
        // The candidate view and the message strip are shown one at a time, and
        // isShowingHintMessage relies on the strip's visibility.
        mCandidateView.setVisibility(View.INVISIBLE);
        mUserWordAddSign.setVisibility(
            drawAddToDictionarySign ? View.VISIBLE : View.GONE);
        mMessageStrip.setVisibility(View.VISIBLE);
        // Paging controls are hidden only when paging is configured, since otherwise they are
        // never shown.
        if (mPagingModeConfigured) setPagingUIElementsVisible(false);
        
        mMessageTextView.setText(hintMessage);
        // Only the add-to-dictionary hint lets a tap on the text reach onUserWordApproved; plain
        // messages are not clickable.
        mMessageTextView.setClickable(drawAddToDictionarySign);
        mMessageTextView.setContentDescription(a11y);
    }

    /**
     * Example: on the first of three pages, hasPrevious is false and hasNext is true, so the
     * controls are shown with previous disabled; with a single page, both are false and the
     * controls are hidden.
     */
    private void updatePagingUIElementStates() {
        boolean hasPrevious = mCandidateView.hasPreviousPage();
        boolean hasNext = mCandidateView.hasNextPage();

        if (!hasPrevious && !hasNext) {
            setPagingUIElementsVisible(false);
        } else {
            setPagingUIElementsVisible(true);
            mPrevPageBtn.setEnabled(hasPrevious);
            mNextPageBtn.setEnabled(hasNext);
        }
    }

    /**
     * Clear the list of selected suggestions.
     */
    public void clearSuggestions() {
        mCandidateView.setCandidates(null, false);
    }
    
    /**
     * @return true iff we are showing a hint message. Otherwise, we are
     *               showing candidate suggestions.
     */
    public boolean isShowingHintMessage() {
        return mMessageStrip.getVisibility() == VISIBLE;
    }

    @Override
    public void onCandidateLongPressed(ILanguageEngine.Candidate candidate) {
        // A long press asks the listener to unlearn the word, while a normal press selects the
        // candidate.
        mListener.onUnlearnCandidate(candidate.mWord);
    }

    @Override
    public void onCandidatePressed(ILanguageEngine.Candidate candidate) {
        mListener.onCandidateSelected(candidate);
    }

    public CandidateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        // The suggestion text size is scaled by the user's font scale and later applied to the
        // hint text in onFinishInflate.
        mTextSize = ImeStartup.scaleTextSize(res.getDimensionPixelSize(R.dimen.config_suggestion_text_size),
                                res.getConfiguration().fontScale, false);
        mPagingModeConfigured = res.getBoolean(R.bool.candidate_bar_paging_mode);
    }

    /**
     * Called when the layout is finished inflating.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCandidateView = (CandidateView) this.findViewById(R.id.candidate_view);
        // Both the candidates and the message strip start invisible until suggestions or a message
        // arrive.
        mCandidateView.setVisibility(View.INVISIBLE);
        mCandidateView.setListener(this);

        mMessageStrip = (ViewGroup)this.findViewById(R.id.hint_message_strip);
        mMessageStrip.setVisibility(View.INVISIBLE);
        mUserWordAddSign = (ImageView)mMessageStrip.findViewById(R.id.hint_add_to_dictionary_sign);
        mUserWordAddSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onUserWordApproved();
                }
            });
        mMessageTextView = (TextView)mMessageStrip.findViewById(R.id.hint_message_text_view);
        mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mMessageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onUserWordApproved();
                }
            });

        mPrevPageDivider = findViewById(R.id.candidate_bar_prev_divider);
        mNextPageDivider = findViewById(R.id.candidate_bar_next_divider);
        mCandidateExpandDivider = findViewById(R.id.candidate_pane_expand_divider);

        mPrevPageBtn = (ImageButton) findViewById(R.id.candidate_bar_prev_page_btn);

        // Click handlers are wired only when the layout contains these buttons.
        if (mPrevPageBtn != null) {
            mPrevPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCandidateView.showPreviousPage();
                }
            });
        }

        mNextPageBtn = (ImageButton) findViewById(R.id.candidate_bar_next_page_btn);
        if (mNextPageBtn != null) {
            mNextPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCandidateView.showNextPage();
                }
            });
        }

        mCandidatesExpandBtn = (ImageButton) findViewById(R.id.candidate_pane_expand_btn);
        if (mCandidatesExpandBtn != null) {
            mCandidatesExpandBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mListener.onExpandCandidateView();
                }
            });
        }
    }

    @Override
    public void onVisibleCandidatesChanged() {
        // Outside paging mode, a change in visible candidates leaves the paging controls alone.
        if (mPagingMode) {
            updatePagingUIElementStates();
        }
    }

    public void setCandidateViewShown(boolean show) {
        // The paging controls are refreshed even when the candidate view's visibility does not
        // change below.
        if (mPagingModeConfigured) {
            if (show) {
                updatePagingUIElementStates();
            } else {
                setPagingUIElementsVisible(false);
            }
        }

        int currentCandidateViewVisibility = mCandidateView.getVisibility();

        // Acts only when the view is not already in the requested state. Example: while a hint
        // shows, the candidate view is INVISIBLE, so show=true hides the strip and reveals the
        // candidates, but show=false changes nothing and the hint stays.
        if (!((currentCandidateViewVisibility == VISIBLE && show)
              || (currentCandidateViewVisibility == INVISIBLE && !show))) {
            mMessageStrip.setVisibility(View.INVISIBLE);

            mCandidateView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setExpCandidateEnabled(boolean enabled) {
        // Takes effect the next time the paging controls' visibility is set.
        mExpCandidateEnabled = enabled;
    }

    public void setListener(CandidateListener listener) {
        mListener = listener;
    }
    
    /**
     * Show the list of candidates in the suggestions bar.
     */
    public void setSuggestions(List<ILanguageEngine.Candidate> candidates) {
        final boolean isA11yOn = ScreenReaderManager.getInstance().isAccessibilityEnabled();

        // With a screen reader on, candidates are handed over unpaged.
        mPagingMode = mPagingModeConfigured && !isA11yOn;

        mCandidateView.setCandidates(candidates, mPagingMode);
        // Called after setCandidates so the page state it reads reflects the new candidates.
        setCandidateViewShown(true);
    }


    /**
     * Set whether the add-to-dictionary sign and the hint message is important for
     * accessibility.
     * @param a11yImportant true if the message is marked as important for
     *               accessibility.
     */
    public void setVisibleForAccessibility(boolean a11yImportant) {
        final int a11yOnImportance = IMPORTANT_FOR_ACCESSIBILITY_YES;
        final int a11yOffImportance = IMPORTANT_FOR_ACCESSIBILITY_NO;

        // Set the importance level of the user word.
        int importance = mUserWordAddSign.getImportantForAccessibility();
        // Importance toggles only between YES and NO; any other current value, such as AUTO, is
        // left unchanged for both views.
        if (importance == a11yOnImportance && !a11yImportant) {
            mUserWordAddSign.setImportantForAccessibility(a11yOffImportance);
        }
        else if(importance == a11yOffImportance && a11yImportant) {
            mUserWordAddSign.setImportantForAccessibility(a11yOnImportance);
        }
        // Set the importance level of the message.
        importance = mMessageTextView.getImportantForAccessibility();
        if (importance == a11yOnImportance && !a11yImportant) {
            mMessageTextView.setImportantForAccessibility(a11yOffImportance);
        }
        else if(importance == a11yOffImportance && a11yImportant) {
            mMessageTextView.setImportantForAccessibility(a11yOnImportance);
        }
    }

    /**
     * Shows a hint with the add-user-word dictionary sign
     * Used for adding & removing user words to the dictionary
     * @param hintMessage A hint message describing how to add/remove user words
     * @param accessibilityMessage Accessibility description of the message.
     */
    public void showAddUserWordHint(final String hintMessage,
                                    final String accessibilityMessage) {
        showHintMessage(hintMessage, accessibilityMessage, true);
    }
    
    /**
     * Show a hint message in the suggestions bar (as opposed to a list of
     * candidates.)
     * @param message The message to show.
     */
    public void showMessage(final String message) {
        // The text doubles as the accessibility description, with no add sign and no tap action.
        showHintMessage(message, message, false);
    }


    /**
     * Set the active candidate in the suggestions bar and updates highlight
     */
    public void updateActiveCandidate(int candidateIndex) {

        // Any exception from selecting the candidate is logged and swallowed instead of reaching
        // the caller.
        try {
            mCandidateView.selectCandidate(candidateIndex);
        } catch (Exception e) {
            Log.e(TAG, "Failed to update active candidate", e);
        }
    }


    /**
     * onUserWordApproved fires from both the add sign and the hint text.
     */
    public interface CandidateListener {
        void onCandidateSelected(ILanguageEngine.Candidate candidate);
        void onExpandCandidateView();
        void onUnlearnCandidate(String word);
        void onUserWordApproved(); // The user has chosen to add/remove the word from dictionary.
    }
}
