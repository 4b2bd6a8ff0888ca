/*
 * Models constant-bit-rate Opus audio, where every frame has the same byte length, so time and
 * byte offsets convert linearly. A format is built from bit rate, frame duration and sample rate.
 * The same three values are written into both the media type parameters and the AudioFormat
 * properties, so either representation can rebuild an equal instance. The nested Factory does that
 * rebuild: from an AudioFormat it reads the properties, from a media type it parses the
 * parameters. In both cases the constructor's range checks still apply.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

/**
 * The CBROpusFormat generates, parses and describes format and capture properties about audio in constant bit rate
 * opus format.
 */
public class CBROpusFormat extends DataFormat {
    public static final int CHANNEL_COUNT = 1;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final int SAMPLE_SIZE_BITS = 16;
    public static final int SAMPLE_SIZE_BYTES = SAMPLE_SIZE_BITS / Byte.SIZE;
    public static final MediaType MEDIA_TYPE = MediaType.parse("audio/opus");
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("CBR_OPUS");

    /**
     * Bit rate is constrained to 6000..510000, so bytesPerSecond is at least 750 and the divisions
     * that use it cannot divide by zero.
     */
    private final int bitRate; // bits per second
    private final int bytesPerSecond; // bytes per second derived from the bit rate
    private final int frameSizeMillis;
    private final int sampleRateHz;

    /**
     * Generates an AudioFormat and passes it to the super constructor.
     *
     * @param bitRate bit rate in bits/second that must be at least 6000 and no more than 510000 (inclusive range).
     * @param frameSizeMillis the duration of an opus frame in milliseconds.
     * @param sampleRateHz the sample rate of the opus encoder.
     */
    public CBROpusFormat(final int bitRate, final int frameSizeMillis, final int sampleRateHz) {
        // The super call must come first, so generateAudioFormat validates the arguments before
        // any field is set. Equality in DataFormat compares media types, so two formats differ
        // whenever any of these three parameters differ.
        super(
            MEDIA_TYPE.withoutParameters()
                .withParameter(MediaTypeParameter.BIT_RATE.getPrimaryAlias(),            Integer.toString(bitRate))
                .withParameter(MediaTypeParameter.FRAME_SIZE_MILLIS.getPrimaryAlias(),   Integer.toString(frameSizeMillis))
                .withParameter(MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),      Integer.toString(sampleRateHz)),
            generateAudioFormat(
                bitRate,
                frameSizeMillis,
                sampleRateHz
            )
        );
        this.bitRate = bitRate;
        this.frameSizeMillis = frameSizeMillis;
        this.bytesPerSecond = bitRate / Byte.SIZE;
        this.sampleRateHz = sampleRateHz;
    }

    private static AudioFormat generateAudioFormat(final int bitRate, final int frameSizeMillis, final int sampleRateHz) {
        Preconditions.checkArgument(bitRate >= 6000, "bitRate must be at least 6000.");
        Preconditions.checkArgument(bitRate <= 510000, "bitRate cannot be greater than 510000.");
        Preconditions.checkArgument(frameSizeMillis >= 3, "frameSizeMillis must be at least 3.");
        Preconditions.checkArgument(frameSizeMillis <= 60, "frameSizeMillis cannot be greater than 60.");

        // Integer division truncates: 20 ms gives 50 frames per second, while 60 ms gives 16
        // rather than 16.67.
        final int framesPerSecond = Math.max(1000 / frameSizeMillis, 1);
        // Example: 32000 bps at 20 ms is 32000 / 8 / 50 = 80 bytes per frame. Truncation in both
        // divisions means frameSize times framesPerSecond can fall short of bitRate / 8.
        final int frameSize = bitRate / Byte.SIZE / framesPerSecond;
        return new AudioFormat(
            ENCODING,
            sampleRateHz,
            SAMPLE_SIZE_BITS,
            CHANNEL_COUNT,
            frameSize,
            framesPerSecond, // Frame Rate: yes, this is supposed to be frames per second, not bytes.
            IS_BIG_ENDIAN,
            ImmutableMap.of(
                MediaTypeParameter.BIT_RATE.getPrimaryAlias(),              Integer.valueOf(bitRate),
                MediaTypeParameter.FRAME_SIZE_MILLIS.getPrimaryAlias(),     Integer.valueOf(frameSizeMillis),
                MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),        Integer.valueOf(sampleRateHz))
        );
    }

    @Override
    public int convertBytesToSamples(int bytes) {
        // Counts 2-byte units using SAMPLE_SIZE_BITS, not Opus frames; negative input is clamped
        // to 0.
        return Math.max(bytes, 0) / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean roundUp) {
        return convertBytesToSamples(bytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // The long cast keeps milliseconds * bytesPerSecond from overflowing int. Example: 32000
        // bps gives 4000 bytes per second, so 250 ms maps to offset 1000.
        return (int) ((long) Math.max(milliseconds, 0) * bytesPerSecond / 1000);
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // Inverse of the above with truncation: offset 1000 at 4000 bytes per second gives 250 ms,
        // and offset 1003 also gives 250.
        return (int) ((long) Math.max(offset, 0) * 1000 / bytesPerSecond);
    }

    @Override
    public int convertSamplesToBytes(int numSamples) {
        return Math.max(numSamples, 0) * SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertSamplesToBytes(int numSamples, boolean noPreamble) {
        return convertSamplesToBytes(numSamples);
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getFrameSizeBytes() {
        return getAudioFormat().getFrameSize();
    }

    public int getFrameSizeMillis() {
        return frameSizeMillis;
    }

    /**
     * Read back from the AudioFormat, which stores it as a float, so the cast truncates any
     * fractional part.
     */
    public int getSampleRateHz() {
        return (int) getAudioFormat().getSampleRate();
    }

    /**
     * Rounds down the given offset to the nearest frame boundary with respect to the beginning of the data.
     * @param offset the offset to round
     * @return the offset rounded down to the nearest frame boundary
     */
    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        final int validOffset = Math.max(offset, 0);
        final int frameSize = getFrameSizeBytes();
        // Negative offsets clamp to 0. Example: with 80-byte frames, offset 250 rounds down to
        // 240.
        return validOffset / frameSize * frameSize;
    }

    public static final class Factory implements DataFormatFactory {

        /**
         * Allows two audio formats to be compatible that are of different interpretation of the frame rate
         * (framesPerSecond vs bytesPerSecond).
         */
        @Override
        public CBROpusFormat fromAudioFormat(AudioFormat format) {
            Preconditions.checkNotNull(format, "format cannot be null.");

            // Sample rate and channel count are not compared here; the sample rate is taken from
            // the properties instead.
            if (!format.getEncoding().equals(ENCODING) || format.getSampleSizeInBits() != SAMPLE_SIZE_BITS || format.isBigEndian() != IS_BIG_ENDIAN) {
                return null;
            }

            final Object bitRate = format.getProperty(MediaTypeParameter.BIT_RATE.getPrimaryAlias());
            final Object frameSizeMillis = format.getProperty(MediaTypeParameter.FRAME_SIZE_MILLIS.getPrimaryAlias());
            final Object sampleRateHz = format.getProperty(MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias());

            // All three properties must be present and boxed as Integer; a format built without
            // this class's property map yields null rather than an exception.
            if (bitRate != null && bitRate instanceof Integer &&
                frameSizeMillis != null && frameSizeMillis instanceof Integer &&
                sampleRateHz != null && sampleRateHz instanceof Integer) {
                return new CBROpusFormat(
                    (Integer) bitRate,
                    (Integer) frameSizeMillis,
                    (Integer) sampleRateHz);
            } else {
                // Returning null lets DataFormatHelper move on to the next factory.
                return null;
            }
        }

        @Override
        public CBROpusFormat fromMediaType(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }

            try {
                // isSupported has already guaranteed exactly one value for each parameter, so
                // get(0) cannot hit an empty list.
                final int bitRate       = Integer.parseInt(
                        MediaTypeParameter.BIT_RATE.getParameterValues(mediaType.parameters()).get(0));
                final int frameSize     = Integer.parseInt(
                        MediaTypeParameter.FRAME_SIZE_MILLIS.getParameterValues(mediaType.parameters()).get(0));
                final int sampleRateHz  = Integer.parseInt(
                        MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues(mediaType.parameters()).get(0));

                return new CBROpusFormat(bitRate, frameSize, sampleRateHz);
            } catch (final Exception exception) {
                // Number-parse failures and range violations from the constructor are both
                // reported as this single IllegalArgumentException.
                throw new IllegalArgumentException("Invalid parameters: " + mediaType);
            }
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            // Requiring exactly one value for each parameter rejects media types that omit a
            // parameter or repeat one.
            return mediaType.withoutParameters().is(MEDIA_TYPE)
                && MediaTypeParameter.BIT_RATE.getParameterValues(mediaType.parameters()).size() == 1
                && MediaTypeParameter.FRAME_SIZE_MILLIS.getParameterValues(mediaType.parameters()).size() == 1
                && MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues(mediaType.parameters()).size() == 1;
        }
    }

}
