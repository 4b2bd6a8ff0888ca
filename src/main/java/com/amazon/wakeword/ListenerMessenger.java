/*
 * Builds a Messenger whose handler forwards service replies to the shared registry, so every
 * registered listener hears state replies and changes. The client sets this Messenger as replyTo
 * on its requests.
 */
package com.amazon.wakeword;

import android.os.Messenger;

public class ListenerMessenger {
    private final Messenger messenger;
    private final ListenerRegistry registry;

    public ListenerMessenger(ListenerRegistry registry) {
        this.registry = registry;
        this.messenger = new Messenger(new WakeWordHandler(new WakeWordStateListener() {

            // Connect and disconnect reach listeners through the client's ServiceConnection
            // instead, so these stay empty.
            @Override
            public void onConnected() {
            }

            @Override
            public void onStateReceived(WakeWordConstants.State state) {
                ListenerMessenger.this.registry.notifyStateReceived(state);
            }

            @Override
            public void onStateChanged(WakeWordConstants.State state, boolean isAlreadyInState) {
                ListenerMessenger.this.registry.notifyStateChanged(state, isAlreadyInState);
            }

            @Override
            public void onDisconnected() {
            }
        }));
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
