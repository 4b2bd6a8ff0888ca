/*
 * Shows content progress as percentage text on a background chosen from the readable, audible and
 * progress states, and builds a matching spoken description. The three style-attribute setters
 * must run before initialize, which resolves them once into drawable resources. That gives a plain
 * icon for readable and for audible, and combined or progress-only backgrounds from the progress
 * attribute. updateDescription then sets the text and background from the current states, with
 * readable taking priority over audible.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class TextBadgePresenter extends ViewStatePresenter<TextView, State2> {
    /**
     * A value of -1 marks an attribute not yet set or a resource not yet resolved.
     */
    private int progressStyleAttr = -1;
    private int progressStyleRes = -1;

    private int readableStyleAttr = -1;
    private int readableStyleRes = -1;

    private int audibleStyleAttr = -1;
    private int audibleStyleRes = -1;

    /**
     * Combined backgrounds, used when content progress appears together with readable or audible.
     */
    private int readableProgressStyleRes = -1;
    private int audibleProgressStyleRes = -1;

    private List<String> stateUtterances = new ArrayList<>();
    private String description = "";

    private Resources resources;

    public void setAudibleStyleAttr(int audibleStyleAttr) {
        this.audibleStyleAttr = audibleStyleAttr;
    }

    public void setContentProgressStyleAttr(int progressStyleAttr) {
        this.progressStyleAttr = progressStyleAttr;
    }

    public void setReadableStyleAttr(int readableStyleAttr) {
        this.readableStyleAttr = readableStyleAttr;
    }

    @Override
    public void initialize(Context context) {
        view = new TextView(context, null, styleResourceId);

        // Resolved only here, so setter calls made after initialize are not picked up.
        readableStyleRes = getResourceId(context, readableStyleAttr, android.R.attr.src);
        audibleStyleRes = getResourceId(context, audibleStyleAttr, android.R.attr.src);

        readableProgressStyleRes = getResourceId(context, progressStyleAttr, AppResources.PresentationStyles.f_readableAndContentProgressDrawable);
        audibleProgressStyleRes = getResourceId(context, progressStyleAttr, AppResources.PresentationStyles.f_audibleAndContentProgressDrawable);
        progressStyleRes = getResourceId(context, progressStyleAttr, AppResources.PresentationStyles.f_contentProgressDrawable);

        resources = context.getResources();
    }

    @Override
    public void updateDescription(Context context) {
        stateUtterances.clear();

        if (hasState(AppResources.StateIds.f_state_content_progress)) {
            ProgressBadge progressBadge = (ProgressBadge) getState(AppResources.StateIds.f_state_content_progress);
            // Example: progress 3 of a maximum of 4 gives "75" followed by the localized percent
            // sign.
            String percentage = progressBadge.getPercentage() + resources.getString(AppResources.Strings.f_state_container_percent_sign);
            view.setText(percentage);
            stateUtterances.add(percentage);
        } else {
            view.setText(null);
        }

        if(hasState(AppResources.StateIds.f_state_readable)){
            // With progress present the combined drawable is used, otherwise the plain readable
            // icon.
            view.setBackgroundResource(hasState(AppResources.StateIds.f_state_content_progress) ? readableProgressStyleRes : readableStyleRes);
            stateUtterances.add(resources.getString(AppResources.Strings.f_readable_state_utterance));
        } else if (hasState(AppResources.StateIds.f_state_audible)){
            view.setBackgroundResource(hasState(AppResources.StateIds.f_state_content_progress) ? audibleProgressStyleRes : audibleStyleRes);
            stateUtterances.add(resources.getString(AppResources.Strings.f_audible_state_utterance));
        } else if (hasState(AppResources.StateIds.f_state_content_progress)) {
            view.setBackgroundResource(progressStyleRes);
        }
        // Example: "40%, <readable utterance>"; the result is empty when no state applies.
        description = TextUtils.join(", ", stateUtterances);
        super.updateDescription(context);
    }

    @Override
    public CharSequence getDescription() {
        return description;
    }
}
