/*
 * Fills the example layout's cover and row containers with states, idles the main looper, then
 * reads the resulting views, shown texts and spoken descriptions. The cover test also changes,
 * replaces and removes states and checks that a removed state's view is pooled. The row test
 * checks which region each badge lands in.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import amazon.fluid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** States handed to a container show as their presenters' views, and go away when removed. */
@RunWith(RobolectricTestRunner.class)
public class StateContainerTest {

    /**
     * Sets the example theme before inflating the example layout, which holds both containers and
     * the row's badge regions.
     */
    private static Activity example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FluidExample);
        activity.setContentView(R.layout.fluid_example);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown by a view tree, in drawing order. */
    private static List<String> texts(View view, List<String> out) {
        // A TextView with text is recorded and not searched further, an empty TextView is skipped,
        // and groups are walked child by child. The result is a depth-first list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void coverShowsStatesInZOrderAndDropsRemovedOnes() {
        CoverStateContainer cover = example().findViewById(R.id.fluid_example_cover);
        cover.setCover(new ColorDrawable(0xFF00897B));
        StateContainer states = cover.getStateFactory();
        // A one-element array lets the lambda count clicks, since a local int can't be changed
        // from inside it.
        int[] clicks = {0};

        TitledState readyNow = new TitledState(R.id.f_state_ready_now);
        states.addState(readyNow);
        ClickableItem hd = new ClickableItem(R.id.f_state_hd);
        hd.setClickListener(v -> clicks[0]++);
        states.addState(hd);
        states.addState(new MarketBadge(R.id.f_state_prime));
        states.addState(new State2(R.id.f_state_new));
        ProgressBadge progress = new ProgressBadge(R.id.f_state_content_progress);
        progress.setMax(100);
        progress.setProgress(40);
        states.addState(progress);
        states.addState(new State2(R.id.f_state_readable));
        ProgressBadge action = new ProgressBadge(R.id.f_state_action_progress);
        action.setMax(10);
        action.setProgress(7);
        states.addState(action);
        // The idle lets the container finish building its views before anything is read.
        idle();

        // The cover image, then one view per presenter (readable shares the progress badge).
        assertEquals(7, cover.getChildCount());
        assertEquals(List.of("40%", "New", "Ready now"), texts(cover, new ArrayList<>()));
        // Child 1 holds the action badge: 7 of 10 gives a bar at 7, and the same badge is spoken
        // as 70%.
        assertEquals(7, ((ProgressBar) ((ViewGroup) cover.getChildAt(1)).getChildAt(0)).getProgress());
        View hdView = cover.getChildAt(4);
        assertTrue(hdView.performClick());
        assertEquals(1, clicks[0]);
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        cover.onInitializeAccessibilityNodeInfo(info);
        // The spoken text starts with an empty part, then the badges: 7/10 becomes 70% and 40/100
        // becomes 40%.
        assertEquals(", 70%, 40%, Text available, Included with membership, Ready now",
                info.getContentDescription().toString());

        // A changed state is described again; a state given again under its id replaces the old one.
        readyNow.setSubtitle("Tonight");
        progress.setProgress(60);
        idle();
        assertEquals(List.of("60%", "New", "Tonight"), texts(cover, new ArrayList<>()));
        ProgressBadge replacement = new ProgressBadge(R.id.f_state_content_progress);
        replacement.setMax(4);
        // Given under the same id, 1 of 4 shows as 25% where the old badge's 60% was.
        replacement.setProgress(1);
        states.addState(replacement);
        idle();
        assertEquals(List.of("25%", "New", "Tonight"), texts(cover, new ArrayList<>()));

        // A removed state's view leaves and its presenter goes back to the pool.
        View sash = cover.getChildAt(3);
        states.removeState(R.id.f_state_new);
        idle();
        assertEquals(6, cover.getChildCount());
        assertEquals(null, sash.getParent());
        // assertSame, not equals: acquiring a presenter for the same id must hand back the
        // identical view object.
        assertSame(sash, cover.getStatePresenterFactory()
                .acquirePresenter(cover.getPresentationContext(), R.id.f_state_new).getView());
    }

    @Test
    public void rowPutsBadgesInTheirRegions() {
        Activity activity = example();
        RowStateContainer row = activity.findViewById(R.id.fluid_example_row);
        ViewGroup primary = activity.findViewById(R.id.f_primary_badge_container);
        ViewGroup secondary = activity.findViewById(R.id.f_secondary_badge_container);
        ViewGroup tertiary = activity.findViewById(R.id.f_tertiary_badge_container);
        StateContainer states = row.getStateFactory();
        // Six states go in: new, hd, content progress 40 of 100, ready now, action progress 1 of
        // 2, and ready to use.
        states.addState(new State2(R.id.f_state_new));
        states.addState(new ClickableItem(R.id.f_state_hd));
        ProgressBadge progress = new ProgressBadge(R.id.f_state_content_progress);
        progress.setMax(100);
        progress.setProgress(40);
        states.addState(progress);
        states.addState(new TitledState(R.id.f_state_ready_now));
        ProgressBadge action = new ProgressBadge(R.id.f_state_action_progress);
        action.setMax(2);
        action.setProgress(1);
        states.addState(action);
        states.addState(new State2(R.id.f_state_ready_to_use));
        idle();

        // New shows in the primary region, the secondary region holds exactly one child, and the
        // content progress shows as 40% in the tertiary region.
        assertEquals(View.VISIBLE, primary.getVisibility());
        assertEquals(List.of("New"), texts(primary, new ArrayList<>()));
        assertEquals(1, secondary.getChildCount());
        assertEquals(List.of("40%"), texts(tertiary, new ArrayList<>()));
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        row.onInitializeAccessibilityNodeInfo(info);
        // Ready now and HD are not spoken here; the action badge's 1 of 2 is read as 50%, last.
        assertEquals(", New, 40%, Ready to use, 50%", info.getContentDescription().toString());

        states.removeState(R.id.f_state_new);
        idle();
        // Removing New leaves the primary region GONE, and five of the six states remain.
        assertEquals(View.GONE, primary.getVisibility());
        assertEquals(5, row.getStates().size());
    }
}
