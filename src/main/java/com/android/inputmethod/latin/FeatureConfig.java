package com.android.inputmethod.latin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;

import java.util.Locale;

/**
 * The subtype switcher of the running keyboard: the current subtype and locale, kept up to
 * date from the input method manager, and whether the network-backed features can run.
 */
public abstract class FeatureConfig extends z {
    /** Used until a subtype of this keyboard is known: the system language on the default layout. */
    static final InputMethodSubtype NO_LANGUAGE_SUBTYPE = new InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale(Locale.getDefault().toString())
            .setSubtypeMode("keyboard")
            .setSubtypeExtraValue(SubtypeUtils.KEYBOARD_LAYOUT_SET + "=" + SubtypeUtils.DEFAULT_LAYOUT)
            .build();

    protected boolean mEnabled;
    private Locale mCurrentLocale = Locale.getDefault();
    private Context mContext;

    public abstract boolean isAvailable();

    public abstract boolean isActive();

    public static void setInstance(FeatureConfig instance) {
        sInstance = instance;
    }

    /** Reads the current subtype and whether a network is connected. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        updateSubtype(RichInputMethodManager.getInstance().getCurrentSubtype(null));
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        mEnabled = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @SuppressWarnings("deprecation")
    private void updateSubtype(InputMethodSubtype subtype) {
        if (subtype == null) {
            subtype = RichInputMethodManager.getInstance().getDefaultSubtype();
        }
        if (subtype == null) {
            subtype = NO_LANGUAGE_SUBTYPE;
        }
        mCurrentSubtype = subtype;
        final Locale locale = LocaleUtils.toLocale(subtype.getLocale());
        mCurrentLocale = locale == null ? Locale.getDefault() : locale;
    }

    /** The feature can run now: available and active. */
    public boolean c() {
        return isAvailable() && isActive();
    }

    public void onNetworkStateChanged(boolean connected) {
        mEnabled = connected;
    }

    public void onSubtypeChanged(InputMethodSubtype subtype) {
        updateSubtype(subtype);
    }

    /**
     * A new field: the user may have changed the subtype in the system settings meanwhile. When
     * the system names no subtype of this keyboard, the current one stays.
     */
    public void onInputStarted() {
        if (mContext == null) {
            return;
        }
        final InputMethodSubtype subtype = RichInputMethodManager.getInstance().getCurrentSubtype(null);
        if (subtype != null) {
            updateSubtype(subtype);
        }
    }

    public void onInputViewStarted() {
        onInputStarted();
    }

    /** The current subtype, never null. */
    public InputMethodSubtype getCurrentSubtype() {
        return mCurrentSubtype;
    }

    /** The locale of the current subtype, never null. */
    public Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    public Locale h() {
        return getCurrentLocale();
    }

    /**
     * The locale to check spelling in: the current one once the keyboard started, else that of
     * the keyboard's current subtype in the system settings, else the system's.
     */
    @SuppressWarnings("deprecation")
    public Locale getInputLocale() {
        if (mContext != null) {
            return mCurrentLocale;
        }
        final RichInputMethodManager imm = RichInputMethodManager.getInstance();
        final InputMethodSubtype subtype = imm == null ? null : imm.getCurrentSubtype(null);
        final Locale locale = subtype == null ? null : LocaleUtils.toLocale(subtype.getLocale());
        return locale == null ? Locale.getDefault() : locale;
    }
}
