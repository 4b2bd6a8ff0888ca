package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that is never INVISIBLE: that visibility is turned into GONE.
 */
public class NoInvisibleImageView extends ImageView {

    public NoInvisibleImageView(Context context) {
        super(context);
    }

    public NoInvisibleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoInvisibleImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the visibility of the View. When INVISIBLE, it is wrapped around to
     * be GONE.
     *
     * @param visibility the requested visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE still takes layout space. Mapping it to GONE means a hidden image never
        // reserves room. Other values pass through unchanged.
        int newVisibility = visibility == View.INVISIBLE ? View.GONE : visibility;
        super.setVisibility(newVisibility);
    }
}
