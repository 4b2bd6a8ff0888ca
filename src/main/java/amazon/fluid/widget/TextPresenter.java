/*
 * Shows one state as a text badge in a TextView that is built from the presenter's style and
 * carries the style's margins. initialize must run first, since it creates the view and keeps the
 * Resources used later. updateDescription takes only the first state, sets the text from a titled
 * subtitle, a progress percentage or a fixed string picked by state id, then lets the base class
 * copy getDescription into the view's content description. getAnchorPoint pushes the stored
 * margins into the base class's anchor parameters on each call.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

class TextPresenter extends ViewStatePresenter<TextView, State2>
{
    /** Resources used to look up the state strings. */
    private Resources resources;

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    @Override
    public Object getAnchorPoint()
    {
        // Margins are written on every call, so they are reapplied whenever the anchor is
        // requested. Anchor objects of any other type are returned untouched.
        Object anchorPoint = super.getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams)
        {
            AnchorLayout.LayoutParams layoutParams = (AnchorLayout.LayoutParams) anchorPoint;
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        else if (anchorPoint instanceof RowStateContainer.AnchorParams)
        {
            RowStateContainer.AnchorParams layoutParams = (RowStateContainer.AnchorParams) anchorPoint;
            // Row anchors wrap their layout parameters in a field, so the margins go on that inner
            // object.
            layoutParams.layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        return anchorPoint;
    }

    @Override
    public void initialize(Context context)
    {
        // styleResourceId must already be set, because it is the view's default style and the
        // source of the margins read below.
        view = new TextView(context, null, styleResourceId);

        resources = context.getResources();

        // getMargins returns left, top, right and bottom in that order, with 0 for any attribute
        // the style lacks.
        int[] margins = getMargins(context, styleResourceId);
        marginLeft = margins[0];
        marginTop = margins[1];
        marginRight = margins[2];
        marginBottom = margins[3];
    }

    /**
     * Updates the text and the content description of the {@link TextView} from the first state
     * of this presenter.
     * 
     * @param context Context for this View.
     */
    @Override
    public void updateDescription(Context context)
    {
        if (getStateCount() > 0)
        {
            // SparseArray orders values by ascending key, so the state with the lowest id is shown
            // and any others are ignored here.
            State2 state = getStates().valueAt(0);
            
            // This is set before branching so that getDescription, called later by the base class,
            // prefers the state's own description over the text.
            view.setContentDescription(state.getContentDescription());
            
            if (state instanceof TitledState)
            {
                TitledState titledState = (TitledState) state;
                view.setText(titledState.getSubtitle());
                CharSequence desc = state.getContentDescription();
                if (desc != null)
                    view.setContentDescription(desc);
            }
            else if (state instanceof ProgressBadge)
            {
                ProgressBadge progressState = (ProgressBadge) state;
                // With a percentage of 40, the text becomes "40" followed by the localized
                // percent-sign string.
                view.setText(progressState.getPercentage()
                        + resources.getString(AppResources.string.f_state_container_percent_sign));
            }
            else
            {
                String desc = null;
                int id = state.getStateId();
                if (id == AppResources.id.f_state_new)
                {
                    desc = resources.getString(AppResources.string.f_state_container_new);
                }
                else if (id == AppResources.id.f_state_sample)
                {
                    desc = resources.getString(AppResources.string.f_state_container_sample);
                }
                else if (id == AppResources.id.f_state_saved)
                {
                    desc = resources.getString(AppResources.string.f_state_container_saved);
                }
                else if (id == AppResources.id.f_state_queued)
                {
                    desc = resources.getString(AppResources.string.f_state_container_queued);
                }
                else if (id == AppResources.id.f_state_keep)
                {
                    desc = resources.getString(AppResources.string.f_state_container_keep);
                }
                else if (id == AppResources.id.f_state_read)
                {
                    desc = resources.getString(AppResources.string.f_state_container_read);
                }
                // Ids not matched above leave desc null, so the text is cleared.
                view.setText(desc);
            }
        }
        else
        {
            // With no states the text and the description are both cleared.
            view.setText(null);
            view.setContentDescription(null);
        }
        // Apply the resulting description to the view
        super.updateDescription(context);
        
    }
    
    @Override
    public CharSequence getDescription()
    {
        
        // Giving priority to setting the text view's contentDescription directly
        // in the updateDescription(context) method.
        if (view.getContentDescription() != null)
        {
            // Because updateDescription copied the first state's description here, that
            // description wins over the text. The text is used only when none was set.
            return view.getContentDescription();
        }
        else
        {
            return view.getText();
        }
    }
}
