package com.android.inputmethod.latin;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The input method manager as this keyboard sees it: its own InputMethodInfo and subtypes.
 */
public final class RichInputMethodManager {
    private static RichInputMethodManager sInstance;

    private final Context mContext;
    private final InputMethodManager mImm;
    private List<InputMethodSubtype> mEnabledSubtypes;
    private boolean mEnabledSubtypesAllowImplicit;

    private RichInputMethodManager(Context context) {
        mContext = context;
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new RichInputMethodManager(context.getApplicationContext());
        }
    }

    public static void init(Context context) {
        initialize(context);
    }

    public static synchronized RichInputMethodManager getInstance() {
        return sInstance;
    }

    Context getContext() {
        return mContext;
    }

    public InputMethodManager getInputMethodManager() {
        return mImm;
    }

    /** This keyboard's InputMethodInfo, or null when the system does not list it. */
    public InputMethodInfo getInputMethodInfo() {
        for (InputMethodInfo info : mImm.getInputMethodList()) {
            if (info.getPackageName().equals(mContext.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** The system's current subtype when it belongs to this keyboard, else null. */
    public InputMethodSubtype getCurrentSubtype(String unused) {
        final InputMethodSubtype current = mImm.getCurrentInputMethodSubtype();
        if (current == null) {
            return null;
        }
        final InputMethodInfo info = getInputMethodInfo();
        if (info == null) {
            return null;
        }
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            if (info.getSubtypeAt(i).equals(current)) {
                return current;
            }
        }
        return null;
    }

    /** The first enabled subtype of this keyboard, else its first subtype, else null. */
    public InputMethodSubtype getDefaultSubtype() {
        final List<InputMethodSubtype> enabled = getEnabledSubtypes(true);
        if (!enabled.isEmpty()) {
            return enabled.get(0);
        }
        final InputMethodInfo info = getInputMethodInfo();
        return info == null || info.getSubtypeCount() == 0 ? null : info.getSubtypeAt(0);
    }

    /** The enabled subtypes of this keyboard; cached until clearSession or a call with the other flag. */
    public synchronized List<InputMethodSubtype> getEnabledSubtypes(boolean allowsImplicitlySelectedSubtypes) {
        if (mEnabledSubtypes == null || mEnabledSubtypesAllowImplicit != allowsImplicitlySelectedSubtypes) {
            mEnabledSubtypesAllowImplicit = allowsImplicitlySelectedSubtypes;
            final InputMethodInfo info = getInputMethodInfo();
            final List<InputMethodSubtype> enabled = info == null ? null
                    : mImm.getEnabledInputMethodSubtypeList(info, allowsImplicitlySelectedSubtypes);
            mEnabledSubtypes = enabled == null ? Collections.<InputMethodSubtype>emptyList() : new ArrayList<>(enabled);
        }
        return mEnabledSubtypes;
    }

    /** More than one subtype or input method to switch between. */
    public boolean isLanguageSwitchEnabled(boolean allowsImplicitlySelectedSubtypes) {
        return getEnabledSubtypes(allowsImplicitlySelectedSubtypes).size() > 1
                || mImm.getEnabledInputMethodList().size() > 1;
    }

    public synchronized void clearSession() {
        mEnabledSubtypes = null;
    }

    /** Moves to the next subtype or input method; false when there is none. */
    @SuppressWarnings("deprecation")
    public boolean switchInputMethod(IBinder token, boolean onlyCurrentIme) {
        return token != null && mImm.switchToNextInputMethod(token, onlyCurrentIme);
    }
}
