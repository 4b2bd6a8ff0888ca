package com.amazon.blueshift.bluefront.android.vad;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.bluefront.android.vad.config.VADConfig;

/**
 * Energy voice activity detector. The samples are cut into 10 ms frames; a frame is speech when
 * its RMS reaches {@link #SPEECH_RMS} times the threshold. Speech begins (STARTPOINTED) once
 * speech frames have run for the config's start-pointing time, and ends (ENDPOINTED, which then
 * stays) once silent frames have run for its end-pointing time. The DNN model that DnnVADConfig
 * was made for can't be had here; its threshold scales the energy level instead.
 */
public class VoiceActivityDetector {

    public enum VADState {
        NOT_STARTPOINTED, STARTPOINTED, ENDPOINTED
    }

    /** RMS of a speech frame at threshold 1.0, on the 16-bit scale: about -40 dBFS. */
    public static final double SPEECH_RMS = 330.0;

    private static final int FRAME_MS = 10;

    private final int mFrameSamples;
    private final int mStartFrames;
    private final int mEndFrames;
    private final double mSpeechSumOfSquares;

    private VADState mState = VADState.NOT_STARTPOINTED;
    // Frames in a row of speech (before the start point) or of silence (after it)
    private int mRun;
    private double mSumOfSquares;
    private int mFrameFill;

    public VoiceActivityDetector(final VADConfig config, final float threshold, final int sampleRate) {
        Preconditions.checkNotNull(config, "VAD config cannot be null");
        mFrameSamples = sampleRate * FRAME_MS / 1000;
        mStartFrames = toFrames(config.getStartpointingThreshold());
        mEndFrames = toFrames(config.getEndpointingThreshold());
        final double speechRms = SPEECH_RMS * threshold;
        mSpeechSumOfSquares = speechRms * speechRms * mFrameSamples;
    }

    private static int toFrames(final int milliseconds) {
        return Math.max(1, (milliseconds + FRAME_MS - 1) / FRAME_MS);
    }

    /**
     * Runs the first count samples through the detector.
     *
     * @return the state after them
     */
    public VADState processSamples(final short[] samples, final int count) throws VADException {
        if (samples == null || count < 0 || count > samples.length) {
            throw new VADException("Cannot process " + count + " samples");
        }
        for (int i = 0; i < count; i++) {
            mSumOfSquares += (double) samples[i] * samples[i];
            if (++mFrameFill == mFrameSamples) {
                onFrame(mSumOfSquares >= mSpeechSumOfSquares);
                mSumOfSquares = 0;
                mFrameFill = 0;
            }
        }
        return mState;
    }

    private void onFrame(final boolean speech) {
        if (mState == VADState.NOT_STARTPOINTED) {
            mRun = speech ? mRun + 1 : 0;
            if (mRun >= mStartFrames) {
                mState = VADState.STARTPOINTED;
                mRun = 0;
            }
        } else if (mState == VADState.STARTPOINTED) {
            mRun = speech ? 0 : mRun + 1;
            if (mRun >= mEndFrames) {
                mState = VADState.ENDPOINTED;
            }
        }
    }
}
