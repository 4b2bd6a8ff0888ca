/*
 * Checks a themed FloatingActionButton's size, ripple background, circle colour, elevation, spoken
 * text and disabled icon alpha. It also checks that the circle drawable restores the canvas after
 * drawing in both the enabled and the plain state.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import amazon.fluid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionButtonTest {

    @Test
    public void themedButtonIsACircleOfItsStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FluidExample);
        FloatingActionButton fab = new FloatingActionButton(activity, null);
        // 56 dp in pixels at the test's density, rounded. The button is expected to measure to
        // this in both directions, even with UNSPECIFIED specs.
        int diameter = Math.round(56 * activity.getResources().getDisplayMetrics().density);

        fab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(diameter, fab.getMeasuredWidth());
        assertEquals(diameter, fab.getMeasuredHeight());
        assertTrue(fab.getBackground() instanceof RippleDrawable);
        assertEquals(0xFF3F51B5, fab.getCircleColor());
        // Elevation is expected to be 6 dp in pixels, compared with a 0.01 tolerance because it is
        // a float.
        assertEquals(6 * activity.getResources().getDisplayMetrics().density, fab.getElevation(), 0.01f);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        fab.onPopulateAccessibilityEvent(event);
        assertEquals("Action", event.getText().get(0).toString());

        // The button is disabled, laid out at its diameter so it has bounds, and drawn once before
        // the icon's alpha is compared with the f_fab_disabled_alpha integer.
        fab.setEnabled(false);
        fab.layout(0, 0, diameter, diameter);
        fab.draw(new Canvas(Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)));
        assertEquals(activity.getResources().getInteger(R.integer.f_fab_disabled_alpha), fab.getIcon().getAlpha());
    }

    @Test
    public void circleLeavesTheCanvasAsItFoundIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleShadowDrawable circle = new CircleShadowDrawable(activity.getResources(), Color.BLUE, 20f, 4f);
        circle.setContent(new ColorDrawable(Color.RED));
        circle.setBounds(0, 0, 48, 48);
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // Draws once with state_enabled and once with an empty state set. After each draw the save
        // count must be back to 1 and the clip back to the full 48 by 48, so any save or clip
        // inside draw was undone.
        for (int[] state : new int[][] {{android.R.attr.state_enabled}, {}}) {
            circle.setState(state);
            circle.draw(canvas);
            assertEquals(1, canvas.getSaveCount());
            assertEquals(new Rect(0, 0, 48, 48), canvas.getClipBounds());
        }
    }
}
