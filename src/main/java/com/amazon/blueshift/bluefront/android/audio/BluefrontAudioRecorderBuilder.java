package com.amazon.blueshift.bluefront.android.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.bluefront.android.audio.encoder.AudioEncoder;
import com.amazon.blueshift.bluefront.android.vad.VoiceActivityDetector;
import com.amazon.blueshift.bluefront.android.vad.config.DnnVADConfig;

/**
 * Builds a BluefrontAudioRecorder that records 16 kHz mono PCM from the microphone, with a voice
 * activity detector made from the VAD config (DnnVADConfig's defaults unless one is given).
 */
public class BluefrontAudioRecorderBuilder {

    private static final int SAMPLE_RATE = 16000;
    /** The detector's threshold when the config gives none. */
    private static final float DEFAULT_VAD_THRESHOLD = 1.0f;
    /** One second of audio, so that 100 ms reads never overrun the recorder. */
    private static final int BUFFER_SIZE = 2 * SAMPLE_RATE;

    private final Context mContext;
    private DnnVADConfig mVADConfig = new DnnVADConfig();
    private AudioTimeouts mAudioTimeouts;
    private AudioEncoder mAudioEncoder;

    public BluefrontAudioRecorderBuilder(final Context context) {
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public BluefrontAudioRecorderBuilder dnnVADConfig(final DnnVADConfig config) {
        mVADConfig = Preconditions.checkNotNull(config, "VAD config cannot be null");
        return this;
    }

    public BluefrontAudioRecorderBuilder audioTimeouts(final AudioTimeouts audioTimeouts) {
        mAudioTimeouts = audioTimeouts;
        return this;
    }

    public BluefrontAudioRecorderBuilder audioEncoder(final AudioEncoder audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    public BluefrontAudioRecorder build() throws AudioSourceException {
        Preconditions.checkNotNull(mAudioEncoder, "AudioEncoder cannot be null");
        final Optional<Float> threshold = mVADConfig.getThreshold();
        final VoiceActivityDetector vad = new VoiceActivityDetector(mVADConfig,
                threshold.isPresent() ? threshold.get() : DEFAULT_VAD_THRESHOLD, SAMPLE_RATE);
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return new BluefrontAudioRecorder(mContext, mAudioEncoder, vad, mAudioTimeouts, Math.max(minBufferSize, BUFFER_SIZE));
    }
}
