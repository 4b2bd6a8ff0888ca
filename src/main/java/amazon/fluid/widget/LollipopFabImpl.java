/*
 * Gives a floating action button its circular look on API 21 and later, using the platform outline
 * and elevation. The constructor clips the button to an oval outline. It also loads two ripple
 * backgrounds, each from a theme attribute when the theme resolves it, or from a built-in drawable
 * otherwise. setCircleColor picks the darkening background for light colours and the lightening
 * one for dark colours, then tints that background's backdrop layer. The shadow comes from the
 * view's own elevation, so no padding is reserved, and the minimum size is simply the diameter.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopFabImpl implements ShadowCircle {
    private FloatingActionButton fab;
    private Drawable darkenDrawable;
    private Drawable lightenDrawable;
    private int circleColor;
    private int diameter;
    private float elevation;

    public LollipopFabImpl(FloatingActionButton fab) {
        this.fab = fab;

        this.fab.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is computed from the button's current size at each outline request, so
                // it follows resizing.
                outline.setOval(0, 0, LollipopFabImpl.this.fab.getWidth(), LollipopFabImpl.this.fab.getHeight());
            }
        });

        Context context = this.fab.getContext();
        TypedValue value = new TypedValue();

        int darkenId = AppResources.Drawables.f_fab_background_darken_dark;
        // The same TypedValue is reused for both lookups; resourceId is read only when resolution
        // succeeds.
        if (context.getTheme().resolveAttribute(AppResources.PresentationStyles.f_floatingActionButtonRippleDarken, value, true)) {
            darkenId = value.resourceId;
        }

        darkenDrawable = context.getDrawable(darkenId);

        int lightId = AppResources.Drawables.f_fab_background_lighten_dark;
        if (context.getTheme().resolveAttribute(AppResources.PresentationStyles.f_floatingActionButtonRippleLighten, value, true)) {
            lightId = value.resourceId;
        }

        lightenDrawable = context.getDrawable(lightId);

        this.fab.setClipToOutline(true);
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public void setCircleColor(int circleColor) {
        if (circleColor != this.circleColor) {
            this.circleColor = circleColor;

            Drawable backdrop = null;

            // Example: a near-white colour selects darkenDrawable, while a dark blue selects
            // lightenDrawable.
            if (ColorUtils.isLight(circleColor)) {
                backdrop = darkenDrawable;

            } else {
                backdrop = lightenDrawable;
            }

            if (backdrop != null && backdrop instanceof LayerDrawable) {
                Drawable layer = ((LayerDrawable)backdrop).findDrawableByLayerId(AppResources.StateIds.backdrop);

                if (layer != null) {
                    // mutate keeps the tint from spreading to other users of the same cached
                    // drawable.
                    layer.mutate().setTint(circleColor);
                }

                // A background that is not a LayerDrawable is never installed, so the previous
                // background stays.
                fab.setBackground(backdrop);
            }

            fab.invalidate();
        }
    }

    @Override
    public int getDiameter() {
        return diameter;
    }

    @Override
    public void setDiameter(int diameter) {
        // Stored only; the view is not resized here, but the value is reported as both minimum
        // width and height.
        this.diameter = diameter;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public void setElevation(float elevation) {
        this.elevation = elevation;
        fab.setElevation(elevation);
    }

    @Override
    public float getShadowPadding() {
        // Zero because the platform draws elevation shadows outside the view bounds.
        return 0f;
    }

    @Override
    public void setContentDrawable(Drawable drawable) {
        fab.setBackgroundInternal(drawable);
    }

    @Override
    public float getMinHeight() {
        return diameter;
    }

    @Override
    public float getMinWidth() {
        return diameter;
    }

}
