/*
 * Runs job with the Resources switched to another locale, and restores the old locale even when
 * job throws. One static lock serializes every call, so two jobs never see each other's locale.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Runs a job with the resources switched to another locale, and switches them back.
 */
public abstract class RunInLocale<T> {
    private static final Object LOCK = new Object();

    protected abstract T job(Resources res);

    @SuppressWarnings("deprecation")
    public T runInLocale(Resources res, Locale newLocale) {
        synchronized (LOCK) {
            final Configuration conf = res.getConfiguration();
            final Locale oldLocale = conf.locale;
            // A null or unchanged locale runs the job directly and skips both configuration
            // updates.
            if (newLocale == null || newLocale.equals(oldLocale)) {
                return job(res);
            }
            try {
                conf.locale = newLocale;
                res.updateConfiguration(conf, null);
                return job(res);
            } finally {
                conf.locale = oldLocale;
                res.updateConfiguration(conf, null);
            }
        }
    }
}
