/*
 * Provides a FeatureConfig singleton that always reports itself available, and whose active and
 * enabled states both return the inherited mEnabled flag. The initialize method prepares the
 * subtype and input-method helpers, initializes the instance with the context, and then registers
 * it.
 */
package com.amazon.inputmethod;

import android.content.Context;

import com.android.inputmethod.latin.FeatureConfig;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.SubtypeUtils;

public class LatinEngineBootstrap extends FeatureConfig {

    private static final LatinEngineBootstrap sInstance = new LatinEngineBootstrap();

    public static LatinEngineBootstrap getInstance() {
        return sInstance;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isActive() {
        return mEnabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public static void initialize(Context context) {
        SubtypeUtils.init(context);
        RichInputMethodManager.init(context);
        sInstance.init(context);
        // Registration comes last, so the installed instance has already run init.
        FeatureConfig.setInstance(sInstance);
    }
}
