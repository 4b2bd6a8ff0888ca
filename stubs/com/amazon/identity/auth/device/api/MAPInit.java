package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the device's account sign-in library (MAP), which can't be had here. Its state is
 * a set of settings in the shared preferences file "map_stand_in": "account" (the signed-in
 * account's id; absent means signed out), "token" (the access token handed out for it),
 * "marketplace" and "country" (the account's PFM and COR attributes).
 */
public class MAPInit {
    private final Context context;

    private MAPInit(Context context) {
        this.context = context;
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit(context);
    }

    /** Nothing to set up: the settings are read on each call. */
    public void initialize() {
        settings(context);
    }

    static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences("map_stand_in", Context.MODE_PRIVATE);
    }
}
