/*
 * Attaches an empty PaddedPreferenceFragment subclass to the content view. It checks that the list
 * gets the library's top padding, the dimension truncated to int, while the left padding stays 0.
 * commitNow makes the fragment's view exist before it is read.
 */
package amazon.fluid.preference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import amazon.fluid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaddedPreferenceFragmentTest {

    public static class Preferences extends PaddedPreferenceFragment {
    }

    @Test
    public void listGetsTheTopPadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences fragment = new Preferences();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View list = fragment.getView().findViewById(android.R.id.list);
        assertEquals((int) activity.getResources().getDimension(R.dimen.f_preferenceListPaddingTop), list.getPaddingTop());
        assertEquals(0, list.getPaddingLeft());
    }
}
