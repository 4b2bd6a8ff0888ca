package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * This class is an {@link ToggleButton} group.  When a {@link ToggleButton} is added to this
 * group it registers an onCheckedChangeListener to itself.  If we select
 * another {@link ToggleButton} in the group the previous {@link ToggleButton} will be deselected.
 */
class ToggleGroup extends LinearLayout
{

    /** The id of the active {@link ToggleButton}. */
    private int checkedId = View.NO_ID;
    /** Whether to ignore the change we are about to make. */
    private boolean ignoreChange = false;

    /** Forwards any onChildViewAdded calls to assign the listener to the children. */
    private ChildChangeListener hierarchyListener;

    /** Receive callback on when the checked toggle button has changed. */
    private OnCheckedIdChangeListener checkedCallback;

    /** Enforces exclusive checked toggle. */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public ToggleGroup(final Context context)
    {
        this(context, null);
    }

    public ToggleGroup(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * A checkedButton of -1 means the attribute is absent, and checkedId stays NO_ID. Unlike plain
     * LinearLayout, orientation defaults to vertical.
     */
    public ToggleGroup(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, AppResources.styleable.f_ToggleGroup, defStyle, 0);

        int value = typedArray.getResourceId(AppResources.styleable.f_ToggleGroup_android_checkedButton, -1);
        if (value != -1)
        {
            checkedId = value;
        }
        setOrientation(typedArray.getInt(AppResources.styleable.f_ToggleGroup_android_orientation,
                LinearLayout.VERTICAL));

        // Every value is copied out before the TypedArray is recycled.
        typedArray.recycle();
        setUpListeners();
    }

    private void setUpListeners()
    {
        checkedListener = new CheckedChangeListener();
        hierarchyListener = new ChildChangeListener();
        // This goes through super because the override below only stores a delegate. The override
        // would never register the internal listener with the ViewGroup.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Helper method for setting a toggle button programatically.
     * 
     * @param id The ID of the toggle button we want to set.
     * @param checked The new checked state.
     */
    private void setButtonChecked(int id, boolean checked)
    {
        // findViewById searches this view and its descendants. Ids that are missing or that belong
        // to a view that is not a ToggleButton are ignored.
        View v = findViewById(id);
        if (v != null && v instanceof ToggleButton)
        {
            ((ToggleButton) v).setChecked(checked);
        }
    }
    
    /**
     * generateViewId exists only from API 17, so callers must check the SDK level first, as
     * onChildViewAdded does.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int newViewId()
    {
        return View.generateViewId();
    }
    
    /**
     * Helper method for setting the checked toggle button ID.
     * Notifies any callbacks of the change.
     * @param id The new ID of the checked toggle button.
     */
    private void setCheckedId(int id)
    {
        // The callback fires on every call, even when the id is unchanged.
        checkedId = id;
        if (checkedCallback != null)
        {
            checkedCallback.onCheckedIdChanged(ToggleGroup.this, checkedId);
        }
    }

    @Override
    public ToggleLayoutParams generateLayoutParams(final AttributeSet attrs)
    {
        return new ToggleLayoutParams(getContext(), attrs);
    }

    /**
     * A button that is added already checked takes over. The previous button is unchecked while
     * ignoreChange is set, so the listener does not react and the callback fires once, with the
     * new id.
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params)
    {
        if (child instanceof ToggleButton)
        {
            final ToggleButton button = (ToggleButton) child;
            if (button.isChecked())
            {
                ignoreChange = true;
                if (checkedId != View.NO_ID)
                {
                    setButtonChecked(checkedId, false);
                }
                ignoreChange = false;
                if (button.getId() == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    button.setId(newViewId());
                }
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams params)
    {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams.
        return params instanceof ToggleLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams()
    {
        return new ToggleLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getCheckedToggleButtonId()
    {
        return checkedId;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // checks the appropriate toggle button as requested in the XML file
        if (checkedId != View.NO_ID)
        {
            // The XML checkedButton can only be applied after inflation, once the child exists.
            // ignoreChange suppresses the listener so the callback fires once.
            ignoreChange = true;
            setButtonChecked(checkedId, true);
            ignoreChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name instead of LinearLayout's.
        event.setClassName(ToggleGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ToggleGroup.class.getName());
    }

    /**
     * Listener that returns the id of the currently checked {@link ToggleButton}.
     */
    interface OnCheckedIdChangeListener
    {
        /**
         * Event call that the checked {@link ToggleButton} has changed.
         * @param group The {@link ToggleGroup}.
         * @param checkedId The id of the newly checked {@link ToggleButton}.
         */
        void onCheckedIdChanged(ToggleGroup group, int checkedId);
    }

    /**
     * Keeps track of the currently selected {@link ToggleButton}.
     * The caller of this method will provide a callback to receive the checked {@link ToggleButton} id.
     */
    void setOnCheckedChangeListener(final OnCheckedIdChangeListener listener)
    {
        checkedCallback = listener;
    }

    /**
     * Sets a listener that receives the hierarchy changes forwarded by this group.
     */
    @Override
    public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener)
    {
        // The internal listener stays installed, and this listener is called after the group
        // handles each event. Passing null clears the delegate.
        hierarchyListener.delegate = listener;
    }

    /**
     * As the {@link ToggleButton}'s are toggled we enforce the toggle {@link ToggleGroup}
     * that only one element may be active at any point in time.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        /**
         * Notify we are making a change.
         * Check which {@link ToggleButton} is selected and enforce a radio group.
         * Notify the user any change that has occurred.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // This skips changes the group makes itself through setButtonChecked.
            if (ignoreChange)
            {
                return;
            }

            final int id = buttonView.getId();

            // prevent notify when we are making a change
            ignoreChange = true;
            // if the active toggle button has changed we have to decide what action we will take: unselect the active one or select
            // the current one
            if (checkedId != View.NO_ID && checkedId != id)
            {
                // uncheck the previously checked button
                setButtonChecked(checkedId, false);
            }
            // if the same toggle button is selected and we are trying to unselect it (ex. double-toggle) then we need to ignore the
            // change
            if (checkedId == id && !isChecked)
            {
                // Unchecking the current button is undone, so once a button is checked one always
                // stays checked.
                setButtonChecked(id, true);
                ignoreChange = false;
                return;
            }
            // notify the user any change that has occured
            ignoreChange = false;
            // For example, with checkedId 5, tapping button 7 unchecks 5 and then reports 7.
            setCheckedId(id);
        }
    }

    private class ChildChangeListener implements OnHierarchyChangeListener
    {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child)
        {
            if (parent == ToggleGroup.this && child instanceof ToggleButton)
            {
                // Id-less buttons get an id so setButtonChecked can find them. Below API 17 they
                // keep NO_ID.
                if (child.getId() == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    child.setId(newViewId());
                }
                ((ToggleButton) child).setOnCheckedChangeListener(checkedListener);
            }
            if (delegate != null)
            {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child)
        {
            // Detaching the listener stops a removed button from changing the group's checked id.
            if (parent == ToggleGroup.this && child instanceof ToggleButton)
            {
                ((ToggleButton) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null)
            {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>
     * This set of layout parameters defaults the width and the height of the children to
     * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} when they are not specified in the XML
     * file.
     * Otherwise, this class use the value read from the XML file.
     * </p>
     */
    public static class ToggleLayoutParams extends LinearLayout.LayoutParams
    {

        public ToggleLayoutParams(final int width, final int height)
        {
            super(width, height);
        }

        public ToggleLayoutParams(final Context c, final AttributeSet attrs)
        {
            super(c, attrs);
        }

        /**
         * Reads the width and the height, defaulting each to WRAP_CONTENT when it is missing.
         */
        @Override
        protected void setBaseAttributes(final TypedArray a,
                                         final int widthAttr, final int heightAttr)
        {

            // The two-argument getLayoutDimension throws when the attribute is absent, so each
            // attribute is checked first and defaults to WRAP_CONTENT.
            if (a.hasValue(widthAttr))
            {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            }
            else
            {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr))
            {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            }
            else
            {
                height = WRAP_CONTENT;
            }
        }
    }
}
