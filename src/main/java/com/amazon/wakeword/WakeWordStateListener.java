/*
 * Callbacks a client receives for connection, queried state and state changes.
 */
package com.amazon.wakeword;

public interface WakeWordStateListener {
    void onConnected();

    void onStateReceived(WakeWordConstants.State state);

    void onStateChanged(WakeWordConstants.State state, boolean isAlreadyInState);

    void onDisconnected();
}
