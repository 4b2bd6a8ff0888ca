package com.amazon.dictation.voice;

import android.content.Context;
import android.os.Bundle;

/**
 * A speech recognizer: it listens for one utterance at a time and reports what it hears to a
 * {@link WakeWordStateListener}.
 */
public interface WakeWordDetector {
    boolean initialize(Context context);

    void release();

    void startListening(String localeTag, String profile, Bundle extras, WakeWordStateListener listener);

    void stopListening();

    void cancel();

    boolean isListening();

    /**
     * Events of one recognition, in the order they come: ready, speech begins, levels and
     * buffers, partial results, end of speech (stopped by the user or the detector), results,
     * streaming completed. An error or a cancel ends it early.
     */
    interface WakeWordStateListener {
        void onReadyForSpeech();

        void onBeginningOfSpeech();

        void onStopListening();

        void onStreamingCompleted();

        void onAudioLevel(double level);

        void onAudioBuffer(byte[] buffer);

        void onEndOfSpeech();

        void onError();

        void onResult(String text);

        void onPartialResult(String text);

        void onCanceled();
    }
}
