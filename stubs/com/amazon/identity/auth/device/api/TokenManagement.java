package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the sign-in library's token service. It hands out the "token" setting of
 * {@link MAPInit}'s settings, only for the signed-in account; otherwise it reports an error.
 */
public class TokenManagement {
    private final Context context;

    public TokenManagement(Context context) {
        this.context = context;
    }

    public void getToken(String account, String key, Bundle options, Callback callback) {
        String signedIn = new MAPAccountManager(context).getAccount();
        String token = MAPInit.settings(context).getString("token", null);
        Bundle result = new Bundle();
        if (signedIn == null || !signedIn.equals(account) || token == null) {
            result.putInt("com.amazon.dcp.sso.ErrorCode", 1);
            result.putString("com.amazon.dcp.sso.ErrorMessage",
                    signedIn == null || !signedIn.equals(account) ? "Account not signed in" : "No token");
            callback.onError(result);
        } else {
            result.putString("value_key", token);
            callback.onSuccess(result);
        }
    }
}
