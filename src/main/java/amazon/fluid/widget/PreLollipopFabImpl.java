/*
 * Draws a floating action button's circle and shadow on older platforms through a
 * CircleShadowDrawable installed as the button's background. Each setter stores its value and,
 * only when the value changed, pushes it into the drawable and invalidates the button. Content
 * drawables are placed inside the shadow drawable, and the minimum size is read back from it.
 */
package amazon.fluid.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

class PreLollipopFabImpl implements ShadowCircle {
    private FloatingActionButton fab;
    private CircleShadowDrawable shadowDrawable;
    private int circleColor;
    private int diameter;
    private float elevation;

    public PreLollipopFabImpl(FloatingActionButton fab) {
        this.fab = fab;
        shadowDrawable = new CircleShadowDrawable(this.fab.getResources(), Color.WHITE, 0f, 0f);
        this.fab.setBackgroundDrawable(shadowDrawable);
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public void setElevation(float elevation) {
        if (elevation != this.elevation) {
            this.elevation = elevation;
            // Elevation is drawn as padding inside the drawable rather than by the platform.
            shadowDrawable.setShadowPadding(elevation);
            fab.invalidate();
        }
    }

    @Override
    public float getShadowPadding() {
        // Equals the elevation, the same value last passed to setShadowPadding.
        return elevation;
    }

    @Override
    public void setContentDrawable(Drawable drawable) {
        // Content goes into the shadow drawable, so it is drawn within the circle rather than
        // replacing the background.
        shadowDrawable.setContent(drawable);
    }

    @Override
    public float getMinWidth() {
        return shadowDrawable.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return shadowDrawable.getMinHeight();
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public void setCircleColor(int color) {
        if (color != this.circleColor) {
            this.circleColor = color;
            shadowDrawable.setColor(color);
            fab.invalidate();
        }
    }

    @Override
    public int getDiameter() {
        return diameter;
    }

    @Override
    public void setDiameter(int diameter) {
        if (diameter != this.diameter) {
            this.diameter = diameter;
            // Integer division: a diameter of 56 gives radius 28, and 57 also gives 28.
            shadowDrawable.setRadius(diameter / 2);
            fab.invalidate();
        }
    }


}
