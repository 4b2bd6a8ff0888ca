package amazon.fluid.accessibility;

import amazon.fluid.AppResources;
import amazon.fluid.dialog.AlertDialogBuilder;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wrapper click listener that shows a selection dialog when the view is not in touch mode and
 * the view has multiple clickable sub views (including clickable spans).
 */
public class AccessibleClickListener implements View.OnClickListener {
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static final String logTag = AccessibleClickListener.class.getName();

    private final View.OnClickListener wrappedListener;
    private String fallbackDescription;

    /**
     * Create a new AccessibleClickListener.
     *
     * @param wrappedListener The listener to wrap
     */
    public AccessibleClickListener(final View.OnClickListener wrappedListener) {
        this(wrappedListener, null);
    }

    /**
     * Create a new AccessibleClickListener.
     *
     * @param wrappedListener The listener to wrap
     * @param fallbackDescription A description to be used in select dialogs when a view is not
     *                            labeled. If this value is null, a hardcoded resource value will be
     *                            used. Good candidates for this are item titles, cover text, etc.
     */
    public AccessibleClickListener(final View.OnClickListener wrappedListener,
                                   final String fallbackDescription) {
        // The wrapped listener is required because every click on the root view, in or out of
        // touch mode, ends up calling it.
        if (wrappedListener == null) {
            throw new IllegalArgumentException("Wrapped listener is required");
        }

        this.wrappedListener = wrappedListener;
        this.fallbackDescription = fallbackDescription;
    }

    /**
     * Get the description of a view.
     * <p/>
     * If the view has no description, the root view uses the fallback description (or a resource
     * string when there is none); other views use their class name.
     *
     * @param view The view item to describe
     * @param isRoot true when this view is the target root, false otherwise.
     * @param defaultDescription The description to use if the view has no content description. Good
     *                           candidates for this are item titles, cover text, etc.
     * @return The view item's description
     */
    private static CharSequence describeView(final View view, final boolean isRoot,
                                             final String defaultDescription) {
        // Try the accessibility event's description first, and fall back to the view's
        // content description.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.onInitializeAccessibilityEvent(event);
        view.onPopulateAccessibilityEvent(event);

        // The description is read before recycle(), because the event goes back to the shared pool
        // and must not be touched afterwards.
        CharSequence description = extractDescription(event);

        event.recycle();

        String fallbackDescription = defaultDescription;

        // Falls back to the view's own content description when the event has neither a
        // description nor any text.
        if (TextUtils.isEmpty(description)) description = view.getContentDescription();

        if (TextUtils.isEmpty(description)) {
            // Only the root view gets the caller's fallback or the resource string. Other
            // unlabeled views show their class name, and a warning is logged.
            if (isRoot) {
                // Only use fallback description on the root view
                if (TextUtils.isEmpty(defaultDescription)){
                    fallbackDescription = view.getContext().getString(
                            AppResources.StringResources.f_multiple_focusable_select_row);
                }
                description = fallbackDescription;
            } else {
                fallbackDescription = view.getClass().getName();
                description = fallbackDescription;

                Log.w(logTag, "Displaying description using classname. This should be updated to " +
                        "have a content description");
            }
        }

        return description;
    }

    /**
     * Extract the event's description.
     *
     * @param event The accessibility event to extract the description from
     * @return The event's content description, or else its texts joined by spaces
     */
    private static CharSequence extractDescription(final AccessibilityEvent event) {
        // May return an empty StringBuilder when the event has no description and all of its texts
        // are empty. Callers check this with TextUtils.isEmpty.
        CharSequence eventDescription = event.getContentDescription();

        // If there isn't a content description, then try joining the event's
        // description text using spaces.
        if (TextUtils.isEmpty(eventDescription)) {
            StringBuilder descriptionBuilder = new StringBuilder();

            List<CharSequence> eventTexts = event.getText();

            for (CharSequence eventText : eventTexts) {
                if (TextUtils.isEmpty(eventText)) continue;

                // A space goes only between non-empty texts, so ["a", "", "b"] becomes "a b".
                if (descriptionBuilder.length() > 0) descriptionBuilder.append(" ");

                descriptionBuilder.append(eventText);
            }

            eventDescription = descriptionBuilder;
        }

        return eventDescription;
    }

    static void showClickChooser(final View view, final String defaultDescription,
                                 final ClickAction clickAction) {
        // Collect clickable elements (views and clickable spans) and map them to their
        // descriptions
        final HashMap<Object, CharSequence> clickables = new LinkedHashMap<Object, CharSequence>();

        collectClickables(view, clickables, true, defaultDescription);

        // If there's only the root, simply click it without displaying an alert dialog.
        if (clickables.size() <= 1) {
            clickAction.run(view);
            return;
        }

        String title = view.getContext().getResources().getString(
                AppResources.StringResources.f_multiple_focusable_select_option);
        CharSequence[] descriptions = clickables.values().toArray(
                new CharSequence[clickables.size()]);

        new AlertDialogBuilder.Builder(view.getContext())
                .setTitle(title)
                .setItems(descriptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Keys are listed in the same order as the descriptions passed to
                        // setItems, so which indexes both.
                        Object[] descriptionArray = clickables.keySet().toArray();

                        // Only handle clicking if the index is actually valid
                        if (which >= descriptionArray.length) {
                            Log.e(logTag, "Selected item that doesn't have a match in the set" +
                                    ", which: " + which +
                                    ", descriptions: " + descriptionArray.length);
                            return;
                        }

                        Object selectedItem = descriptionArray[which];

                        // The root runs clickAction instead of performClick(). If this listener is
                        // the root's click listener, performClick() would call it again and reopen
                        // the chooser.
                        if (selectedItem == view) clickAction.run(view);
                        else performItemClick(selectedItem, view);
                    }
                })
                .show();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void collectClickables(final View parentView,
                                          final HashMap<Object, CharSequence> clickables,
                                          final boolean isRoot,
                                          final String description) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (parentView.getVisibility() != View.VISIBLE) return;

        // Need the root even if it's not clickable
        if (parentView.isClickable() || isRoot) {
            clickables.put(parentView, describeView(parentView, isRoot, description));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                parentView instanceof TextView) {
            TextView textView = (TextView) parentView;
            CharSequence text = textView.getText();

            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;

                // Each clickable span is described by the text it covers. A span object that
                // appears again replaces its earlier description but keeps its position.
                for (ClickableSpan clickableSpan : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    clickables.put(
                            clickableSpan,
                            spanned.subSequence(spanned.getSpanStart(clickableSpan),
                                    spanned.getSpanEnd(clickableSpan)));
                }
            }
        }

        if (parentView instanceof ViewGroup) {
            final ViewGroup parentViewGroup = (ViewGroup) parentView;

            // Children are visited depth first in child order, which sets the order of the dialog
            // rows.
            for (int index = 0; index < parentViewGroup.getChildCount(); index++) {
                collectClickables(parentViewGroup.getChildAt(index), clickables, false, description);
            }
        }
    }

    private static void performItemClick(final Object parent, final View view) {
        if (parent instanceof View) {
            ((View) parent).performClick();
        } else if (parent instanceof ClickableSpan) {
            ((ClickableSpan) parent).onClick(view);
        } else {
            Log.e(logTag, "Did not know how to perform click for item: " + parent);
        }
    }

    /**
     * Executes the wrapped listener directly when the view is in touch mode. Otherwise a
     * selection dialog is shown if the view has more than one clickable item.
     *
     * @param view the view
     */
    @Override
    public final void onClick(final View view) {
        // In touch mode the wrapped listener runs directly. Otherwise, for example with keyboard
        // or D-pad, the chooser is shown if there is more than one target.
        if (view.isInTouchMode()) wrappedListener.onClick(view);
        else showClickChooser(view, fallbackDescription, new ClickAction() {
            @Override
            public void run(View view) {
                wrappedListener.onClick(view);
            }
        });
    }

    interface ClickAction {
        void run(View view);
    }
}
