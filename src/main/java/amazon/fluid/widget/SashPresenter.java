/*
 * Shows a label centered over the whole of a styled frame and sets its text from the first state
 * the presenter holds. initialize builds the frame and label and keeps the resources, so it must
 * run before updateDescription.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

class SashPresenter extends ViewStatePresenter<FrameLayout, State2> {
    private Resources resources;
    private TextView sashText;

    /**
     * Must be called before initialize, because the label reads the style only when it is created.
     */
    void setSashTextStyle(int sashTextStyle) {
        this.sashTextStyle = sashTextStyle;
    }

    private int sashTextStyle;


    @Override
    public void initialize(Context context) {
        // styleResourceId is inherited and passed as the frame's default style attribute.
        view = new FrameLayout(context, null, styleResourceId);
        sashText = new TextView(context, null, sashTextStyle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.addView(sashText, params);
        resources = context.getResources();
    }

    @Override
    public void updateDescription(Context context) {
        super.updateDescription(context);
        // Only the first stored state decides the text. An id that is not one of the six listed,
        // or an empty presenter, clears the label.
        if (getStateCount() > 0) {
            int stateId = getStates().valueAt(0).getStateId();
            String text = null;
            if(stateId == AppResources.StateIds.f_state_new) {
                text = resources.getString(AppResources.Strings.f_state_container_new);
            } else if(stateId == AppResources.StateIds.f_state_sample) {
                text = resources.getString(AppResources.Strings.f_state_container_sample);
            } else if(stateId == AppResources.StateIds.f_state_saved) {
                text = resources.getString(AppResources.Strings.f_state_container_saved);
            } else if(stateId == AppResources.StateIds.f_state_queued) {
                text = resources.getString(AppResources.Strings.f_state_container_queued);
            }  else if(stateId == AppResources.StateIds.f_state_keep) {
                text = resources.getString(AppResources.Strings.f_state_container_keep);
            }  else if(stateId == AppResources.StateIds.f_state_read) {
                text = resources.getString(AppResources.Strings.f_state_container_read);
            }
            sashText.setText(text);
        } else {
            sashText.setText(null);
        }
    }
}
