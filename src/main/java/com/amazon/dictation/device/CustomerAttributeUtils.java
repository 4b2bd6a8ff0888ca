/*
 * Reads one customer attribute, PFM or COR, of the account signed in on the device from MAP's
 * customer attribute store. Both methods follow the same steps: initialize MAP, get the current
 * account, peek the attribute and return its value or its default. They return null when there is
 * no account, when the store reports an error, or when anything throws. A missing MAP class is
 * logged as a warning, and any other exception as an error.
 */
package com.amazon.dictation.device;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

public class CustomerAttributeUtils {

    // Returns PFM for currently signed-in user on device
    public static String getPfm(Context m_appContext) {
        try {
            MAPInit.getInstance(m_appContext).initialize();
            final MAPAccountManager mAccountManager = new MAPAccountManager(m_appContext);
            // get current account signed into the device
            final String amazonUserID = mAccountManager.getAccount();
            if (amazonUserID == null) {
                return null;
            } else {
                final Bundle ret = CustomerAttributeStore.getInstance(m_appContext).peekAttribute(amazonUserID,
                        "PFM");
                // An error_code_key entry marks a failed lookup. Otherwise the stored value, or
                // the attribute's default, is returned.
                if (!ret.containsKey("error_code_key")) {
                    return CustomerAttributeStore.getValueOrAttributeDefault(ret);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception, including a null Bundle from peekAttribute, falls through to the null
            // return below.
            Log.e("PfmUtils", "getPfm failed due to:", e);
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch when
            // MAP classes cannot be loaded.
            Log.w("PfmUtils", "Cannot find class: ", e);
        }
        return null;
    }

    // Returns COR for currently signed-in user on device
    public static String getCor(Context context) {
        try {
            MAPInit.getInstance(context).initialize();
            final MAPAccountManager mAccountManager = new MAPAccountManager(context);
            // get current account signed into the device
            final String amazonUserID = mAccountManager.getAccount();
            if (amazonUserID == null) {
                return null;
            } else {
                final Bundle ret = CustomerAttributeStore.getInstance(context).peekAttribute(amazonUserID,
                        "COR");
                // Same rules as getPfm; only the attribute key differs, and errors are logged
                // under the same PfmUtils tag.
                if (!ret.containsKey("error_code_key")) {
                    return CustomerAttributeStore.getValueOrAttributeDefault(ret);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("PfmUtils", "getCor failed due to:", e);
        } catch (NoClassDefFoundError e) {
            Log.w("PfmUtils", "Cannot find class: ", e);
        }
        return null;
    }

}
