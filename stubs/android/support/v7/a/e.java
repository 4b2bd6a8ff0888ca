package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity (served only as an AAR): an Activity
 * whose support action bar is the platform one, set from a toolbar.
 */
public class e extends Activity {
    /** The action bar, or null while the theme has none and no toolbar was set. */
    public a getSupportActionBar() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
