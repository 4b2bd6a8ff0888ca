/*
 * Declares accessors for a circle's color, diameter, elevation and content drawable, plus the
 * minimum size and shadow padding it reports.
 */
package amazon.fluid.widget;

import android.graphics.drawable.Drawable;

interface ShadowCircle
{
	public int getCircleColor();
	public int getDiameter();
	public float getElevation();
	public float getMinHeight();
	public float getMinWidth();
	public float getShadowPadding();
	
	public void setCircleColor(int color);
	public void setContentDrawable(Drawable drawable);

	public void setDiameter(int diameter);
	public void setElevation(float elevation);
}
