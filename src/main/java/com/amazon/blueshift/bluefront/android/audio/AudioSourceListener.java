package com.amazon.blueshift.bluefront.android.audio;

/**
 * Receives the events of an AudioSource while it records.
 */
public interface AudioSourceListener {

    void onReadyForSpeech();

    void onBeginningOfSpeech();

    /**
     * @param rmsdB the level of the last buffer, in dB relative to full scale
     */
    void onRmsChanged(float rmsdB);

    /**
     * @param buffer the last buffer recorded, as 16-bit little-endian PCM
     */
    void onBufferReceived(byte[] buffer);

    void onSilenceDetected();

    void onNoSpeechTimeout();

    void onMaxSpeechTimeout();

    /**
     * Listener that ignores every event.
     */
    class NullListener implements AudioSourceListener {
        @Override
        public void onReadyForSpeech() {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(final float rmsdB) {
        }

        @Override
        public void onBufferReceived(final byte[] buffer) {
        }

        @Override
        public void onSilenceDetected() {
        }

        @Override
        public void onNoSpeechTimeout() {
        }

        @Override
        public void onMaxSpeechTimeout() {
        }
    }
}
