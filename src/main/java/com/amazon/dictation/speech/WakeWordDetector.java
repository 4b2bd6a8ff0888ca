package com.amazon.dictation.speech;

/**
 * The speech recognizer contract of {@link com.amazon.dictation.voice.WakeWordDetector}, seen
 * from the side of its user: {@link SpeechCallback} names the recognizer's events as the
 * dictation session handles them, and {@link Listener} hands each event on under that name.
 */
public interface WakeWordDetector extends com.amazon.dictation.voice.WakeWordDetector {

    interface SpeechCallback {
        void onFinalResult(String text);

        void onBufferReceived(byte[] buffer);

        void onCurrentVolume(double value);

        void onBeginningOfSpeech();

        void onPartialResult(String text);

        void onReady();

        void onError();

        void onTerminated();

        void onFirstPreviewResult();

        void onEndOfSpeechByUser();

        void onEndOfSpeech();

        void onSpeechDetected();
    }

    /**
     * The recognizer's listener for a {@link SpeechCallback}. Its end of speech (listening
     * stopped) is the callback's end of speech by the user; the session ends with the
     * recognizer's streaming completed, the callback's end of speech.
     */
    class Listener implements WakeWordStateListener {
        private final SpeechCallback callback;

        public Listener(SpeechCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReadyForSpeech() {
            callback.onReady();
        }

        @Override
        public void onBeginningOfSpeech() {
            callback.onSpeechDetected();
            callback.onBeginningOfSpeech();
            callback.onFirstPreviewResult();
        }

        @Override
        public void onStopListening() {
            // The recognizer stops itself right after this; its end of speech follows.
        }

        @Override
        public void onStreamingCompleted() {
            callback.onEndOfSpeech();
        }

        @Override
        public void onAudioLevel(double level) {
            callback.onCurrentVolume(level);
        }

        @Override
        public void onAudioBuffer(byte[] buffer) {
            callback.onBufferReceived(buffer);
        }

        @Override
        public void onEndOfSpeech() {
            callback.onEndOfSpeechByUser();
        }

        @Override
        public void onError() {
            callback.onError();
        }

        @Override
        public void onResult(String text) {
            callback.onFinalResult(text);
        }

        @Override
        public void onPartialResult(String text) {
            callback.onPartialResult(text);
        }

        @Override
        public void onCanceled() {
            callback.onTerminated();
        }
    }
}
