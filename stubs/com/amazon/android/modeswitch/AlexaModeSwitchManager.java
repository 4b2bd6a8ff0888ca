package com.amazon.android.modeswitch;

/**
 * Stand-in for the device's voice-assistant mode switch service ("alexa_modeswitch"). No system
 * service hands it out here, so the keyboard's lookup finds none; the members are what the
 * keyboard calls when there is one.
 */
public class AlexaModeSwitchManager {
    /** Told about switches between the normal and the voice-assistant mode. */
    public interface AlexaModeSwitchCallback {
        void onModeSwitchComplete(int mode);

        void onModeSwitchFailure(int mode, int reason);

        void onModeSwitching(int mode);
    }

    /** 0: the normal mode. */
    public int getMode() {
        return 0;
    }

    public void registerCallback(AlexaModeSwitchCallback callback) {
    }

    public void deRegisterCallback(AlexaModeSwitchCallback callback) {
    }
}
