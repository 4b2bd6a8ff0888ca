package amazon.fluid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import amazon.fluid.widget.AnchorLayout;
import amazon.fluid.widget.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's widgets, inflated from a layout, read their attributes through AppResources. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void inflatedWidgetsReadTheirAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.Theme_FluidExample);
        View root = activity.getLayoutInflater().inflate(R.layout.fluid_example, null);
        float density = activity.getResources().getDisplayMetrics().density;

        AnchorLayout.LayoutParams corner = (AnchorLayout.LayoutParams)
                root.findViewById(R.id.fluid_example_anchor_corner).getLayoutParams();
        assertEquals(AnchorLayout.LayoutParams.HorizontalAlignment.RIGHT, corner.horizontalAlignment);
        assertEquals(AnchorLayout.LayoutParams.VerticalAlignment.BOTTOM, corner.verticalAlignment);
        assertEquals((int) (20 * density), corner.width);

        FloatingActionButton fab = root.findViewById(R.id.fluid_example_fab);
        assertEquals((int) (56 * density), fab.getDiameter());
        assertEquals(0xFF3F51B5, fab.getCircleColor());
    }
}
