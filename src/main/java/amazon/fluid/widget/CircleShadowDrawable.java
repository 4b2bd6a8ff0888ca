/*
 * Draws a filled circle, or a drawable clipped to a circle, inset from its bounds by the shadow
 * padding, above a radial-gradient shadow shifted slightly down. The drawable's state set picks
 * the look: disabled lowers the fill alpha and drops the shadow, pressed or hovered tints the
 * fill, and focused adds an outline ring. Geometry is recomputed in draw only after the bounds or
 * the shadow padding changed.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A drawable showing a shadowed circle.
 */
class CircleShadowDrawable extends Drawable
{
	private Path clipPath;
	private Drawable contentDrawable;
	
	private Paint fillPaint;
	private final RectF circleBounds;

	private Paint shadowPaint;
	private Path shadowPath;

	private float shadowSpread;
	private float shadowPadding;
	private float radius;
	/**
	 * While true, the next draw rebuilds circleBounds and the shadow path and shader.
	 */
	private boolean boundsChanged = true;
	private final int startShadowColor;
	private final int endShadowColor;

	private final int pressedDarkenColor;
	private final int hoverDarkenColor;
	private final int pressedLightenColor;
	private final int hoverLightenColor;
	private final int disabledAlpha;

	private Paint focusPaint;

	public CircleShadowDrawable(Resources res, int color, float radius, float shadowRadius)
	{
		this.startShadowColor = res.getColor(AppResources.color.f_fab_shadow_start_color);
		this.endShadowColor = res.getColor(AppResources.color.f_fab_shadow_end_color);
		
		this.pressedDarkenColor = res.getColor(AppResources.color.f_fab_pressed_darken);
		this.hoverDarkenColor = res.getColor(AppResources.color.f_fab_hover_darken);
		this.pressedLightenColor = res.getColor(AppResources.color.f_fab_pressed_lighten);
		this.hoverLightenColor = res.getColor(AppResources.color.f_fab_hover_lighten);
		this.disabledAlpha = res.getInteger(AppResources.integer.f_fab_disabled_alpha);
			
		this.setShadowPadding(shadowRadius);
		this.setRadius(radius);
		
		this.fillPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setColor(color);

		this.clipPath = new Path();
		
		this.focusPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		this.focusPaint.setColor(res.getColor(AppResources.color.f_fab_focus_outline));
		this.focusPaint.setStrokeWidth(res.getDimensionPixelSize(AppResources.dimen.f_fab_focus_stroke_width));
		this.focusPaint.setStyle(Paint.Style.STROKE);
		
		this.shadowPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		this.shadowPaint.setStyle(Paint.Style.FILL);
		this.shadowPaint.setDither(true);
		this.circleBounds = new RectF();
	}

	/**
	 * The shadow is a circle of the bounds' width resting on the bottom of the bounds. Its
	 * gradient keeps the start color out to 90% of the fill radius, then fades to the end color at
	 * the fill radius plus the spread. For example, fill radius 40 and spread 7 give a gradient
	 * radius of 47 and a stop at 36 / 47, about 0.77.
	 */
	private void updateShadow(Rect bounds)
	{
		if (this.shadowPath == null)
			this.shadowPath = new Path();
		else
			this.shadowPath.reset();
		
		this.shadowPath.addCircle(bounds.width()/2, bounds.height() - bounds.width()/2, bounds.width()/2, Path.Direction.CW);
		this.shadowPath.close();
		
		final float radius = this.circleBounds.width()/2.0f;

		if (this.shadowSpread + radius > 0)
		{
			float stopRadius = 0.9f * radius;
			float stopRatio = stopRadius/(this.shadowSpread + radius);
	
			Shader shader = new RadialGradient(bounds.width()/2, bounds.height() - bounds.width()/2, radius + this.shadowSpread,
					new int[]{this.startShadowColor, this.startShadowColor, this.endShadowColor},
					new float[]{0, stopRatio, 1}, Shader.TileMode.CLAMP);
			shadowPaint.setShader(shader);
		}
	}
	
	

	public void setContent(Drawable content)
	{
		this.contentDrawable = content;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		int pressed = 0;
		int hover = 0;
		int focus = 0;
		int enabled = 0;
		
		// Each flag becomes 1 only when its state attribute is present, so an empty state set
		// draws the disabled look with no shadow.
		final int[] drawableState = this.getState();
		for (int i=0; i != drawableState.length; ++i)
		{
			switch (drawableState[i])
			{
			case android.R.attr.state_pressed:
				pressed = 1;
				break;
			
			case android.R.attr.state_enabled:
				enabled = 1;
				break;
				
			case android.R.attr.state_focused:
				focus = 1;
				break;

			case android.R.attr.state_hovered:
				hover = 1;
				break;
			}
		}

        if (boundsChanged)
        {
            Rect bounds = this.getBounds();

            this.circleBounds.set(bounds.left+this.shadowPadding, bounds.top+this.shadowPadding,
                    bounds.right-this.shadowPadding, bounds.bottom-this.shadowPadding);
            this.updateShadow(bounds);

            boundsChanged = false;
        }

		
		// Save the state and translate the canvas to the lower circle
		final int restoreTo = canvas.save();

        if (enabled != 0)
        {
            // Shifts the shadow down by padding minus spread, which is 30% of the padding.
            // Restoring right away keeps the fill unshifted.
            canvas.translate(0, this.shadowPadding - this.shadowSpread);
            canvas.drawPath(shadowPath, shadowPaint);
            canvas
                    .restoreToCount(restoreTo);
        }
		boolean isDark = !ColorUtils.isLight(this.fillPaint.getColor()); // use perceived brightness to determine
																// background color and lighten or darken the
																// overlay effect as a result
		final PorterDuff.Mode lightness = isDark ?  PorterDuff.Mode.LIGHTEN : PorterDuff.Mode.DARKEN;
        this.fillPaint.setColorFilter(null);
        this.fillPaint.setAlpha(255);

		if (enabled == 0) // if not enabled
		{
			this.fillPaint.setAlpha(this.disabledAlpha);
		}
		else
		{
			// Pressed takes priority over hover. A dark fill, luminance 25 or less, is lightened,
			// and a light one is darkened.
			if (pressed != 0)
				this.fillPaint.setColorFilter(new PorterDuffColorFilter(
						isDark ? this.pressedLightenColor : this.pressedDarkenColor, lightness));
			else if (hover != 0)
				this.fillPaint.setColorFilter(new PorterDuffColorFilter(isDark ? this.hoverLightenColor
						: this.hoverDarkenColor, lightness));
		}

		// A content drawable replaces the fill circle, so the fill paint's alpha and tint don't
		// apply to it.
		if (this.contentDrawable != null)
		{
			this.clipPath.reset();
			this.clipPath.addCircle(this.circleBounds.centerX(), this.circleBounds.centerY(),
					this.circleBounds.width()/2, Path.Direction.CW);
			
			final int clipRestoreTo = canvas.save();
			canvas.clipPath(this.clipPath);
			this.contentDrawable.setBounds((int)this.circleBounds.left, (int)this.circleBounds.top,
					(int)this.circleBounds.right, (int)this.circleBounds.bottom);
			this.contentDrawable.draw(canvas);
			canvas.restoreToCount(clipRestoreTo);
		}
		else
		{
			// Fill color circle
			canvas.drawCircle((this.circleBounds.left+this.circleBounds.right)/2, (this.circleBounds.top+this.circleBounds.bottom)/2, this.circleBounds.width()/2,
					this.fillPaint);
		}

		
		// Draw focus circle over main circle if focused
		if (focus != 0)
			canvas.drawCircle((this.circleBounds.left+this.circleBounds.right)/2, (this.circleBounds.top+this.circleBounds.bottom)/2, this.circleBounds.width()/2,
						this.focusPaint);
		canvas.restoreToCount(restoreTo);
}
	
	float getMinHeight()
	{
		// Radius plus shadow padding on each side: radius 28 and padding 6 give 68. radius is used
		// only for these minimum sizes; the drawn circle follows the bounds.
		return (this.radius + this.shadowPadding)*2;
	}

	float getMinWidth()
	{
		return (this.radius + this.shadowPadding)*2;
	}
	
	@Override
	public int getOpacity()
	{
		// -3 is PixelFormat.TRANSLUCENT.
		return -3;
	}
	
	public float getShadowPadding()
	{
		return this.shadowPadding;
	}

	@Override
	public boolean isStateful()
	{
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		this.boundsChanged = true;
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		this.fillPaint.setAlpha(alpha);
	}

	public void setColor(int color) {
		this.fillPaint.setColor(color);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.fillPaint.setColorFilter(cf);
	}
	
	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	public void setShadowPadding(float shadowPadding)
	{
		// The spread is 70% of the padding, so padding 10 gives spread 7. An unchanged value does
		// nothing; for a zero argument the initial padding of 0 and the flag's initial true
		// already apply.
		if (shadowPadding != this.shadowPadding)
		{
			this.shadowPadding = shadowPadding;
			this.shadowSpread = shadowPadding * 0.7f;
			this.boundsChanged = true;
			this.invalidateSelf();
		}
	}

	@Override
	public boolean setState(int[] stateSet) {
		// The state is passed on to the content drawable, and this drawable is always redrawn
		// because draw reads the state each time.
		boolean importantStateChanged = super.setState(stateSet);
		if (this.contentDrawable != null)
			this.contentDrawable.setState(stateSet);
		
		this.invalidateSelf();			
		return importantStateChanged;
	}
}
