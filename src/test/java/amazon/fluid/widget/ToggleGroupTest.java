/*
 * Checks with Robolectric that toggle groups keep one button on: a group inflated from the example
 * layout, one built in code from buttons without ids, and the two-button downloaded toggle. Each
 * test starts a fresh activity, drives the buttons by clicks, and then reads the checked id, each
 * button's state and what the listeners received.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ToggleButton;

import amazon.fluid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToggleGroupTest {

    /**
     * The theme is set before setContentView because inflated views read their styles when they
     * are created.
     */
    private static Activity example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FluidExample);
        activity.setContentView(R.layout.fluid_example);
        return activity;
    }

    @Test
    public void togglesInflatedFromXmlExcludeEachOther() {
        Activity activity = example();
        ToggleGroup group = activity.findViewById(R.id.fluid_example_toggles);
        ToggleButton a = activity.findViewById(R.id.fluid_example_toggle_a);
        ToggleButton b = activity.findViewById(R.id.fluid_example_toggle_b);
        List<Integer> reported = new ArrayList<>();
        // Each reported id is recorded, so the last assertion can show that clicking an already
        // checked button reports nothing.
        group.setOnCheckedChangeListener((g, id) -> reported.add(id));
        assertEquals(R.id.fluid_example_toggle_b, group.getCheckedToggleButtonId());
        assertTrue(b.isChecked());

        a.performClick();
        assertTrue(a.isChecked());
        assertFalse(b.isChecked());
        // A second click on the checked button leaves it checked rather than turning it off.
        a.performClick();
        assertTrue(a.isChecked());
        assertEquals(R.id.fluid_example_toggle_a, group.getCheckedToggleButtonId());
        // There is one report, from the change from b to a. The repeated click changed nothing.
        assertEquals(List.of(R.id.fluid_example_toggle_a), reported);
    }

    @Test
    public void buttonWithoutIdAddedCheckedIsUncheckedByTheNextOne() {
        Activity activity = example();
        ToggleGroup group = new ToggleGroup(activity);
        ToggleButton first = new ToggleButton(activity);
        ToggleButton second = new ToggleButton(activity);
        // first is on before it joins the group, so the group must turn off a button that was
        // already checked when it was added.
        first.setChecked(true);
        group.addView(first);
        group.addView(second);

        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        // Neither button was given an id here, so this compares against the id that second holds
        // after being added.
        assertEquals(second.getId(), group.getCheckedToggleButtonId());
    }

    @Test
    public void downloadedToggleReportsWhichOfItsTwoButtonsIsOn() {
        Activity activity = example();
        DownloadedToggle toggle = activity.findViewById(R.id.fluid_example_downloaded);
        List<Boolean> all = new ArrayList<>();
        toggle.setOnToggleListener((source, isAll) -> all.add(isAll));
        assertEquals(DownloadedToggle.allToggleId, toggle.getCheckedToggleButtonId());

        toggle.findViewById(DownloadedToggle.downloadedToggleId).performClick();
        assertEquals(DownloadedToggle.downloadedToggleId, toggle.getCheckedToggleButtonId());
        assertFalse(((ToggleButton) toggle.findViewById(DownloadedToggle.allToggleId)).isChecked());
        toggle.findViewById(DownloadedToggle.allToggleId).performClick();
        // The listener gets false when the downloaded button turns on, and true when the all
        // button turns back on.
        assertEquals(List.of(false, true), all);

        toggle.setEnabled(false);
        assertFalse(toggle.getChildAt(1).isEnabled());
        try {
            toggle.addView(new Button(activity));
        } catch (UnsupportedOperationException expected) {
            return;
        }
        // This is reached only if addView did not throw.
        throw new AssertionError("addView must throw");
    }
}
