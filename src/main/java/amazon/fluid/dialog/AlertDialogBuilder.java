package amazon.fluid.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The library's dialog builder: AccessibleClickListener shows its chooser list through it.
 */
public final class AlertDialogBuilder {
    private AlertDialogBuilder() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
