package com.amazon.blueshift.bluefront.android.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;
import com.amazon.blueshift.bluefront.android.audio.encoder.L16PcmEncoder;
import com.amazon.blueshift.bluefront.android.vad.VADException;

import java.io.IOException;

/**
 * Records 16-bit PCM through an AudioRecord in the thread that calls {@link #startRecording()},
 * 100 ms at a time. Each buffer goes to the listener (as little-endian bytes, with its level) and
 * then to the subclass's {@link #postAudioRecordingProcessing}; recording goes on while
 * {@link #isInValidStateToContinueRecording()} holds.
 */
public abstract class AudioRecorder implements AudioSource {

    protected static final String TAG = AudioRecorder.class.getSimpleName();

    private final MediaType mContentType;
    private final int mSampleRate;
    private final AudioRecord mAudioRecord;
    private final L16PcmEncoder mPcm = new L16PcmEncoder();

    private volatile boolean mCancelled;
    private volatile AudioSourceListener mListener = new AudioSourceListener.NullListener();

    /**
     * Records from the microphone, tuned for speech recognition.
     *
     * @param bufferSize the AudioRecord's buffer, in bytes
     * @param channelConfig an AudioFormat.CHANNEL_IN_* value
     * @param audioFormat an AudioFormat.ENCODING_* value
     */
    protected AudioRecorder(final Context context, final MediaType contentType, final int bufferSize, final int sampleRate,
            final int channelConfig, final int audioFormat) throws AudioSourceException {
        this(context, contentType, bufferSize, sampleRate, newAudioRecord(sampleRate, channelConfig, audioFormat, bufferSize));
    }

    protected AudioRecorder(final Context context, final MediaType contentType, final int bufferSize, final int sampleRate,
            final AudioRecord audioRecord) {
        mContentType = Preconditions.checkNotNull(contentType, "Content type cannot be null");
        mSampleRate = sampleRate;
        mAudioRecord = Preconditions.checkNotNull(audioRecord, "AudioRecord cannot be null");
    }

    private static AudioRecord newAudioRecord(final int sampleRate, final int channelConfig, final int audioFormat,
            final int bufferSize) throws AudioSourceException {
        try {
            return new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (final IllegalArgumentException e) {
            throw new AudioSourceException("Cannot create the audio recorder", e);
        }
    }

    /**
     * Records until the subclass says to stop or {@link #cancel()} is called, then releases the
     * AudioRecord and the subclass's components, also when recording fails.
     */
    public void startRecording() throws AudioSourceException, VADException, IOException {
        final short[] buffer = new short[Math.max(1, mSampleRate / 10)];
        final AudioSourceListener listener = mListener;
        try {
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new AudioSourceException("Audio recorder is not initialized");
            }
            mAudioRecord.startRecording();
            listener.onReadyForSpeech();
            while (isInValidStateToContinueRecording()) {
                final int samplesRead = mAudioRecord.read(buffer, 0, buffer.length);
                if (samplesRead > 0) {
                    listener.onBufferReceived(mPcm.encode(buffer, samplesRead));
                    listener.onRmsChanged(rmsdB(buffer, samplesRead));
                }
                postAudioRecordingProcessing(samplesRead, buffer, listener);
            }
        } finally {
            try {
                mAudioRecord.stop();
            } catch (final IllegalStateException e) {
                Log.w(TAG, "Recorder was not recording", e);
            }
            mAudioRecord.release();
            setPostRecordingFields();
            cleanUpUtilityComponents();
        }
    }

    private static float rmsdB(final short[] samples, final int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return (float) (10 * Math.log10(Math.max(sum / count, 1.0) / (32768.0 * 32768.0)));
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public MediaType getContentType() {
        return mContentType;
    }

    @Override
    public void setAudioSourceListener(final AudioSourceListener audioSourceListener) {
        mListener = Preconditions.checkNotNull(audioSourceListener, "listener cannot be null");
    }

    /** Releases what the subclass holds once recording has stopped. */
    protected abstract void cleanUpUtilityComponents() throws IOException;

    /** @return whether to read another buffer */
    protected abstract boolean isInValidStateToContinueRecording();

    /**
     * Handles one buffer.
     *
     * @param samplesRead what AudioRecord.read returned: the samples read, or an error code
     */
    protected abstract void postAudioRecordingProcessing(int samplesRead, short[] audioBuffer, AudioSourceListener listener)
            throws AudioSourceException, VADException;

    /** Sets the subclass's fields once recording has stopped. */
    protected abstract void setPostRecordingFields();
}
