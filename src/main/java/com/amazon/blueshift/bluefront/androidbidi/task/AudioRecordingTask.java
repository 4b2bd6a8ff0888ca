/*
 * Runs the recorder on the task's background thread and replays its events to an
 * AudioRecordingTaskListener on the main thread. doInBackground installs a listener that turns
 * each recorder callback into a Progress holding a state and its payload, then blocks in
 * startRecording. AsyncTask delivers the published updates to onProgressUpdate, which casts each
 * payload back to the type its state was published with. A failure of startRecording is logged and
 * reported as an Error state carrying a BidiClientException.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.bluefront.android.audio.AudioSourceListener;
import com.amazon.blueshift.bluefront.android.audio.BluefrontAudioRecorder;
import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;

/**
 * Records in the background and hands the recorder's events to the listener on the main thread.
 */
public class AudioRecordingTask extends AsyncTask<Void, Progress<AudioRecordingTask.RecordingState>, Void> {

    private static final String TAG = AudioRecordingTask.class.getSimpleName();

    public enum RecordingState {
        ReadyForSpeech, BeginningOfSpeech, RmsChanged, BufferReceived, SilenceDetected, NoSpeechTimeout, MaxSpeechTimeout, Error
    }

    private final BluefrontAudioRecorder mRecorder;
    private final AudioRecordingTaskListener mListener;

    public AudioRecordingTask(final BluefrontAudioRecorder recorder, final AudioRecordingTaskListener listener) {
        mRecorder = Preconditions.checkNotNull(recorder, "Recorder cannot be null.");
        mListener = Preconditions.checkNotNull(listener, "Listener for audio recording task cannot be null.");
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // The listener must be in place before startRecording, or the first events would go to the
        // old listener.
        mRecorder.setAudioSourceListener(new AudioSourceListener() {
            @Override
            public void onReadyForSpeech() {
                publish(RecordingState.ReadyForSpeech, null);
            }

            @Override
            public void onBeginningOfSpeech() {
                publish(RecordingState.BeginningOfSpeech, null);
            }

            @Override
            public void onRmsChanged(final float rmsdB) {
                // The float is boxed to Float here; onProgressUpdate casts it back, so the state
                // and payload type must stay paired.
                publish(RecordingState.RmsChanged, rmsdB);
            }

            @Override
            public void onBufferReceived(final byte[] buffer) {
                // The array itself is handed on, so the listener gets the same object the recorder
                // passed.
                publish(RecordingState.BufferReceived, buffer);
            }

            @Override
            public void onSilenceDetected() {
                publish(RecordingState.SilenceDetected, null);
            }

            @Override
            public void onNoSpeechTimeout() {
                publish(RecordingState.NoSpeechTimeout, null);
            }

            @Override
            public void onMaxSpeechTimeout() {
                publish(RecordingState.MaxSpeechTimeout, null);
            }
        });
        try {
            mRecorder.startRecording();
        } catch (final Exception e) {
            Log.w(TAG, "Recording failed", e);
            publish(RecordingState.Error, new BidiClientException("Error while recording audio", e));
        }
        return null;
    }

    /**
     * Unchecked because publishProgress takes a generic varargs array.
     */
    @SuppressWarnings("unchecked")
    private void publish(final RecordingState state, final Object payload) {
        publishProgress(new Progress<>(state, payload));
    }

    @Override
    protected void onProgressUpdate(final Progress<RecordingState>... updates) {
        // AsyncTask may deliver several updates in one call, and they are handled in the order
        // they were published.
        for (final Progress<RecordingState> update : updates) {
            final Object payload = update.getPayload();
            switch (update.getState()) {
                case ReadyForSpeech:
                    mListener.onReadyForSpeech();
                    break;
                case BeginningOfSpeech:
                    mListener.onBeginningOfSpeech();
                    break;
                case RmsChanged:
                    mListener.onRmsChanged((Float) payload);
                    break;
                case BufferReceived:
                    mListener.onBufferReceived((byte[]) payload);
                    break;
                case SilenceDetected:
                    mListener.onSilenceDetected();
                    break;
                case NoSpeechTimeout:
                    mListener.onNoSpeechTimeout();
                    break;
                case MaxSpeechTimeout:
                    mListener.onMaxSpeechTimeout();
                    break;
                // Error is the only state without its own case, and its payload is always the
                // BidiClientException published in doInBackground.
                default:
                    mListener.onError((BidiClientException) payload);
                    break;
            }
        }
    }
}
