/*
 * Displays a cover image and lays state badges over it through AnchorLayout params, sizing itself
 * exactly to the measured cover image. States live in a StateManager, which queues changes for the
 * main thread and flushes them before measure, layout, attach and detach. The manager then calls
 * back through ItemCollection to reorder the states, add and raise presenter views, and remove
 * them. Presenters come from the subclass's PresenterPool and are initialized and described with
 * presentationContext. A selectable background is drawn over the cover once the view is focusable
 * or clickable, and on API 21+ corner rounding clips either the cover image or the whole container
 * to a rounded outline.
 */
package amazon.fluid.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import amazon.fluid.AppResources;
import amazon.fluid.accessibility.AccessibleClickListener;

abstract class CoverStateContainer2
extends AnchorLayout
implements StateHost<DefaultItem>, ItemCollection {
    /**
     * Shared by every instance and passed to each StateManager, so ids in one group reuse the same
     * presenter.
     */
    static final StateGroupMap stateRelations;
    private static final String logTag;
    /**
     * Badge rank per state id, filled once from a resource array and shared by all instances; an
     * id missing from it reads as 0 and so sorts before every listed id.
     */
    private static final SparseIntArray stateOrder;
    /**
     * Orders states by ascending rank, so updateItems leaves the lowest-ranked state first in the
     * list.
     */
    private static final Comparator<State2> stateComparator;
    /**
     * Reused by onMeasure for the MATRIX scale type and reset before each computation, because
     * computeCoverMatrix only post-multiplies.
     */
    private final Matrix imageMatrix;
    private final ImageView coverImage;
    private final PresenterPool statePresenterFactory;
    private final DefaultItem stateFactory;
    private final StateManager<CoverStateContainer2> stateManager;
    /**
     * Theme wrapper around the constructor's context, built from the resource id read at the
     * defStyleAttr position; presenters are initialized and described with it.
     */
    private Context presentationContext;
    /**
     * Created lazily by updateSelectableBackground and drawn over the cover in dispatchDraw; this
     * view is its drawable callback.
     */
    private Drawable selectableBackground;
    /**
     * Null when the style gives no valid mode; in that case the useRoundedCorners flag alone
     * decides whether the whole container is clipped.
     */
    private CornerRoundingMode cornerRoundingMode;
    private float cornerRadius;
    private boolean useRoundedCorners;

    static {
        stateRelations = new StateGroupMap();
        logTag = CoverStateContainer2.class.getName();
        stateOrder = new SparseIntArray();
        stateComparator = new Comparator<State2>(){

            private int compareStates(State2 first, State2 second) {
                int firstOrder = stateOrder.get(first.getStateId());
                int secondOrder = stateOrder.get(second.getStateId());
                if (firstOrder < secondOrder) {
                    return -1;
                }
                return firstOrder == secondOrder ? 0 : 1;
            }

            @Override
            public int compare(State2 first, State2 second) {
                return this.compareStates(first, second);
            }
        };
    }

    public CoverStateContainer2(Context context) {
        this(context, null);
    }

    public CoverStateContainer2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @SuppressLint(value={"NewApi"})
    public CoverStateContainer2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.imageMatrix = new Matrix();
        // Overrides of createStateFactory, createStateManager and createStatePresenterFactory run
        // here, inside the superclass constructor chain, before any subclass field initializers
        // have run.
        this.stateFactory = this.createStateFactory();
        this.stateManager = this.createStateManager();
        // The factory is created before the manager exists, so the link to the manager is set here
        // afterwards.
        this.stateFactory.stateManager = this.stateManager;
        this.statePresenterFactory = this.createStatePresenterFactory(context);
        int[] attrArray = new int[]{android.R.attr.scaleType, AppResources.PresentationStyles.f_coverStateContainerCornerRoundingMode, AppResources.PresentationStyles.f_coverStateContainerUseRoundedCorners, AppResources.PresentationStyles.f_coverStateContainerRoundedCornerRadius, defStyleAttr};
        // obtainStyledAttributes expects the attribute ids in ascending order
        Arrays.sort(attrArray);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrArray, defStyleAttr, AppResources.Styles.Widget_Fluid_CoverStateContainer);
        // Each attribute is located by binarySearch in the sorted array, so reads use the index
        // that sorting gave it; the theme resource and the scale type both default to -1 when
        // unset.
        int themeResourceId = typedArray.getResourceId(Arrays.binarySearch(attrArray, defStyleAttr), -1);
        int scaleTypeIndex = typedArray.getInt(Arrays.binarySearch(attrArray, android.R.attr.scaleType), -1);
        this.presentationContext = new ContextThemeWrapper(context, themeResourceId);
        // Only the first instance constructed fills the shared table; later instances reuse it.
        if (stateOrder.size() == 0) {
            // Badge z-order: each state id maps to its 1-based position in the array
            TypedArray zOrderArray = context.getResources().obtainTypedArray(AppResources.ArrayResources.f_badgeZOrder);
            int length = zOrderArray.length();
            int index = 0;
            while (index < length) {
                int stateId = zOrderArray.getResourceId(index, -1);
                // Incrementing before put makes ranks 1-based, e.g. an array [A, B] gives A rank 1
                // and B rank 2, leaving 0 for unlisted ids.
                index++;
                stateOrder.put(stateId, index);
            }
            zOrderArray.recycle();
        }
        this.coverImage = new ImageView(context);
        this.coverImage.setAdjustViewBounds(true);
        if (scaleTypeIndex != -1) {
            // The attribute value is taken as an ordinal of ImageView.ScaleType. Without it the
            // image is centered and only ever scaled down to fit.
            this.coverImage.setScaleType(ImageView.ScaleType.values()[scaleTypeIndex]);
        } else {
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Must run before recycle, which releases the typed array these reads use.
        this.readAttributes(context, attrArray, typedArray);
        typedArray.recycle();
        this.addView(this.coverImage, new AnchorLayout.LayoutParams(-2, -2, AnchorLayout.LayoutParams.HorizontalAlignment.MIDDLE, AnchorLayout.LayoutParams.VerticalAlignment.MIDDLE));
    }

    private void readAttributes(Context context, int[] attrArray, TypedArray typedArray) {
        // The defaults are rounded corners on, no mode (fromIndex(-1) gives null), and the radius
        // taken from the dimension resource.
        this.useRoundedCorners = typedArray.getBoolean(Arrays.binarySearch(attrArray, AppResources.PresentationStyles.f_coverStateContainerUseRoundedCorners), true);
        this.cornerRoundingMode = CornerRoundingMode.fromIndex(typedArray.getInteger(Arrays.binarySearch(attrArray, AppResources.PresentationStyles.f_coverStateContainerCornerRoundingMode), -1));
        this.cornerRadius = typedArray.getDimension(Arrays.binarySearch(attrArray, AppResources.PresentationStyles.f_coverStateContainerRoundedCornerRadius), context.getResources().getDimension(AppResources.DimenResources.f_cover_state_container_corner_radius));
        if (Build.VERSION.SDK_INT >= 21) {
            this.updateCornerRounding();
        }
    }

    /**
     * NONE turns clipping off on both the image and the container. COVER_IMAGE_ONLY clips the
     * image alone, and ENTIRE_CONTAINER clips the container. With no mode set, useRoundedCorners
     * decides whether the container is clipped.
     */
    private void updateCornerRounding() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        boolean roundContainer;
        if (this.cornerRoundingMode != null) {
            switch (this.cornerRoundingMode) {
                case NONE: {
                    this.coverImage.setClipToOutline(false);
                    this.setClipToOutline(false);
                    return;
                }
                case COVER_IMAGE_ONLY: {
                    this.applyOutlineClipping();
                    return;
                }
                case ENTIRE_CONTAINER: {
                    roundContainer = true;
                    break;
                }
                default: {
                    Log.e(logTag, "Unknown CornerRoundingMode: " + this.cornerRoundingMode);
                    return;
                }
            }
        } else {
            roundContainer = this.useRoundedCorners;
        }
        this.setEntireContainerRounding(roundContainer);
    }

    /**
     * cornerRadius is read each time the outline is requested, not captured when the provider is
     * set.
     */
    @TargetApi(value=21)
    private void applyOutlineClipping() {
        this.coverImage.setOutlineProvider(new ViewOutlineProvider(){

            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(CoverStateContainer2.this.coverImage.getLeft(), CoverStateContainer2.this.coverImage.getTop(), CoverStateContainer2.this.coverImage.getRight(), CoverStateContainer2.this.coverImage.getBottom(), CoverStateContainer2.this.cornerRadius);
            }
        });
        this.coverImage.setClipToOutline(true);
    }

    private void updateSelectableBackground() {
        // Nothing happens once a background exists, or while the view is neither focusable,
        // clickable nor long-clickable. The background is never cleared when these flags are
        // turned off again.
        if (this.selectableBackground != null || !this.isFocusable() && !this.isClickable() && !this.isLongClickable()) {
            return;
        }
        int[] attrs = new int[]{AppResources.PresentationStyles.f_selectableGridItemBackground};
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs);
        this.selectableBackground = typedArray.getDrawable(0);
        if (this.selectableBackground != null) {
            // Registering this view as the callback lets the drawable request redraws;
            // verifyDrawable accepts it so those invalidations reach this view.
            this.selectableBackground.setCallback(this);
            this.selectableBackground.setVisible(true, false);
        }
        typedArray.recycle();
    }

    /**
     * The outline always spans the whole view; clip only decides whether drawing is cut to it.
     */
    @TargetApi(value=21)
    private void setEntireContainerRounding(boolean clip) {
        this.setOutlineProvider(new ViewOutlineProvider(){

            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, CoverStateContainer2.this.getWidth(), CoverStateContainer2.this.getHeight(), CoverStateContainer2.this.cornerRadius);
            }
        });
        this.setClipToOutline(clip);
    }

    /**
     * Called from the constructor before subclass fields are set; it must return a non-null pool,
     * because the manager acquires and releases presenters through it.
     */
    protected abstract PresenterPool createStatePresenterFactory(Context context);

    protected DefaultItem createStateFactory() {
        return new DefaultItem();
    }

    /**
     * The state manager calls this for every current state during a commit. A view without a
     * parent is added with its anchor params. A view already owned here is brought to the front
     * and given the params if they differ. Because commits visit states in rank order,
     * higher-ranked badges end up on top. A view owned by another parent throws, and a
     * non-LayoutParams anchor only logs a warning.
     */
    @Override
    public void addItem(ViewStatePresenter viewStatePresenter) {
        View view = viewStatePresenter.getView();
        Object anchor = viewStatePresenter.getAnchorPoint();
        if (view != null && anchor instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams layoutParams = (AnchorLayout.LayoutParams) anchor;
            ViewParent parent = view.getParent();
            if (parent == null) {
                this.addView(view, layoutParams);
            } else {
                if (parent != this) {
                    throw new IllegalStateException("Was not the parent during anchor, parent was: " + parent + ", we are: " + this + ", presenter: " + view);
                }
                view.bringToFront();
                // Compared by identity, so setLayoutParams and the relayout it triggers are
                // skipped when the presenter hands back the same params object.
                if ((AnchorLayout.LayoutParams) view.getLayoutParams() != layoutParams) {
                    view.setLayoutParams(layoutParams);
                }
            }
        } else if (view != null) {
            Log.w(logTag, "Could not anchor state presentation: " + view + ", anchor: " + anchor);
        }
    }

    /**
     * Scales the drawable uniformly to fit the image's measured size, centers it horizontally and
     * aligns its bottom with the image's bottom. For example, a 100x200 drawable in a 200x300 view
     * gets scale min(2.0, 1.5) = 1.5, an x offset of (200 - 150) / 2 = 25 and a y offset of 300 -
     * 300 = 0. It post-multiplies, so the caller resets the matrix first.
     */
    protected void computeCoverMatrix(Matrix matrix, ImageView imageView) {
        if (imageView.getDrawable() == null) {
            return;
        }
        int intrinsicWidth = imageView.getDrawable().getIntrinsicWidth();
        int intrinsicHeight = imageView.getDrawable().getIntrinsicHeight();
        int measuredWidth = imageView.getMeasuredWidth();
        int measuredHeight = imageView.getMeasuredHeight();
        float scale = Math.min(1.0f * (float)measuredWidth / (float)intrinsicWidth, 1.0f * (float)measuredHeight / (float)intrinsicHeight);
        matrix.postScale(scale, scale);
        float width = measuredWidth;
        float drawableWidth = intrinsicWidth;
        // Center horizontally, align to the bottom
        matrix.postTranslate((width - drawableWidth * scale) / 2.0f, (float)measuredHeight - (float)intrinsicHeight * scale);
    }

    /**
     * Ignores both arguments and sorts the manager's live state list in place by rank.
     * applyPendingTransactions calls this before attaching and committing, so the commit visits
     * states from lowest to highest rank.
     */
    @Override
    public void updateItems(Set<State2> set, ArrayList<State2> arrayList) {
        Collections.sort(this.getStates(), stateComparator);
    }

    /**
     * Called from the constructor; the manager keeps this container both as its host and as its
     * item listener, through weak references.
     */
    StateManager<CoverStateContainer2> createStateManager() {
        return new StateManager<CoverStateContainer2>(this, this, stateRelations);
    }

    /**
     * Detaches the presenter's view from whichever parent holds it, not only from this container.
     */
    @Override
    public void removeItem(ViewStatePresenter viewStatePresenter) {
        View view = viewStatePresenter.getView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }

    /**
     * Called last in applyPendingTransactions; this container has nothing left to do at that
     * point.
     */
    @Override
    public void clearItems() {
    }

    /**
     * Drawn after the children, so the background covers the image and the badges. Its bounds are
     * reset to the image's box every frame, so it follows layout changes.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.selectableBackground != null) {
            this.selectableBackground.setBounds(this.coverImage.getLeft(), this.coverImage.getTop(), this.coverImage.getRight(), this.coverImage.getBottom());
            this.selectableBackground.draw(canvas);
        }
    }

    /**
     * The super call runs on every API level; the hotspot is forwarded only from 21 on, where
     * Drawable.setHotspot exists.
     */
    @Override
    @TargetApi(value=21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (this.selectableBackground != null) {
            this.selectableBackground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.selectableBackground != null && this.selectableBackground.isStateful()) {
            this.selectableBackground.setState(this.getDrawableState());
        }
    }

    public ImageView.ScaleType getCoverImageScaleType() {
        return this.coverImage.getScaleType();
    }

    public ImageView getCoverImageView() {
        return this.coverImage;
    }

    @Override
    public Context getPresentationContext() {
        return this.presentationContext;
    }

    /**
     * Returns the same object as getItemStateFactory, typed as StateContainer.
     */
    public StateContainer getStateFactory() {
        return this.getItemStateFactory();
    }

    public DefaultItem getItemStateFactory() {
        return this.stateFactory;
    }

    @Override
    public PresenterPool getStatePresenterFactory() {
        return this.statePresenterFactory;
    }

    /**
     * Returns the manager's live list rather than a copy; updateItems sorts this list in place.
     */
    public List<State2> getStates() {
        return this.stateManager.getStates();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.selectableBackground != null && this.selectableBackground.isStateful()) {
            this.selectableBackground.jumpToCurrentState();
        }
    }

    /**
     * Measure, layout, attach and detach each flush queued state changes; whichever runs first
     * applies them and the rest find no pending message. The manager throws if this runs off the
     * main thread.
     */
    @Override
    protected void onAttachedToWindow() {
        this.stateManager.ensureStateTransactionsComplete();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.stateManager.ensureStateTransactionsComplete();
        super.onDetachedFromWindow();
    }

    /**
     * Hiding and then showing the background with restart set restarts its animations on every
     * focus change.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (this.selectableBackground != null) {
            this.selectableBackground.setVisible(false, true);
            this.selectableBackground.setVisible(true, true);
        }
    }

    /**
     * Appends the text of the visible, non-clickable children to this container's own description.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        AccessibilityHelper.appendChildDescriptions(accessibilityNodeInfo, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.stateManager.ensureStateTransactionsComplete();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The cover image is measured with the container's specs, and its result becomes the
     * container's exact size, so presenters are anchored within the image's box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.coverImage.measure(widthMeasureSpec, heightMeasureSpec);
        // The MATRIX transform is rebuilt after measuring because it depends on the measured size.
        if (this.coverImage.getScaleType() == ImageView.ScaleType.MATRIX) {
            this.imageMatrix.reset();
            this.computeCoverMatrix(this.imageMatrix, this.coverImage);
            this.coverImage.setImageMatrix(this.imageMatrix);
        }
        int measuredWidth = this.coverImage.getMeasuredWidth();
        int measuredHeight = this.coverImage.getMeasuredHeight();
        // Queued states are applied before super measures the children, so their views are
        // included.
        this.stateManager.ensureStateTransactionsComplete();
        // The container takes exactly the size of the cover image
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(measuredHeight, 1073741824));
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // setClickable, setFocusable and setLongClickable each create the selectable background
        // the first time one of these flags makes the view interactive.
        this.updateSelectableBackground();
    }

    /**
     * Only stores the value; it is read whenever an outline is next computed.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setCornerRoundingMode(CornerRoundingMode cornerRoundingMode) {
        this.cornerRoundingMode = cornerRoundingMode;
        this.updateCornerRounding();
    }

    public void setCover(int resourceId) {
        this.coverImage.setImageResource(resourceId);
    }

    public void setCover(Drawable drawable) {
        this.coverImage.setImageDrawable(drawable);
    }

    public void setCoverImageScaleType(ImageView.ScaleType scaleType) {
        this.coverImage.setScaleType(scaleType);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        this.updateSelectableBackground();
    }

    /**
     * Copies the container's width and height onto the cover image, so a fixed container size also
     * fixes the image size it is measured from. The image has params only after the constructor
     * has added it.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams coverLayoutParams = this.coverImage.getLayoutParams();
        coverLayoutParams.width = layoutParams.width;
        coverLayoutParams.height = layoutParams.height;
        this.coverImage.setLayoutParams(coverLayoutParams);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        this.updateSelectableBackground();
    }

    /**
     * Plain listeners are wrapped in an AccessibleClickListener with the select-item string. Null
     * listeners and ones already wrapped pass through unchanged, so wrapping never nests.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null && !(onClickListener instanceof AccessibleClickListener)) {
            super.setOnClickListener(new AccessibleClickListener(onClickListener, this.getContext().getString(AppResources.Strings.f_multiple_focusable_select_item)));
        } else {
            super.setOnClickListener(onClickListener);
        }
    }

    /**
     * Acts only on an actual change of pressed state. If the background's current layer is a
     * TransitionDrawable, a press on a long-clickable view runs the transition over the long-press
     * timeout. A release, or a press on a view that is not long-clickable, resets it.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (this.selectableBackground != null && this.isPressed() != pressed) {
            Drawable current = this.selectableBackground.getCurrent();
            if (current != null && current instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable)current;
                if (pressed && this.isLongClickable()) {
                    transitionDrawable.startTransition(ViewConfiguration.getLongPressTimeout());
                } else {
                    transitionDrawable.resetTransition();
                }
            }
        }
        // super comes last because isPressed above must still report the previous state.
        super.setPressed(pressed);
    }

    /**
     * Takes effect only while no rounding mode is set; once a mode is set, updateCornerRounding
     * ignores this flag.
     */
    @Deprecated
    public void setUseRoundedCorners(boolean useRoundedCorners) {
        this.useRoundedCorners = useRoundedCorners;
        this.updateCornerRounding();
    }

    /**
     * Accepting the selectable background lets its invalidations and animations redraw this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        if (super.verifyDrawable(drawable) || drawable == this.selectableBackground) {
            return true;
        }
        return false;
    }

    public enum CornerRoundingMode {
        NONE,
        COVER_IMAGE_ONLY,
        ENTIRE_CONTAINER;

        /**
         * Cached because values() returns a new array on each call.
         */
        private static final CornerRoundingMode[] cachedValues = values();

        /**
         * Maps a styled attribute's ordinal to a constant; out-of-range values, including the -1
         * default, give null.
         */
        public static CornerRoundingMode fromIndex(int index) {
            if (index >= 0 && index < cachedValues.length) {
                return cachedValues[index];
            }
            return null;
        }
    }

}
