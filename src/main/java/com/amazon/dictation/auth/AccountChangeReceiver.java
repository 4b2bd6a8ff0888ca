/*
 * Listens for account, account-property and screen on/off broadcasts and turns each one into a
 * call on the MapClient singleton's refresh schedule. The constructor registers the receiver with
 * the given context at once. stop must then be called to unregister it, and MapClient does this
 * during shutdown.
 */
package com.amazon.dictation.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class AccountChangeReceiver extends BroadcastReceiver {

    private final Context context;

    public AccountChangeReceiver(final Context context) {
        Log.d ("BSTN_AccountCObserver", "AccountChangeObserver") ;
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.dcp.sso.action.account.added");
        filter.addAction("com.amazon.dcp.sso.action.account.removed");
        filter.addAction("com.amazon.dcp.sso.action.secondary.account.added");
        filter.addAction("com.amazon.dcp.sso.action.AmazonAccountPropertyService.property.changed");
        filter.addAction("com.amazon.dcp.sso.broadcast.CORPFMHasChanged");
        filter.addAction("com.amazon.identity.action.ACCOUNT_FOR_PACKAGE_CHANGED");
        filter.addAction("com.amazon.identity.action.ACCOUNT_FOR_KEY");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registers with the same context that is stored above, so stop unregisters from the
        // context it was registered on.
        this.context.registerReceiver(this, filter );
    }

    public void stop() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this should run once per constructed receiver.
        this.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final MapClient mapClient = MapClient.getInstance();
        // Broadcasts that arrive before MapClient.initialize2 or after MapClient.shutdown are
        // dropped.
        if (mapClient != null) {
            if (action.equalsIgnoreCase("com.amazon.bluestone.map.MAPTOKEN_TEST")) {
                final boolean force = intent.getBooleanExtra("FORCE", false);
                // TIME is read as an int extra and widened to a delay in milliseconds. If both
                // extras are missing, this becomes an unforced refresh with no delay.
                final long timeMs = intent.getIntExtra("TIME", 0);
                MapClient.requestRefresh(timeMs, force);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals("com.amazon.dcp.sso.action.account.added")
                    || action.equals("com.amazon.dcp.sso.action.account.removed")) {
                // Screen on and account add or remove fetch a fresh token now. refreshNow also
                // clears a pause set earlier by screen off.
                MapClient.refreshNow(true);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off cancels the queued refresh and blocks further scheduling until the
                // next refreshNow or requestRefresh.
                MapClient.pause();
            } else {
                // Every other action asks for an immediate unforced refresh.
                MapClient.refreshNow(false);
            }
        }
    }
}
