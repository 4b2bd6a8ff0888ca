/*
 * Keeps one process-wide client that fetches the OAuth access token for the device's current
 * account and keeps it fresh. Each fetch runs from a message on a main-looper handler. fetchToken
 * asks TokenManagement for the token, and its callback stores the result and queues the next
 * fetch. That fetch comes 285 s after a success, or after a growing delay after an error.
 * AccountChangeReceiver and addListener drive the schedule through refreshNow, requestRefresh and
 * pause. Listeners hear onTokenUpdated after each successful fetch and on each account change.
 * initialize2 must run before getInstance returns a client, and shutdown stops both the handler
 * and the receiver.
 */
package com.amazon.dictation.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fetches and periodically refreshes the MAP OAuth access token for the current account.
 */
public class MapClient {
    /**
     * Set by initialize2 and cleared by shutdown. The static helpers do nothing while it is null.
     */
    private static MapClient instance;

    private final MAPAccountManager accountManager;
    private final TokenManagement tokenManagement;
    private final AccountChangeReceiver accountReceiver;
    private final RefreshHandler refreshHandler;
    private final ArrayList<TokenListener> listeners = new ArrayList<>();
    private String account = null;
    private String token = null;
    /**
     * Count of consecutive token errors, capped at 60, used as the retry delay in seconds. It is
     * reset on success.
     */
    private int failures = 0;

    private MapClient(final Context context) {
        // A missing MAP class here surfaces as NoClassDefFoundError, which initialize2 catches.
        MAPInit.getInstance(context).initialize();
        this.accountManager = new MAPAccountManager(context);
        this.tokenManagement = new TokenManagement(context);
        this.accountReceiver = new AccountChangeReceiver(context);
        // The handler uses the main looper, so fetchToken and the token store both run on the main
        // thread.
        this.refreshHandler = new RefreshHandler(this, Looper.getMainLooper());
    }

    public synchronized static MapClient getInstance() {
        return instance;
    }

    public synchronized static boolean initialize2(final Context context) {
        // Later calls keep the first client and ignore the new context.
        if (instance != null) {
            return true;
        }
        try {
            instance = new MapClient(context);
            return true;
        } catch (final NoClassDefFoundError er) {
            Log.w("BSTN_MapClient", "Can not find MapClient classes", er);
            return false;
        }
    }


    // set the account if it’s new or changed
    private void setAccount(final String account) {
        // TextUtils.equals treats two nulls as equal. Listeners get true only on a real change,
        // including a change to or from null.
        if (! TextUtils.equals(this.account, account)) {
            this.account = account;
            for (TokenListener listener : this.listeners) {
                listener.onTokenUpdated(true);
            }
        }
    }

    private void scheduleRefresh(final long time, final boolean forceRefresh) {
        // A forced request always replaces whatever is queued. An unforced one is dropped while
        // any refresh is queued, so it can neither cancel a forced one nor delay an earlier one.
        if (forceRefresh || !refreshHandler.hasPendingRefresh()) {
            refreshHandler.scheduleMessage(time, forceRefresh);
        }
    }

    private void fetchToken(final boolean forceRefresh) {
        setAccount(this.accountManager.getAccount());
        // With no signed-in account, a forced retry runs every 1000 ms until one appears.
        if (TextUtils.isEmpty(this.account)) {
            Log.w("BSTN_MapClient", "empty account, retry in 1000");
            scheduleRefresh(1000, true);
            return;
        }
        final Bundle params = new Bundle();
        // Requests a 300000 ms TTL. The success path refreshes at 285000 ms, which is 15000 ms
        // ahead of that.
        params.putLong("com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec", 300000L);
        if (forceRefresh) {
            params.putBoolean("com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken", true);
        }
        this.tokenManagement.getToken(this.account, "com.amazon.dcp.sso.token.oauth.amazon.access_token", params, new Callback() {
            @Override
            public void onError(final Bundle result) {
                final int errorCode = result.getInt("com.amazon.dcp.sso.ErrorCode");
                final String errorMessage = result.getString("com.amazon.dcp.sso.ErrorMessage");
                Log.e("BSTN_MapClient", "Error getting token: errorCode=" + errorCode + " errorMessage=" + errorMessage);
                // The first error retries after 1000 ms and the second after 2000 ms. From the
                // 60th error on, every retry waits 60000 ms.
                failures = Math.min(60, failures + 1);
                scheduleRefresh(failures * 1000, true);
            }

            @Override
            public void onSuccess(final Bundle bundle) {
                // value_key holds the token string. Resetting failures makes the next error start
                // again at one second.
                final String oauth = bundle.getString("value_key");
                failures = 0;
                notifyTokenUpdated(oauth);
                scheduleRefresh(285000, false);
            }
        });
    }

    /**
     * The flag is true from setAccount when the account changes, and from notifyTokenUpdated when
     * the token has changed.
     */
    public interface TokenListener {
        // thread safe method: called in MapClient Looper
        // it's the listener responsibility to dispatch if listener is not in Looper
        void onTokenUpdated(boolean newToken);
    }

    /**
     * Stores the token on the handler's looper and notifies the listeners.
     */
    private void notifyTokenUpdated(final String token) {
        // Posting keeps the token write and the listener calls on the handler's looper, whichever
        // thread runs the callback.
        this.refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean sameToken = TextUtils.equals(MapClient.this.token, token);
                MapClient.this.token = token;
                for (final TokenListener listener : MapClient.this.listeners) {
                    // Listeners hear every success; the flag is false when the new token equals
                    // the stored one.
                    listener.onTokenUpdated(!sameToken);
                }
            }
        });
    }

    public void addListener(final TokenListener tokenListener) {
        this.listeners.add(tokenListener);
        // A new listener triggers an immediate forced fetch, so it gets a current token.
        scheduleRefresh(0, true);
    }

    public boolean hasAccount() {
        return !TextUtils.isEmpty(this.account);
    }

    public synchronized boolean isAuthenticated() {
        // True only when both an account and a non-empty token are present.
        return hasAccount() && !TextUtils.isEmpty(this.token);
    }

    public synchronized String getToken() {
        return this.token;
    }

    public String getAccount() {
        return this.account;
    }

    private static class RefreshHandler extends Handler {
        private static final int MSG_REFRESH = 1;
        /**
         * Held weakly; handleMessage skips the fetch once the client has been collected.
         */
        private final WeakReference<MapClient> owner;
        /**
         * Volatile because pause and resume are called from threads other than the looper.
         */
        private volatile boolean paused = false;

        RefreshHandler(final MapClient owner, final Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        void pause() {
            cancelMessages();
            // Queued messages are removed first, and after that scheduleMessage ignores calls
            // until resume.
            paused = true;
        }

        void scheduleMessage(final long time, final boolean forceRefresh) {
            if (paused) {
                return;
            }
            // At most one MSG_REFRESH is queued at a time, and a new one replaces the old one
            // along with its delay.
            cancelMessages();
            sendMessageDelayed(obtainMessage(MSG_REFRESH, forceRefresh), time);
        }

        void resume() {
            paused = false;
        }

        void cancelMessages() {
            removeMessages(MSG_REFRESH);
        }

        boolean hasPendingRefresh() {
            return hasMessages(MSG_REFRESH);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what != MSG_REFRESH) {
                super.handleMessage(msg);
                return;
            }
            final MapClient client = this.owner.get();
            if (client != null) {
                // msg.obj is the forceRefresh Boolean boxed by obtainMessage in scheduleMessage.
                client.fetchToken((boolean) msg.obj);
            }
        }
    }

    public static void pause() {
        if (instance != null) {
            instance.refreshHandler.pause();
        }
    }

    static void requestRefresh(final long time, final boolean forceRefresh) {
        if (instance != null) {
            // Resuming first lets a request made after pause actually schedule.
            instance.refreshHandler.resume();
            instance.scheduleRefresh(time, forceRefresh);
        }
    }

    public static synchronized void refreshNow(final boolean forceRefresh) {
        requestRefresh(0, forceRefresh);
    }

    private void stopAccountReceiver() {
        if (this.accountReceiver != null) {
            this.accountReceiver.stop();
        }
    }

    public static synchronized void shutdown() {
        if (instance != null) {
            // Pausing cancels queued fetches, so none run after the singleton is cleared. A later
            // initialize2 builds a new client and receiver.
            instance.refreshHandler.pause();
            instance.stopAccountReceiver();
            instance = null;
        }
    }
}
