package com.amazon.android.modeswitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's voice-assistant mode switch service ("alexa_modeswitch"). Devices
 * without it hand out no such system service, and the keyboard's lookup finds none; a host that
 * plays such a device registers one under that name. switchMode is the device switching modes:
 * the registered callbacks hear of it, as from the system service.
 */
public class AlexaModeSwitchManager {
    /** Told about switches between the normal and the voice-assistant mode. */
    public interface AlexaModeSwitchCallback {
        void onModeSwitchComplete(int mode);

        void onModeSwitchFailure(int mode, int reason);

        void onModeSwitching(int mode);
    }

    private final List<AlexaModeSwitchCallback> mCallbacks = new ArrayList<>();
    private int mMode;

    /** 0: the normal mode. */
    public synchronized int getMode() {
        return mMode;
    }

    public synchronized void registerCallback(AlexaModeSwitchCallback callback) {
        mCallbacks.add(callback);
    }

    public synchronized void deRegisterCallback(AlexaModeSwitchCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The device switches to mode. */
    public void switchMode(int mode) {
        List<AlexaModeSwitchCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (AlexaModeSwitchCallback callback : callbacks) {
            callback.onModeSwitching(mode);
        }
        synchronized (this) {
            mMode = mode;
        }
        for (AlexaModeSwitchCallback callback : callbacks) {
            callback.onModeSwitchComplete(mode);
        }
    }
}
