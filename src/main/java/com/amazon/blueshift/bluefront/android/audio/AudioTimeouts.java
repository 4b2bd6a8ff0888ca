package com.amazon.blueshift.bluefront.android.audio;

/**
 * The recorder's timeouts, in milliseconds: how long to wait for speech to begin, and how long
 * speech may last.
 */
public class AudioTimeouts {

    private final int mNoSpeechTimeout;
    private final int mMaxSpeechTimeout;

    public AudioTimeouts(final int noSpeechTimeout, final int maxSpeechTimeout) {
        mNoSpeechTimeout = noSpeechTimeout;
        mMaxSpeechTimeout = maxSpeechTimeout;
    }

    public int getNoSpeechTimeout() {
        return mNoSpeechTimeout;
    }

    public int getMaxSpeechTimeout() {
        return mMaxSpeechTimeout;
    }
}
