/*
 * Shows a badge as a styled ImageView whose image, margins and click behaviour come from its style
 * and its states. initialize builds the view and reads the style's four margins. getAnchorPoint
 * later applies those margins to whichever layout params the presenter is anchored with.
 * updateDescription reloads the image only when the style id has changed since the last load. It
 * also routes clicks to the first non-null listener found among ClickableItem states.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

public class ImageBadgePresenter extends ViewStatePresenter<ImageView, State2> {
    private static final String TAG = "p";

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    /**
     * Style id whose image is currently shown; -1 until initialize records the construction style,
     * and compared with styleResourceId to skip needless reloads.
     */
    private int styleResId = -1;

    @Override
    public void initialize(Context context) {
        view = new ImageView(context, null, styleResourceId);

        // The array order is left, top, right, bottom.
        int[] margins = getMargins(context, styleResourceId);
        marginLeft = margins[0];
        marginTop = margins[1];
        marginRight = margins[2];
        marginBottom = margins[3];

        styleResId = styleResourceId;
    }

    @Override
    public void updateDescription(Context context) {
        super.updateDescription(context);

        if (styleResId != styleResourceId) {
            // Set a drawable resource with the given style ID
            int resId = getResourceId(context, styleResourceId, android.R.attr.src);
            view.setImageResource(resId);
            styleResId = styleResourceId;
        }

        SparseArray<State2> states = getStates();

        // Update the OnClickListener from any available states
        View.OnClickListener listener = null;

        for (int i = 0; i < states.size(); i++) {
            State2 state = states.valueAt(i);

            if (state instanceof ClickableItem) {
                ClickableItem item = ((ClickableItem) state);
                View.OnClickListener item_listener = item.getClickListener();

                // There can be only one clickhandler
                if (listener != null && item_listener != null) {
                    Log.w(TAG, "Multiple listeners found, ignoring: " + item_listener);
                    continue;
                }

                if (item_listener != null) {
                    listener = item_listener;
                }
            }
        }

        view.setOnClickListener(listener);

        // setOnClickListener marks the view clickable even when given null, so clickability is
        // cleared explicitly here.
        if (listener == null) {
            view.setClickable(false);
        }

        // The badge takes focus only when a click would do something.
        view.setFocusable(listener != null);
    }

    @Override
    public Object getAnchorPoint() {
        Object anchorPoint = super.getAnchorPoint();

        // Margins are reapplied on every call for either anchor type; any other anchor object is
        // returned untouched.
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams)anchorPoint;
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        } else if (anchorPoint instanceof RowStateContainer.AnchorParams) {
            RowStateContainer.AnchorParams params = (RowStateContainer.AnchorParams)anchorPoint;
            params.layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        }

        return anchorPoint;
    }

}
