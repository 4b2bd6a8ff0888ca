package com.amazon.tablet.voiceassistant.wakewordservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the device's wake-word service, which WakeWordClient binds when the device has the
 * wake-word feature; the detector itself can't be had here. It keeps the detector's state and
 * answers the Messenger protocol: a request (what 2, arg1 the state: 0 recording, 1 stopped) is
 * answered with a state change (what 4, arg1 the state, arg2 1 when it was already in that state).
 */
public class WakeWordClientService extends Service {
    private int state = 0;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message request) {
            if (request.what != 2) {
                super.handleMessage(request);
                return;
            }
            int alreadyInState = request.arg1 == state ? 1 : 0;
            state = request.arg1;
            try {
                request.replyTo.send(Message.obtain(null, 4, state, alreadyInState));
            } catch (RemoteException e) {
                Log.w("WakeWordStandIn", "client gone", e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
