package com.android.inputmethod.latin;

/**
 * The subtype switcher under the service's name.
 */
public class z extends SubtypeSwitcher {
    public static z getInstance() {
        return (z) sInstance;
    }
}
