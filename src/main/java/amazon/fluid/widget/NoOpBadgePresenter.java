/*
 * Presenter whose initialize creates no view; BadgeRowFactory uses it for the ready-now state.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.View;

public class NoOpBadgePresenter extends ViewStatePresenter<View, State2> {

    @Override
    public void initialize(Context context) {
        // do nothing.
    }

}
