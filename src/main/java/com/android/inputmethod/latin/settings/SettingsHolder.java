package com.android.inputmethod.latin.settings;

/**
 * Reaches the current settings of the registered settings provider.
 */
public final class SettingsHolder {
    private static final SettingsHolder INSTANCE = new SettingsHolder();

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }

    /** The current settings, or null while no provider is registered or none were loaded. */
    public SettingsValues getSettings() {
        final d provider = d.getRegistered();
        return provider == null ? null : provider.d();
    }
}
