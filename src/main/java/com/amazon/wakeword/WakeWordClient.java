/*
 * Singleton client that binds to a remote wake word service on demand and sends it state change
 * requests. Binding starts when the first listener registers, and each later listener either gets
 * onConnected at once or waits for the connection. Service replies come back through the listener
 * messenger into the registry. When the last listener leaves, the client unbinds and resets its
 * connection state. Requests are valid only after the connection has been established.
 */
package com.amazon.wakeword;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amazon.util.AppLog;

public class WakeWordClient {
    private final Context context;
    private Messenger serviceMessenger;
    private final Messenger replyMessenger;
    private static WakeWordClient instance;
    private static final String TAG = "";
    private boolean bound;

    /**
     * The anonymous callbacks read listenerRegistry and bound at call time, after construction has
     * finished.
     */
    private final ListenerRegistry listenerRegistry =
            ListenerRegistry.getInstance(new ListenerRegistry.Callbacks() {
                @Override
                public void onRegistered(WakeWordStateListener listener) {
                    AppLog.info(TAG, "onRegistered");

                    // Already connected, so the new listener is told right away instead of waiting
                    // for onServiceConnected.
                    if (bound) {
                        listener.onConnected();
                    } else {
                        // The listener was added before this callback runs, so a size of one means
                        // this is the first listener and binding should start. Other listeners
                        // wait for notifyConnected.
                        if (listenerRegistry.hasSingleListener()) {
                            bindToService();
                        } else {
                            AppLog.info(TAG, "Waiting to bind");
                        }
                    }
                }

                @Override
                public void onUnregistered(WakeWordStateListener listener) {
                    AppLog.info(TAG, "onUnregistered");

                    // The removed listener is no longer in the set, so it is told directly.
                    listener.onDisconnected();

                    // Unbinding happens only when no listeners remain, so earlier listeners keep
                    // the connection.
                    if (!listenerRegistry.hasListeners()) {
                        unbindFromService();
                        bound = false;
                        serviceMessenger = null;
                    }
                }
            });

    /**
     * Keeps bound and serviceMessenger in step with the system binding and relays both events to
     * every listener.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLog.info(TAG, "onServiceDisconnected()");

            bound = false;
            serviceMessenger = null;

            listenerRegistry.notifyDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder bdr) {
            AppLog.info(TAG, "onServiceConnected()");

            bound = true;
            // Wraps the service binder so requests can be sent to it.
            serviceMessenger = new Messenger(bdr);

            listenerRegistry.notifyConnected();
        }
    };

    private WakeWordClient(Context context) {
        this.context = context;
        // Replies to requests go to this messenger, whose handler feeds the same registry.
        final ListenerMessenger listenerMessenger = new ListenerMessenger(listenerRegistry);
        this.replyMessenger = listenerMessenger.getMessenger();
    }

    /**
     * The context from the first call is kept and later contexts are ignored.
     */
    public synchronized static WakeWordClient getInstance(Context context) {
        if (instance == null) {
            instance = new WakeWordClient(context);
        }
        return instance;
    }

    private void bindToService() {
        AppLog.info(TAG, "bindToWakeWordClientService()");

        Intent intent = new Intent();
        // Explicit component name, so only that service in that package is bound; BIND_AUTO_CREATE
        // starts it if needed.
        intent.setClassName("com.amazon.tablet.voiceassistant",
                "com.amazon.tablet.voiceassistant.wakewordservice.WakeWordClientService");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        AppLog.info(TAG, "unbindToWakeWordClientService()");

        // A non-null messenger shows that onServiceConnected ran, so the binding exists.
        if (serviceMessenger != null) {
            context.unbindService(connection);
        }
    }

    private void enforceConnection() {
        AppLog.info(TAG, "enforceConnection()");

        // Throws unless onServiceConnected has run, so serviceMessenger is non-null below.
        if (!bound) {
            AppLog.error(TAG, "enforceConnection() | called before register()");
            throw new RuntimeException("Request sent before calling register(). " +
                    "Make sure you receive onConnected() callback before sending requests");
        }
    }

    public void requestWakeWordStateChange(WakeWordConstants.State requestedState)
            throws RemoteException {
        AppLog.info(TAG, "requestWakeWordStateChange() | requestedState: " + requestedState);

        enforceConnection();

        // Message code 2: state change request
        Message message = Message.obtain(null, 2);

        // The numeric state code, for example 1 for STOP_RECORDING.
        message.arg1 = requestedState.getValue();
        // Tells the service where to send its reply and change messages.
        message.replyTo = replyMessenger;

        serviceMessenger.send(message);
    }

    public void register(WakeWordStateListener listener) {
        AppLog.info(TAG, "register()");

        listenerRegistry.addListener(listener);
    }

    public void unregister(WakeWordStateListener listener) {
        AppLog.info(TAG, "unregister()");

        listenerRegistry.removeListener(listener);
    }
}
