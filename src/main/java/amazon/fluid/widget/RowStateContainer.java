/*
 * Hosts the row's state badges and cover image. The constructor wires a DefaultItem to a
 * StateManager over the static registry that every instance shares, takes a BadgeRowFactory cached
 * per Context, and builds a themed presentation context. onFinishInflate then looks up the three
 * badge containers and the cover image. Presenter views enter through addItem, which picks a
 * container from each presenter's AnchorParams, and leave through removeItem. onMeasure and
 * onLayout flush pending state transactions before doing their own work.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;
import amazon.fluid.accessibility.AccessibleClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Container for row state UI elements: row image, primary, secondary and tertiary badge
 * positions
 *
 * @see amazon.fluid.widget.CoverStateContainer
 */
public class RowStateContainer extends RelativeLayout implements StateHost<DefaultItem>, ItemCollection {
    private static final String logTag = RowStateContainer.class.getName();
    /**
     * One registry serves every RowStateContainer; it is handed to each StateManager and to each
     * newly built BadgeRowFactory.
     */
    private static final StateGroupMap stateRegistry;
    /**
     * Both the keys and the values are weak, so one factory per Context is shared only while
     * something else still holds it.
     */
    private static final Map<Context, WeakReference<BadgeRowFactory>> presenterCache;

    static {
        stateRegistry = new StateGroupMap();
        presenterCache = new WeakHashMap<Context, WeakReference<BadgeRowFactory>>();
    }

    private final DefaultItem stateFactory;
    private final StateManager<RowStateContainer> stateManager;
    private LinearLayout primaryBadgeContainer;
    private LinearLayout secondaryBadgeContainer;
    private FrameLayout tertiaryBadgeContainer;
    private ImageView coverImage;
    private PresenterPool statePresenterFactory;
    private Context presentationContext;

    public RowStateContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, AppResources.PresentationStyles.f_rowStateContainerStyle);
    }

    public RowStateContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Construction without XML attributes is rejected, since the badge containers and cover
        // image are only found in onFinishInflate after inflation.
        if (attrs == null) {
            throw new IllegalArgumentException("RowStateContainer must be inflated from XML");
        }

        stateFactory = new DefaultItem();
        stateManager = new StateManager<RowStateContainer>(this, this, stateRegistry);
        // The manager must exist before DefaultItem gets it. createStatePresenterFactory runs
        // inside this constructor, so a subclass override runs before that subclass's own instance
        // fields are assigned.
        stateFactory.stateManager = stateManager;
        statePresenterFactory = createStatePresenterFactory(context);

        // The style attribute's value is used as the theme of the presentation context
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {defStyle});
        // Index 0 is the single attribute requested, the one whose id is defStyle. -1 is returned
        // when neither the XML nor the theme sets it.
        int themeRes = a.getResourceId(0, -1);
        a.recycle();

        presentationContext = new ContextThemeWrapper(context, themeRes);
    }

    protected PresenterPool createStatePresenterFactory(final Context context) {
        // A missing entry and a cleared WeakReference are handled the same way: a fresh factory is
        // built and replaces the entry.
        WeakReference<BadgeRowFactory> cachedFactory = presenterCache.get(context);
        BadgeRowFactory cachedManager = cachedFactory == null ? null : cachedFactory.get();

        if (cachedManager == null) {
            BadgeRowFactory presenterManager = new BadgeRowFactory(stateRegistry);

            presenterCache.put(context, new WeakReference<BadgeRowFactory>(presenterManager));

            return presenterManager;
        } else {
            return cachedManager;
        }
    }

    @Override
    public void addItem(final ViewStatePresenter presenter) {
        View presenterView = presenter.getView();
        Object presenterAnchor = presenter.getAnchorPoint();

        // A presenter with no view is skipped silently. A view whose anchor is not an AnchorParams
        // is logged and left unplaced.
        if (presenterView == null || !(presenterAnchor instanceof AnchorParams)) {
            if (presenterView != null) {
                Log.w(logTag, "Could not anchor state presentation: " + presenter + ", anchor: " + presenterAnchor);
            }

            return;
        }

        AnchorParams position = (AnchorParams)presenterAnchor;
        ViewGroup.MarginLayoutParams params = position.layoutParams;

        ViewGroup parent;

        switch (position.container) {
            case PRIMARY_CONTAINER:
                parent = primaryBadgeContainer;
                break;
            case SECONDARY_CONTAINER:
                parent = secondaryBadgeContainer;
                break;
            case TERTIARY_CONTAINER:
                parent = tertiaryBadgeContainer;
                break;
            default:
                parent = secondaryBadgeContainer;
                break;
        }

        ViewParent viewParent = presenterView.getParent();

        // Only an unparented view is added. The target container is made visible first because
        // removeItem sets the primary container to GONE once it empties. A view already inside the
        // target container is left as is, so a repeated addItem call changes nothing.
        if (viewParent == null) {
            if (parent.getVisibility() == View.GONE) {
                parent.setVisibility(View.VISIBLE);
            }

            parent.addView(presenterView, params);
        } else if (viewParent != parent) {
            // A view that already sits in a different container is treated as a broken invariant
            // rather than being moved.
            throw new IllegalStateException("Was not the parent during anchor" +
                    ", parent was: " + viewParent +
                    ", we wanted: " + parent +
                    ", presenter: " + presenterView);
        }
    }

    @Override
    public void updateItems(final Set<State2> newState, final ArrayList<State2> loadedState) {
    }

    @Override
    public void removeItem(final ViewStatePresenter presenter) {
        View presenterView = presenter.getView();

        // The view is removed from whatever parent it has. Only the primary container is hidden
        // when it empties, so addItem's visibility check undoes exactly this step.
        if (presenterView != null && presenterView.getParent() != null) {
            ViewGroup parent = (ViewGroup) presenterView.getParent();

            parent.removeView(presenterView);

            // Hide the primary container if there are no more items in it
            if (parent == primaryBadgeContainer && primaryBadgeContainer.getChildCount() == 0) {
                primaryBadgeContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void clearItems() {
    }

    /**
     * Get a reference to the view that will be used as the cover image of this container.
     *
     * @return The imageview used as this container's cover image
     */
    public ImageView getCoverImageView() {
        return coverImage;
    }

    @Override
    public Context getPresentationContext() {
        return presentationContext;
    }

    /**
     * @return stateFactory instance
     */
    public StateContainer getStateFactory() {
        // Returns the same DefaultItem as getDefaultItem, exposed through the StateContainer type.
        return getDefaultItem();
    }

    /**
     * @return internal default state settings
     */
    public DefaultItem getDefaultItem() {
        return stateFactory;
    }

    @Override
    public PresenterPool getStatePresenterFactory() {
        return statePresenterFactory;
    }

    public List<State2> getStates() {
        return stateManager.getStates();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run after the XML children exist. An id missing from the layout leaves its
        // field null, which is why setCover logs instead of calling into a null ImageView.
        primaryBadgeContainer = (LinearLayout)findViewById(AppResources.StateIds.f_primary_badge_container);
        secondaryBadgeContainer = (LinearLayout)findViewById(AppResources.StateIds.f_secondary_badge_container);
        tertiaryBadgeContainer = (FrameLayout)findViewById(AppResources.StateIds.f_tertiary_badge_container);
        coverImage = (ImageView)findViewById(AppResources.StateIds.f_row_image);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Descriptions of the three badge containers are added to this row's node, so the row is
        // announced with its badges.
        AccessibilityHelper.appendChildDescriptions(info,
                this,
                primaryBadgeContainer,
                secondaryBadgeContainer,
                tertiaryBadgeContainer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pending state transactions are applied first, so presenter views they add or remove are
        // already in place for this layout pass.
        stateManager.ensureStateTransactionsComplete();

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same flush runs before measuring, so badge views changed by pending transactions are
        // measured along with the rest of the row.
        stateManager.ensureStateTransactionsComplete();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the image resource of cover image
     *
     * @param resoruceId resource id to override image
     */
    public void setCover(int resoruceId) {
        if (coverImage != null) {
            coverImage.setImageResource(resoruceId);
        } else {
            Log.e(logTag, "Tried to set cover resource without an imageview with id f_row_image: " + resoruceId);
        }
    }

    /**
     * Sets the image drawable of cover image
     *
     * @param cover drawable to override image
     */
    public void setCover(Drawable cover) {
        if (coverImage != null) {
            coverImage.setImageDrawable(cover);
        } else {
            Log.e(logTag, "Tried to set cover drawable without an imageview with id f_row_image: " + cover);
        }
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // A null listener clears the click handler, and a listener that is already an
        // AccessibleClickListener is not wrapped twice. Any other listener is wrapped, so clicks
        // made outside touch mode can offer a choice among clickable children.
        if (listener == null || listener instanceof AccessibleClickListener) {
            super.setOnClickListener(listener);
        } else {
            super.setOnClickListener(new AccessibleClickListener(listener));
        }
    }

    /**
     * The badge container a state presentation is anchored into
     */
    public enum AnchorContainer {
        PRIMARY_CONTAINER, SECONDARY_CONTAINER, TERTIARY_CONTAINER
    }

    /**
     * A presenter returns this from getAnchorPoint to choose a badge container. Its layoutParams
     * are passed unchanged to addView on that container.
     */
    public static class AnchorParams {
        public AnchorContainer container;
        public ViewGroup.MarginLayoutParams layoutParams;

        public AnchorParams(final AnchorContainer container, final ViewGroup.MarginLayoutParams layoutParams) {
            this.container = container;
            this.layoutParams = layoutParams;
        }
    }
}
