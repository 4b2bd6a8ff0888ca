/*
 * Stores a click listener for a state item and calls the inherited invalidate after each change.
 */
package amazon.fluid.widget;

import android.view.View;

public class ClickableItem extends State2
{
	private View.OnClickListener clickListener;

	public ClickableItem(int stateId)
	{
		super(stateId);
	}

	public void setClickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
		invalidate();
	}

	public View.OnClickListener getClickListener()
	{
		return this.clickListener;
	}
}
