/*
 * Describes mono 8-bit mu-law audio at 8 kHz or 16 kHz, with one byte per sample and per frame.
 * Bytes, samples and frames therefore coincide, and bytesPerSecond equals the sample rate. The
 * rate is written into the media type under its primary alias and into the AudioFormat. The nested
 * Factory accepts an audio/ulaw media type with exactly one supported rate across all rate
 * aliases, or an AudioFormat that matches a freshly built instance at the same rate. Unsupported
 * rates give null on the AudioFormat path and an exception on the media type path.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;

public class ULawFormat extends DataFormat {
    public static final MediaType AUDIO_ULAW_MEDIA_TYPE = MediaType.parse("audio/ulaw");
    private static final int CHANNEL_COUNT = 1;
    private static final boolean IS_BIG_ENDIAN = false;
    private static final int FRAME_SIZE_BYTES = 1;
    private static final int SAMPLE_SIZE_BYTES = 1;
    private static final int SAMPLE_SIZE_BITS = SAMPLE_SIZE_BYTES * 8;
    
    private final float sampleRateHz;
    private final float frameRateHz;
    private final int bytesPerSecond;
    
    public ULawFormat(final float sampleRateHz) {
        super(
                AUDIO_ULAW_MEDIA_TYPE
                    .withParameter(
                            MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),
                            String.valueOf(sampleRateHz)),
                new AudioFormat(
                        AudioFormat.Encoding.ULAW,
                        sampleRateHz,
                        SAMPLE_SIZE_BITS,
                        CHANNEL_COUNT,
                        FRAME_SIZE_BYTES,
                        sampleRateHz,
                        IS_BIG_ENDIAN));
        
        // Runs after super, so the AudioFormat is built first, and only then does any rate other
        // than 8000 or 16000 throw IllegalArgumentException.
        Preconditions.checkArgument(sampleRateHz == 16_000 || sampleRateHz == 8_000);

        this.sampleRateHz = sampleRateHz;
        // With one byte per frame and per sample, this is just the rate: 8000 Hz gives 8000 bytes
        // per second.
        this.bytesPerSecond = (int)(this.sampleRateHz * FRAME_SIZE_BYTES / SAMPLE_SIZE_BYTES);
        this.frameRateHz = sampleRateHz;
    }
    
    @Override
    public int convertBytesToSamples(int bytes) {
        return Math.max(bytes, 0) / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean shouldRound) {
        return convertBytesToSamples(bytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // Long arithmetic avoids int overflow. At 8000 bytes per second, 250 ms gives 2000 bytes.
        return (int) ((long) Math.max(milliseconds, 0) * bytesPerSecond / 1000L);
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // Negative offsets clamp to 0. At 8000 bytes per second, 2000 bytes gives 250 ms.
        return (int) ((long) Math.max(offset, 0) * 1000L / bytesPerSecond);
    }

    @Override
    public int convertSamplesToBytes(int samples) {
        return Math.max(samples, 0) * FRAME_SIZE_BYTES / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertSamplesToBytes(int samples, boolean shouldRound) {
        return convertSamplesToBytes(samples);
    }
    
    public int getFrameSizeBytes() {
        return FRAME_SIZE_BYTES;
    }

    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        int offsetZeroed = Math.max(offset, 0);
        // Frames are one byte long, so any non-negative offset is already on a boundary and comes
        // back unchanged.
        return (offsetZeroed / FRAME_SIZE_BYTES) * FRAME_SIZE_BYTES;
    }
    
    public static final class Factory implements DataFormatFactory {
        /**
         * Collects values under every rate alias, so "rate=8000;sample-rate-hz=8000" yields two
         * values and the result is absent.
         */
        private static Optional<Float> getSampleRate(final MediaType mediaType) {
            List<String> sampleRatesHz = MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues(mediaType.parameters());
            
            if (sampleRatesHz.size() == 1) {
                return Optional.of(Float.parseFloat(sampleRatesHz.get(0)));
            }
            else {
                return Optional.absent();
            }
        }        
        
        @Override
        public ULawFormat fromAudioFormat(final AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");

            // Filtering the rate first keeps the constructor's precondition from throwing. The
            // candidate built next is compared against the input with AudioFormat.matches.
            if (audioFormat.getSampleRate() != 8_000 && audioFormat.getSampleRate() != 16_000) {
                return null;
            }
            ULawFormat ulawFormatToCompare = new ULawFormat(audioFormat.getSampleRate());
            
            if (audioFormat.matches(ulawFormatToCompare.getAudioFormat())) {
                return ulawFormatToCompare;
            }
            else {
                return null;
            }
        }

        @Override
        public ULawFormat fromMediaType(final MediaType mediaType) {
            if (isSupported(mediaType)) {
                Optional<Float> sampleRate = getSampleRate(mediaType);
                // isSupported has already ensured a present rate of 8000 or 16000, so get() cannot
                // fail.
                return new ULawFormat(sampleRate.get());
            }
            else {
                throw new IllegalArgumentException("Unsupported mediaType or invalid parameters: " + mediaType);
            }
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            
            MediaType baseType = mediaType.withoutParameters();
            // A non-numeric rate makes parseFloat throw NumberFormatException here instead of
            // returning false.
            Optional<Float> sampleRate = getSampleRate(mediaType);
            
            return baseType.is(AUDIO_ULAW_MEDIA_TYPE)
                    && sampleRate.isPresent()
                    && (sampleRate.get() == 8_000 || sampleRate.get() == 16_000);
        }
    }
}
