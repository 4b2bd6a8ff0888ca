/*
 * Builds a container's accessibility description by taking whatever description the node already
 * has and appending the text of each visible, non-clickable direct child of the given groups.
 * getVisibleDescription picks the text used for each child.
 */
package amazon.fluid.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

/**
 * Helpers for building accessibility descriptions.
 */
final class AccessibilityHelper {
    /**
     * Returns null for a null view or one that is not VISIBLE (INVISIBLE and GONE both count).
     * Otherwise it prefers the content description, even an empty one, and falls back to a
     * TextView's text; any other view yields null.
     */
    private static CharSequence getVisibleDescription(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence result = view.getContentDescription();
        if (result != null) {
            return result;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        return null;
    }

    public static void appendChildDescriptions(AccessibilityNodeInfo info, ViewGroup... container) {
        CharSequence contentDescription = info.getContentDescription();
        final StringBuilder description = contentDescription == null ? new StringBuilder() : new StringBuilder(contentDescription);
        for (ViewGroup group: container) {
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = group.getChildAt(i);
                // Only direct children are read; a child group gives its own description and is
                // not searched further.
                if (!child.isClickable()) {
                    CharSequence childText = getVisibleDescription(child);
                    if (!TextUtils.isEmpty(childText)) {
                        // Each part is joined with a comma and a space, e.g. an existing "Book"
                        // with children "New" and "Sample" gives "Book, New, Sample".
                        description.append(", ");
                        description.append(childText);
                    }
                }
            }
        }
        // The description is always replaced, so a null description becomes an empty string when
        // no child adds text.
        info.setContentDescription(description.toString());
    }
}
