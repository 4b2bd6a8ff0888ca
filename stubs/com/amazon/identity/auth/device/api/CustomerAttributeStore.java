package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the sign-in library's customer attributes: "PFM" is the "marketplace" setting and
 * "COR" the "country" setting of {@link MAPInit}'s settings, for the signed-in account only.
 */
public class CustomerAttributeStore {
    private final Context context;

    private CustomerAttributeStore(Context context) {
        this.context = context;
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    public Bundle peekAttribute(String account, String key) {
        Bundle result = new Bundle();
        String value = "PFM".equals(key) ? "marketplace" : "COR".equals(key) ? "country" : null;
        if (account == null || !account.equals(new MAPAccountManager(context).getAccount()) || value == null) {
            result.putInt("error_code_key", 1);
        } else {
            result.putString("value_key", MAPInit.settings(context).getString(value, null));
        }
        return result;
    }

    public static String getValueOrAttributeDefault(Bundle attribute) {
        return attribute.getString("value_key");
    }
}
