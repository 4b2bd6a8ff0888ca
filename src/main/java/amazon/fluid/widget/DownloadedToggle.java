package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ToggleButton;

/**
 * A two-button toggle group with an "all" button at index 0 and a "downloaded" button at index 1.
 * Its children are fixed, so all add and remove methods throw.
 */
public class DownloadedToggle extends ToggleGroup {
    /**
     * Listener that will be called when one of the buttons in the {@link DownloadedToggle} is
     * toggled
     */
    public interface OnToggleListener {

        /**
         * Called when the {@link DownloadedToggle} is toggled
         * @param source always returns the {@link DownloadedToggle}
         * @param all whether the 'all' button in the {@link DownloadedToggle} is selected. False
         *            when the 'downloaded' button is selected
         */
        void onToggled(DownloadedToggle source, boolean all);
    }

    /**
     * Id of the all-button view in the {@link DownloadedToggle}.
     */
    public static final int allToggleId = AppResources.StateIds.f_downloaded_toggle_all;

    /**
     * Id of the downloaded-button view in the {@link DownloadedToggle}.
     */
    public static final int downloadedToggleId = AppResources.StateIds.f_downloaded_toggle_downloaded;

    private OnToggleListener onToggleListener;
    private ToggleButton allToggle;
    private ToggleButton downloadedToggle;

    private ToggleGroup.OnCheckedIdChangeListener checkedChangeListener
            = new ToggleGroup.OnCheckedIdChangeListener() {
        @Override
        public void onCheckedIdChanged(ToggleGroup group, int checkedId) {
            // Any checked id other than allToggleId is reported as all == false.
            if (onToggleListener != null) {
                onToggleListener.onToggled(DownloadedToggle.this,
                        checkedId == allToggleId);
            }
        }
    };

    /**
     * @see android.view.View#View(android.content.Context)
     */
    public DownloadedToggle(Context context) {
        this(context, null);
    }

    /**
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public DownloadedToggle(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.PresentationStyles.f_downloadedToggleStyle);
    }

    /**
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
     */
    public DownloadedToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Layouts and enabled state come from XML, then the defStyle theme attribute. The built-in
        // layouts and enabled == true are the last fallback.
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleableResources.f_DownloadedToggle, defStyle, 0);

        int allToggleLayout = a.getResourceId(
                AppResources.StyleableResources.f_DownloadedToggle_f_layoutAllToggleButton,
                AppResources.LayoutResources.f_downloaded_toggle_all);
        int downloadedToggleLayout = a.getResourceId(
                AppResources.StyleableResources.f_DownloadedToggle_f_layoutDownloadedToggleButton,
                AppResources.LayoutResources.f_downloaded_toggle_downloaded);
        boolean enabled = a.getBoolean(
                AppResources.StyleableResources.f_DownloadedToggle_android_enabled, true);

        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing attachToRoot == false builds layout params for this group without adding the
        // view, so the add below can choose the index.
        allToggle = (ToggleButton)inflater.inflate(allToggleLayout, this, false);
        downloadedToggle = (ToggleButton)inflater.inflate(downloadedToggleLayout, this, false);

        // Call the super here, we don't want to allow adding extra views
        super.addView(allToggle, 0, allToggle.getLayoutParams());
        super.addView(downloadedToggle, 1, downloadedToggle.getLayoutParams());

        setOnCheckedChangeListener(checkedChangeListener);
        // Both buttons are created before this call, so the override below can pass the state on
        // to them.
        setEnabled(enabled);
    }

    /**
     * The {@link DownloadedToggle} does not support adding views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    /**
     * The {@link DownloadedToggle} does not support adding views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    /**
     * The {@link DownloadedToggle} does not support adding views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    /**
     * The {@link DownloadedToggle} does not support adding views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    /**
     * The {@link DownloadedToggle} does not support adding views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // Accessibility services see this widget's own class name rather than the superclass's.
        event.setClassName(DownloadedToggle.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(DownloadedToggle.class.getName());
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeAllViews() {
        // Removing a child would leave allToggle or downloadedToggle pointing at a detached
        // button.
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeAllViewsInLayout() {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeViewInLayout(View view) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeViews(int start, int count) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    /**
     * The {@link DownloadedToggle} does not support removing views
     *
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public void removeViewsInLayout(int start, int count) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The group's state is compared, not the buttons', so nothing happens when the state does
        // not change.
        if (enabled == isEnabled()) return;

        super.setEnabled(enabled);

        // Both buttons follow the group's enabled state.
        allToggle.setEnabled(enabled);
        downloadedToggle.setEnabled(enabled);
    }

    /**
     * Only one OnToggleListener can be assigned at a time
     *
     * @param listener the listener to notify on toggles, or null to remove it
     */
    public void setOnToggleListener(OnToggleListener listener) {
        // A new listener replaces the previous one. With null, toggles still change the checked id
        // but nobody is notified.
        this.onToggleListener = listener;
    }
}
