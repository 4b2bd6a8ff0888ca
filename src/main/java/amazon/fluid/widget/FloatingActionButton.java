package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

/**
 * A Floating Action Button is a circular button view with a background disk and an icon drawn
 * at its center.
 * <p>
 * XML Attributes:
 * <ul>
 *     <li>android:enabled - <tt>boolean</tt> - Whether the view is enabled and interactable</li>
 *     <li>f:diameter - <tt>dimension</tt> - diameter of the button</li>
 *     <li>f:circleColor - <tt>color</tt> - color of the background circle</li>
 *     <li>f:fabElevation - <tt>dimension</tt> - elevation of the button</li>
 *     <li>f:iconHeight - <tt>dimension</tt> - height of the icon</li>
 *     <li>f:iconWidth - <tt>dimension</tt> - width of the icon</li>
 *     <li>android:icon - <tt>drawable</tt> - button icon</li>
 * </ul>
 */
public class FloatingActionButton extends View {
    /**
     * Circle, diameter, elevation and shadow are delegated to one of two implementations chosen by
     * API level (below 21 or not). This class draws only the icon.
     */
    private ShadowCircle implementation;
    private Rect iconBounds = new Rect();
    private int iconWidth, iconHeight;
    private Drawable icon;
    /**
     * The starting value of 76 covers calls made before the constructor reads
     * f_fab_disabled_alpha. After construction the resource value is used.
     */
    private int disabledAlpha = 76;


    public FloatingActionButton(final Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.PresentationStyles.f_floatingActionButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The implementation must exist before the setters below, since they all delegate to it.
        implementation = Build.VERSION.SDK_INT < 21 ?
                new PreLollipopFabImpl(this) : new LollipopFabImpl(this);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                AppResources.StyleableResources.f_FloatingActionButton, defStyle, 0);

        setCircleColor(styledAttributes.getColor(AppResources.StyleableResources.f_FloatingActionButton_f_circleColor, 0xFFCCCCCC));
        setDiameter(styledAttributes.getDimensionPixelSize(AppResources.StyleableResources.f_FloatingActionButton_f_diameter, 40));
        setIcon(styledAttributes.getDrawable(AppResources.StyleableResources.f_FloatingActionButton_android_icon));
        setEnabled(styledAttributes.getBoolean(AppResources.StyleableResources.f_FloatingActionButton_android_enabled, true));
        setFloatingActionButtonElevation(styledAttributes.getDimension(AppResources.StyleableResources.f_FloatingActionButton_f_fabElevation, 0));
        setIconDimensions(styledAttributes.getDimensionPixelSize(AppResources.StyleableResources.f_FloatingActionButton_f_iconWidth, 20),
                styledAttributes.getDimensionPixelSize(AppResources.StyleableResources.f_FloatingActionButton_f_iconHeight, 20));

        styledAttributes.recycle();

        disabledAlpha = context.getResources().getInteger(AppResources.IntegerResources.f_fab_disabled_alpha);
    }

    public void setIconDimensions(int iconWidth, int iconHeight) {
        // Unchanged dimensions skip the redraw.
        if (this.iconWidth == iconWidth && this.iconHeight == iconHeight) return;

        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

        invalidate();
    }

    public int getCircleColor() {
        return implementation.getCircleColor();
    }

    public int getDiameter() {
        return implementation.getDiameter();
    }

    public float getFloatingActionButtonElevation() {
        return implementation.getElevation();
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * @return Shadow behind the circle that is occasionally factored into measurements
     */
    public float getShadowPadding() {
        return implementation.getShadowPadding();
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Only redraws for the current icon. Other drawables, such as the background, are handled
        // by View.
        if (dr == icon) invalidate();
        else super.invalidateDrawable(dr);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Draw icon if it exists
        if (icon != null) {
            // Half of the icon size on each side of the center
            int drawnIconWidth = iconWidth / 2;
            int drawnIconHeight = iconHeight / 2;

            // Update the bounds
            iconBounds.left = getWidth() / 2 - drawnIconWidth;
            iconBounds.top = getHeight() / 2 - drawnIconHeight;
            iconBounds.right = getWidth() / 2 + drawnIconWidth;
            iconBounds.bottom = getHeight() / 2 + drawnIconHeight;

            // Set it to the image
            icon.setBounds(iconBounds);

            // The alpha is set on every draw so that it follows the enabled state. This is safe
            // only because setIcon mutates the drawable.
            if (!isEnabled()) {
                icon.setAlpha(disabledAlpha);
            } else {
                icon.setAlpha(255);
            }

            // Draw the icon
            icon.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // Reported to accessibility services as an ImageButton, so it is announced like a standard
        // image button.
        event.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Always use the minimum dimensions of the background
        setMeasuredDimension((int) this.implementation.getMinWidth(), (int) this.implementation.getMinHeight());
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Ensure that the event has something to for a description of what happened
        CharSequence eventDescription = getContentDescription();

        // The event always gets some text: the content description, or a default resource string
        // if that is empty.
        if (!TextUtils.isEmpty(eventDescription)) {
            event.getText().add(eventDescription);
        } else {
            event.getText().add(getContext().getResources().getString(
                    AppResources.StringResources.f_floating_action_button_default_content_description));
        }
    }

    @Override
    public void setBackground(final Drawable background) {
        // The background goes to the implementation, not to View directly. The implementation may
        // pass it back through setBackgroundInternal. View's constructor sets a background given in
        // XML before the implementation exists; that one goes to View.
        if (implementation == null) setBackgroundInternal(background);
        else implementation.setContentDrawable(background);
    }

    /**
     * Lets the implementation set the real View background without going back through the
     * setBackground override.
     */
    void setBackgroundInternal(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    public void setCircleColor(final int color) {
        implementation.setCircleColor(color);
    }

    public void setDiameter(final int diameter) {
        implementation.setDiameter(diameter);
    }

    public void setFloatingActionButtonElevation(final float fabButtonElevation) {
        this.implementation.setElevation(fabButtonElevation);
    }

    public void setIcon(final int icon) {
        this.setIcon(getContext().getResources().getDrawable(icon));
    }

    public void setIcon(final Drawable icon) {
        // The old icon is detached before the new one is set, so its animations no longer schedule
        // or invalidate this view.
        if (this.icon != null) {
            this.icon.setCallback(null);
            this.unscheduleDrawable(this.icon);

            this.icon = null;
        }

        // mutate() gives this view its own drawable state, so the alpha changes in onDraw do not
        // leak into other users of the same drawable.
        if (icon != null) this.icon = icon.mutate();

        invalidate();

        // The callback is attached only after the field is set, so invalidateDrawable recognizes
        // the new icon.
        if (this.icon != null) this.icon.setCallback(this);
    }

    public void setIconSize(int pixels) {
        if (iconWidth == pixels && iconHeight == pixels) return;

        this.iconWidth = pixels;
        this.iconHeight = pixels;

        invalidate();
    }
}
