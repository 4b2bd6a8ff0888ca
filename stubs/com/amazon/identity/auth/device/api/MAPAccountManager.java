package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Stand-in for the sign-in library's account manager: the account is the "account" setting of
 * {@link MAPInit}'s settings, null when signed out.
 */
public class MAPAccountManager {
    private final Context context;

    public MAPAccountManager(Context context) {
        this.context = context;
    }

    public String getAccount() {
        return MAPInit.settings(context).getString("account", null);
    }
}
