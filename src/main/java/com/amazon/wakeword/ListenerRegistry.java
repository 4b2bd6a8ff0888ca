/*
 * Process-wide set of wake word listeners that fans out each service event to all of them. Adding
 * or removing a listener reports the change to a Callbacks object, which the client uses to bind
 * or unbind the service. Notifications iterate a snapshot, so listeners can register or unregister
 * from inside a callback without breaking the loop.
 */
package com.amazon.wakeword;

import com.amazon.util.AppLog;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {
    /**
     * Copy-on-write set: duplicates are ignored and iteration never throws
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<WakeWordStateListener> listeners =
            new CopyOnWriteArraySet<>();
    private static ListenerRegistry instance;
    private static final String TAG = "";

    private final Callbacks callbacks;

    interface Callbacks {
        void onRegistered(WakeWordStateListener listener);

        void onUnregistered(WakeWordStateListener listener);
    }

    private ListenerRegistry(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Only the first caller's callbacks are kept, and later calls get the same instance whatever
     * they pass.
     */
    public static synchronized ListenerRegistry getInstance(Callbacks callbacks) {
        if (instance == null) {
            instance = new ListenerRegistry(callbacks);
        }
        return instance;
    }

    void notifyStateReceived(final WakeWordConstants.State state) {
        AppLog.info(TAG, "notifyOnWakeWordStateReceived");

        for (WakeWordStateListener listener : listeners) {
            listener.onStateReceived(state);
        }
    }

    void notifyStateChanged(final WakeWordConstants.State state, final boolean isAlreadyInState) {
        AppLog.info(TAG, "notifyOnWakeWordStateChanged");

        for (WakeWordStateListener listener : listeners) {
            listener.onStateChanged(state, isAlreadyInState);
        }
    }

    /**
     * Callbacks fire only when the set changed, so re-adding a known listener triggers nothing.
     */
    void addListener(WakeWordStateListener listener) {
        boolean added = listeners.add(listener);
        if (added) {
            callbacks.onRegistered(listener);
        }
    }

    boolean hasListeners() {
        return listeners.size() > 0;
    }

    /**
     * Removing an unknown listener is a silent no-op with no callback.
     */
    void removeListener(WakeWordStateListener listener) {
        boolean removed = listeners.remove(listener);
        if (removed) {
            callbacks.onUnregistered(listener);
        }
    }

    boolean hasSingleListener() {
        return listeners.size() == 1;
    }

    void notifyConnected() {
        AppLog.info(TAG, "notifyOnConnected");

        for (WakeWordStateListener listener : listeners) {
            listener.onConnected();
        }
    }

    void notifyDisconnected() {
        AppLog.info(TAG, "notifyOnDisconnected");

        for (WakeWordStateListener listener : listeners) {
            listener.onDisconnected();
        }
    }
}
