/*
 * Checks that a row with a clickable child and an AccessibleClickListener opens a chooser titled
 * "Select an option" when clicked. The chooser lists the wrapped action under its label first,
 * then the button by its text. Picking item 1 clicks the button and picking item 0 runs the row's
 * own listener, so the log reads "button row " in that order.
 */
package amazon.fluid.accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessibleClickListenerTest {

    @Test
    public void rowWithSeveralClickablesOffersThemInADialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        Button button = new Button(activity);
        button.setText("ONE");
        row.addView(button);
        activity.setContentView(row);
        StringBuilder clicked = new StringBuilder();
        button.setOnClickListener(v -> clicked.append("button "));
        row.setOnClickListener(new AccessibleClickListener(v -> clicked.append("row "), "Book"));

        // Each performClick opens a new dialog, so the second choice is made on the latest one.
        row.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select an option", shadowOf(dialog).getTitle().toString());
        assertEquals("Book", shadowOf(dialog).getItems()[0].toString());
        assertEquals("ONE", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        row.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("button row ", clicked.toString());
    }
}
