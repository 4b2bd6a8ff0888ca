package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stand-in for the support library's ActionBar (served only as an AAR), over the platform one.
 */
public class a {
    private final ActionBar mActionBar;

    a(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /** Shows the "up" arrow. */
    public void a(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
