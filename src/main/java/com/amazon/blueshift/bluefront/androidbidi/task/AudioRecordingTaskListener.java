/*
 * Callback contract for an audio recording task. It reports readiness, the start of speech, level
 * changes, captured buffers, silence, errors and the no-speech and max-speech timeouts.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;

public interface AudioRecordingTaskListener {

    void onReadyForSpeech();

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onBufferReceived(byte[] buffer);

    void onSilenceDetected();

    void onError(BidiClientException error);

    void onNoSpeechTimeout();

    void onMaxSpeechTimeout();

}
