/*
 * Sets the height or gravity in a window's or view's layout parameters, and writes them back only
 * when the value differs, so an unchanged value makes no set call. Null views are skipped.
 */
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Changes the layout parameters of windows and views when they differ.
 */
public final class LayoutParamsUtils {
    private LayoutParamsUtils() {
    }

    public static void setWindowHeight(Window window, int height) {
        final WindowManager.LayoutParams params = window.getAttributes();
        // Null attributes are left alone; setAttributes is what makes the window apply the edited
        // values.
        if (params != null && params.height != height) {
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params yet is skipped.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only LinearLayout and FrameLayout params carry gravity here; any other params type is
        // left unchanged.
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        } else if (params instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        }
    }
}
