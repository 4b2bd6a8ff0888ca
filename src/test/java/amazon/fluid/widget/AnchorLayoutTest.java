/*
 * Lays out AnchorLayout children in a fixed 200 by 100 box and checks where each alignment puts
 * them. It also checks that a hidden child still gets its place, how a MATCH_PARENT child is sized
 * when the layout measures without limits, and that NoInvisibleImageView turns INVISIBLE into
 * GONE.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import amazon.fluid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnchorLayoutTest {

    @Test
    public void childrenSitWhereTheirAlignmentsPutThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnchorLayout layout = new AnchorLayout(activity);
        View corner = new View(activity);
        View centre = new View(activity);
        View offset = new View(activity);
        // RIGHT/BOTTOM puts the 20 by 10 child flush against the far edges: left 200 - 20 = 180,
        // top 100 - 10 = 90.
        layout.addView(corner, new AnchorLayout.LayoutParams(20, 10,
                AnchorLayout.LayoutParams.HorizontalAlignment.RIGHT, AnchorLayout.LayoutParams.VerticalAlignment.BOTTOM));
        // MIDDLE/MIDDLE centres it: (200 - 50) / 2 = 75 across and (100 - 50) / 2 = 25 down.
        layout.addView(centre, new AnchorLayout.LayoutParams(50, 50,
                AnchorLayout.LayoutParams.HorizontalAlignment.MIDDLE, AnchorLayout.LayoutParams.VerticalAlignment.MIDDLE));
        AnchorLayout.LayoutParams params = new AnchorLayout.LayoutParams(10, 10,
                AnchorLayout.LayoutParams.HorizontalAlignment.LEFT, AnchorLayout.LayoutParams.VerticalAlignment.TOP);
        // With LEFT/TOP the margins alone set the position: 5 from the left and 7 from the top.
        params.setMargins(5, 7, 0, 0);
        layout.addView(offset, params);

        // Both specs are EXACTLY, so the layout is 200 by 100 whatever its children ask for.
        // layout then places the children using the sizes measure stored.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);

        assertEquals(180, corner.getLeft());
        assertEquals(90, corner.getTop());
        assertEquals(75, centre.getLeft());
        assertEquals(25, centre.getTop());
        assertEquals(5, offset.getLeft());
        assertEquals(7, offset.getTop());
    }

    @Test
    public void invisibleChildIsLaidOutSoItShowsInPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnchorLayout layout = new AnchorLayout(activity);
        View corner = new View(activity);
        // Hidden before measuring; the test expects it placed and sized anyway, at 180,90 and 20
        // by 10, as a visible child would be.
        corner.setVisibility(View.INVISIBLE);
        layout.addView(corner, new AnchorLayout.LayoutParams(20, 10,
                AnchorLayout.LayoutParams.HorizontalAlignment.RIGHT, AnchorLayout.LayoutParams.VerticalAlignment.BOTTOM));

        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);
        // Showing it again asks for no new layout: it must already sit in its place.
        corner.setVisibility(View.VISIBLE);

        assertEquals(180, corner.getLeft());
        assertEquals(90, corner.getTop());
        assertEquals(20, corner.getWidth());
        assertEquals(10, corner.getHeight());
    }

    @Test
    public void matchParentChildOfAnUnspecifiedLayoutFillsItLessItsMargins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnchorLayout layout = new AnchorLayout(activity);
        // Padding of 5 on each side adds 10 to the width.
        layout.setPadding(5, 0, 5, 0);
        layout.addView(new View(activity), new AnchorLayout.LayoutParams(300, 10,
                AnchorLayout.LayoutParams.HorizontalAlignment.LEFT, AnchorLayout.LayoutParams.VerticalAlignment.TOP));
        View fill = new View(activity);
        AnchorLayout.LayoutParams params = new AnchorLayout.LayoutParams(AnchorLayout.LayoutParams.MATCH_PARENT, 10,
                AnchorLayout.LayoutParams.HorizontalAlignment.LEFT, AnchorLayout.LayoutParams.VerticalAlignment.TOP);
        params.setMargins(10, 0, 10, 0);
        layout.addView(fill, params);

        // With UNSPECIFIED specs the layout sizes itself from its children: the 300 px child plus
        // 10 of padding gives 310. The MATCH_PARENT child fills that, less padding and its own 10
        // + 10 margins: 310 - 10 - 20 = 280.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(310, layout.getMeasuredWidth());
        assertEquals(280, fill.getMeasuredWidth());
    }

    @Test
    public void noInvisibleImageViewGoesInsteadOfHiding() {
        // Built without setup(), as only the visibility rule is checked.
        NoInvisibleImageView view = new NoInvisibleImageView(Robolectric.buildActivity(Activity.class).get());
        view.setVisibility(View.INVISIBLE);
        assertEquals(View.GONE, view.getVisibility());
    }
}
