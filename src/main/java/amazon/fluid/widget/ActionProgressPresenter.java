/*
 * Draws a horizontal progress bar that is pinned to the bottom of a row and stretched to fill it.
 * It shows either action progress over a scrim colour, or a ready-to-use drawable over a
 * transparent background. initialize builds the FrameLayout and the bar, and must run before
 * updateDescription. updateDescription reads the action-progress and ready-to-use states, swaps
 * the bar's drawable, copies max and progress, and rebuilds the spoken description. The two style
 * resources come from the setters and are turned into drawables only on first use, so they must be
 * set before the first update.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an action progress bar to provide visual feedback for action progress or
 * ready-to-use state during the ready to use scenario.
 */
class ActionProgressPresenter extends ViewStatePresenter<FrameLayout, State2> {
    private static final String TAG = "amazon.fluid.widget.x";

    /**
     * Style resources that are resolved into the two progress drawables below; BadgeRowFactory
     * sets both right after creating this presenter.
     */
    private int actionProgressStyleRes;
    private int readyToUseStyleRes;

    /**
     * Resolved lazily on the first update that needs them and then reused, so a style set after
     * that first resolution is not picked up.
     */
    private Drawable actionProgressDrawable;
    private Drawable readyToUseDrawable;

    private ProgressBar progressBar;

    private int scrimColor;

    private Resources resources;

    /**
     * Rebuilt on each update; joined into description so getDescription can return it without
     * recomputing.
     */
    private List<String> stateUtterances = new ArrayList<>();

    private String description = "";

    void setActionProgressStyle(int actionProgressStyleRes) {
        this.actionProgressStyleRes = actionProgressStyleRes;
    }

    void setReadyToUseStyle(int readyToUseStyleRes) {
        this.readyToUseStyleRes = readyToUseStyleRes;
    }

    @Override
    public void initialize(Context context) {
        view = new FrameLayout(context);
        // The scrim is drawn behind the bar only in the plain action-progress case.
        scrimColor = getColor(context, styleResourceId, AppResources.PresentationStyles.f_scrim_color);
        progressBar = new ProgressBar(context, null, styleResourceId);
        // Place the progress bar at the bottom of the row
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        view.addView(progressBar, params);
        resources = context.getResources();
    }

    @Override
    public Object getAnchorPoint() {
        // Stretch the progress bar to fit the row
        Object anchorPoint = super.getAnchorPoint();

        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) anchorPoint;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        return anchorPoint;
    }

    @Override
    public void updateDescription(Context context) {
        stateUtterances.clear();

        // The cast assumes the action-progress state is always a ProgressBadge; a null result is
        // handled just below.
        ProgressBadge progressBadge = (ProgressBadge) getState(AppResources.StateIds.f_state_action_progress);
        State2 readyToUseBadge = getState(AppResources.StateIds.f_state_ready_to_use);

        if (progressBadge == null) {
            if (readyToUseBadge == null) {
                Log.e(TAG, "Cannot update a presenter with no badges.");
            } else {
                Log.w(TAG, "You cannot use ready to use without content progress.");
            }

            // Without a progress badge nothing is shown, even if ready-to-use is set; the early
            // return also leaves description at its previous value.
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        // Ready-to-use takes priority: when both states are present, the ready drawable and a
        // transparent background are used.
        if (readyToUseBadge != null) {
            if (readyToUseDrawable == null) {
                readyToUseDrawable = getDrawable(context, readyToUseStyleRes, android.R.attr.progressDrawable);
            }

            progressBar.setProgressDrawable(readyToUseDrawable);
            stateUtterances.add(resources.getString(AppResources.Strings.f_ready_to_use_state_utterance));
            view.setBackgroundResource(android.R.color.transparent);

        } else {
            if (actionProgressDrawable == null) {
                actionProgressDrawable = getDrawable(context, actionProgressStyleRes, android.R.attr.progressDrawable);
            }

            progressBar.setProgressDrawable(actionProgressDrawable);
            view.setBackgroundColor(scrimColor);
        }

        progressBar.setMax(progressBadge.getMax());
        progressBar.setProgress(progressBadge.getProgress());
        // Example: max 200 and progress 50 give "25%", so with ready-to-use the description reads
        // "<ready utterance>, 25%".
        stateUtterances.add(progressBadge.getPercentage() + "%");
        description = TextUtils.join(", ", stateUtterances);
        super.updateDescription(context);
    }

    @Override
    public CharSequence getDescription() {
        return description;
    }
}
