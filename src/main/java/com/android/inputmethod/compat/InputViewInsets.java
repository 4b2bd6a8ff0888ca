/*
 * Keeps the view's outline, and so its shadow, starting at the top of the visible keyboard area.
 * attach sets one OutlineUpdater as the view's outline provider and returns it, so the caller
 * sends each new insets pass through update. update stores the visible top inset and asks the view
 * to rebuild its outline, which calls getOutline.
 */
package com.android.inputmethod.compat;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Keeps the input view's outline (and so its shadow) at the top of the visible keyboard area.
 */
public final class InputViewInsets {
    /** Takes the insets computed for the input view. */
    public interface InsetsUpdater {
        void update(InputMethodService.Insets insets);

        /** The same as update. */
        default void a(InputMethodService.Insets insets) {
            update(insets);
        }
    }

    private InputViewInsets() {
    }

    public static InsetsUpdater attach(final View inputView) {
        final OutlineUpdater updater = new OutlineUpdater(inputView);
        inputView.setOutlineProvider(updater);
        return updater;
    }

    private static final class OutlineUpdater extends ViewOutlineProvider implements InsetsUpdater {
        private final View mView;
        /**
         * -1 means no insets have come in yet, so getOutline uses the background outline until the
         * first update.
         */
        private int mLastVisibleTopInsets = -1;

        OutlineUpdater(View view) {
            mView = view;
        }

        @Override
        public void update(InputMethodService.Insets insets) {
            // An unchanged inset leaves the outline as it is, so it is not rebuilt on every pass.
            if (insets.visibleTopInsets != mLastVisibleTopInsets) {
                mLastVisibleTopInsets = insets.visibleTopInsets;
                mView.invalidateOutline();
            }
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (mLastVisibleTopInsets < 0) {
                ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
                return;
            }
            // The inset is turned into view coordinates. Example: an inset of 300 with the view's
            // top at 100 starts the outline at 200. An inset above the view gives 0.
            final int top = Math.max(0, mLastVisibleTopInsets - view.getTop());
            outline.setRect(0, top, view.getWidth(), view.getHeight());
        }
    }
}
