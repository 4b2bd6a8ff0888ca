package amazon.fluid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

/**
 * <p>Present an image state to the device.  This includes rendering any images or text.</p>
 *
 * @param <VIEW> The type associated with the presenter.
 * @param <STATE> The type of AbstractState associated with this presenter.
 */
public abstract class ViewStatePresenter<VIEW extends View, STATE extends State2>
{
    /**
     * The object bound to this presenter.
     */
    protected VIEW view;

    /**
     * States bound to this presenter. 
     */
    private SparseArray<STATE> states = new SparseArray<STATE>();

    /**
     * The reference style resource id used to create this style.
     */
    protected int styleResourceId;

    /**
     * The object we set for the anchor point.
     */
    private Object anchorPoint;

    /**
     * Empty protected constructor.
     */
    protected ViewStatePresenter()
    {
        /* Empty */
    }

    /**
     * @param context Context for this View.
     * @param defStyle The default style to apply to this view.
     * @param resourceName The resource name to fetch.
     * @return The Drawable referenced by the given resource id in the context.
     */
    protected static Drawable getDrawable(final Context context, final int defStyle, final int resourceName)
    {
        // defStyle is passed as defStyleAttr with no AttributeSet, so the value resolves through
        // that theme attribute alone. A value of 0 finds nothing.
        TypedArray styledAttributes = context.obtainStyledAttributes(null, new int[] { resourceName }, defStyle, 0);
        // This is null when the attribute is not set.
        Drawable drawable = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        return drawable;
    }

    /**
     * 
     * @param context Context for this view.
     * @param defStyle The style to apply to this View.
     * @return The left, top, right and bottom margins in pixels.
     */
    protected static int[] getMargins(final Context context, final int defStyle)
    {
        int[] ret = new int[4];
        TypedArray styledAttributes =
                context.obtainStyledAttributes(null, new int[] {
                                                       android.R.attr.layout_marginLeft,
                                                       android.R.attr.layout_marginTop, 
                                                       android.R.attr.layout_marginRight,
                                                       android.R.attr.layout_marginBottom },
                                               defStyle,
                                               0);
        // The finally block recycles the TypedArray even if resolving a dimension throws.
        try
        {
            // A missing margin becomes 0. For example, 8dp at a density of 2.0 becomes 16 pixels.
            ret[0] = styledAttributes.getDimensionPixelSize(0, 0);
            ret[1] = styledAttributes.getDimensionPixelSize(1, 0);
            ret[2] = styledAttributes.getDimensionPixelSize(2, 0);
            ret[3] = styledAttributes.getDimensionPixelSize(3, 0);
        }
        finally
        {
            styledAttributes.recycle();
        }
        return ret;
    }

    /**
     * 
     * @param context Context for this View.
     * @param defStyle The style to apply to this view.
     * @param styleName The resource name to read.
     * @return The resource id associated with a resource name
     */
    protected static int getResourceId(final Context context, final int defStyle, final int styleName)
    {
        TypedArray styledAttributes =
                    context.obtainStyledAttributes(null, new int[] { styleName }, defStyle, 0);
        // This is 0 when the attribute is absent or is not a resource reference.
        int ret = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        return ret;
    }

    /**
     * @param context Context for this view.
     * @param defStyle The style resource id to apply.
     * @param color The name of the color attribute to find.
     * @return Read a color given the style + resource name
     */
    protected static int getColor(final Context context, final int defStyle, final int color)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(null, new int[] { color }, defStyle, 0);
        // The color is transparent when the attribute is absent.
        int ret = styledAttributes.getColor(0, Color.TRANSPARENT);
        styledAttributes.recycle();
        return ret;
    }

    /**
     * Returns the state for the specific application type.
     * @param type Integer representing the type.
     * @return the given state.
     */
    public STATE getState(final int type)
    {
        // This returns null for a type that has no state.
        return states.get(type, null);
    }

    /**
     * @return anchor point for the stack component.
     */
    public Object getAnchorPoint()
    {
        return this.anchorPoint;
    }

    /**
     * Adds a state to this presenter.
     * 
     * @param state The state to add.
     */
    public void addState(final STATE state)
    {
        // Only one state is kept per id, and a later state with the same id replaces the earlier
        // one.
        states.put(state.getStateId(), state);
    }

    /**
     * @param context Context for this View.
     * Initialize the view.
     */
    public abstract void initialize(final Context context);

    protected void setAnchorPoint(final Object anchorPoint)
    {
        this.anchorPoint = anchorPoint;
    }

    /**
     * This is the live array, so callers changing it change this presenter's states.
     */
    public SparseArray<STATE> getStates()
    {
        return states;
    }

    public void removeState(final STATE state)
    {
        // The state is removed by id, so whatever state currently holds that id goes, even if it
        // is a different object.
        states.remove(state.getStateId());
    }

    /**
     * Update the text description for this View.
     * @param c Context for this View.
     */
    public void updateDescription(final Context c)
    {
        // This does nothing until initialize has created the view.
        if (view != null)
        {
            CharSequence description = getDescription();
            view.setContentDescription(description);
        }
    }

    /**
     * @param stateId The state id to check.
     * @return {@code true} if this {@link ViewStatePresenter} contains a {@link State2} for the
     *         given stateId; {@code false} otherwise.
     */
    public boolean hasState(final int stateId)
    {
        return states.get(stateId) != null;
    }

    /**
     * Removes all states from this presenter.
     */
    public void clearStates()
    {
        // An override of removeState must remove the state's id, or this loop never ends.
        while (states.size() > 0)
        {
            removeState(states.valueAt(0));
        }
    }

    public VIEW getView()
    {
        return view;
    }

    /**
     * Get the description of states of this presenter. This method is used to update the state box
     * container's contentDescription so that TalkBack can read out the states to visually impaired
     * user.
     * 
     * @return description of the presenter.
     */
    public CharSequence getDescription()
    {
        // For example, descriptions "New" and "Saved" give "New, Saved", in ascending id order.
        // Empty descriptions are skipped, and no states give an empty string.
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        int size = states.size();
        // We are basically going through this sequence:
        // 1) If State2 has contentDescription, use it.
        // 2) else if State2 doesn't have contentDescription, check if
        // it has a resource id.
        // 3) if it has a resource id, convert it to a string and use it;
        // 4) Otherwise, the state is skipped
        for (int i = 0; i < size; i++)
        {
            State2 state = states.valueAt(i);
            CharSequence stateContentDescription = state.getContentDescription();
            if (stateContentDescription == null)
            {
                Integer resId = state.getContentDescriptionResourceId();
                // The resource fallback needs the view's context, so resource ids are skipped
                // before initialize.
                if (resId != null && view != null)
                {
                    stateContentDescription = view.getContext().getString(resId);
                }
            }
            if (!TextUtils.isEmpty(stateContentDescription))
            {
                if (!first)
                {
                    builder.append(", ");
                }
                builder.append(stateContentDescription);
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * @return The number of states currently displayed on this presenter.
     */
    public int getStateCount()
    {
        return states.size();
    }

    /**
     * Set the reference style resource id used to create this style.
     * @param id The style resource id.
     */
    protected void setStyleResourceId(final int id)
    {
        this.styleResourceId = id;
    }

    @Override
    public String toString()
    {
        return "AbstractViewStatePresenter{" +
                "mStyleResourceId=" + styleResourceId +
                ", mStatePresentation=" + view +
                ", mAnchorPoint=" + anchorPoint +
                '}';
    }
}
