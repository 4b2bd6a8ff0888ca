/*
 * Models constant-bit-rate Opus audio at a fixed 16 kHz, where the data may begin with a preamble
 * of a declared length. The preamble's content is never interpreted. Every time/offset conversion
 * and frame rounding shifts byte offsets by the preamble size, so offset 0 of the audio lies
 * preambleSize bytes into the data. Preamble size, bit rate and frame duration are mirrored into
 * both the media type parameters and the AudioFormat properties. The nested Factory rebuilds an
 * instance from either one.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CBROpusPreambleFormat generates, parses and describes format and capture properties about audio in constant bit
 * rate opus format with preamble bytes. This format never prescribes the content of the preamble, but provides
 * information about the size of the preamble.
 */
public class CBROpusPreambleFormat extends DataFormat {
    public static final String BIT_RATE_KEY = "bit-rate";
    public static final int CHANNEL_COUNT = 1;
    public static final String FRAME_SIZE_MILLIS_KEY = "frame-size-milliseconds";
    public static final boolean IS_BIG_ENDIAN = false;
    public static final String PREAMBLE_SIZE_KEY = "preamble-size";
    /**
     * preambleSize must be a multiple of this value, e.g. 0, 8 or 16.
     */
    private static final int PREAMBLE_ALIGNMENT_BYTES = 8;
    public static final float SAMPLE_RATE_HZ = 16000.0F;
    public static final int SAMPLE_SIZE_BITS = 16;
    public static final int SAMPLE_SIZE_BYTES = SAMPLE_SIZE_BITS / Byte.SIZE;
    public static final MediaType MEDIA_TYPE = MediaType.parse("audio/x-cbr-opus-with-preamble");
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("CBR_OPUS_WITH_PREAMBLE");
    private static final Logger LOG = LoggerFactory.getLogger(CBROpusPreambleFormat.class);

    private final int bitRate; // bits per second
    private final int bytesPerSecond; // bytes per second derived from the bit rate
    private final int frameSizeMillis;
    private final int preambleSize;

    /**
     * Creates a format without a preamble.
     */
    public CBROpusPreambleFormat(final int bitRate, final int frameSizeMillis) {
        // A zero preamble makes the offset arithmetic identical to CBROpusFormat at 16 kHz.
        this(0, bitRate, frameSizeMillis);
    }

    /**
     * Creates a format whose data starts with a preamble of the given size; the content of the preamble is not
     * prescribed.
     */
    public CBROpusPreambleFormat(final int preambleSize, final int bitRate, final int frameSizeMillis) {
        super(
            MEDIA_TYPE.withoutParameters()
                .withParameter(PREAMBLE_SIZE_KEY, Integer.toString(preambleSize))
                .withParameter(BIT_RATE_KEY, Integer.toString(bitRate))
                .withParameter(FRAME_SIZE_MILLIS_KEY, Integer.toString(frameSizeMillis)),
            generateAudioFormat(
                preambleSize,
                bitRate,
                frameSizeMillis
            )
        );
        // These checks run after the super call, so a bad bit rate or frame duration is reported
        // before a bad preamble size.
        Preconditions.checkArgument(preambleSize >= 0, "preambleSize cannot be negative.");
        Preconditions.checkArgument(preambleSize % PREAMBLE_ALIGNMENT_BYTES == 0, "preambleSize must be 16-byte aligned.");
        this.preambleSize = preambleSize;
        this.bitRate = bitRate;
        this.frameSizeMillis = frameSizeMillis;
        this.bytesPerSecond = bitRate / Byte.SIZE;
    }

    private static AudioFormat generateAudioFormat(final int preambleSize, final int bitRate, final int frameSizeMillis) {
        Preconditions.checkArgument(bitRate >= 6000, "bitRate must be at least 6000.");
        Preconditions.checkArgument(bitRate <= 510000, "bitRate cannot be greater than 510000.");
        Preconditions.checkArgument(frameSizeMillis >= 3, "frameSizeMillis must be at least 3.");
        Preconditions.checkArgument(frameSizeMillis <= 60, "frameSizeMillis cannot be greater than 60.");

        // Same frame derivation as CBROpusFormat, e.g. 32000 bps at 20 ms gives 50 frames per
        // second of 80 bytes each. The preamble does not enter the frame size.
        final int framesPerSecond = Math.max(1000 / frameSizeMillis, 1);
        final int frameSize = bitRate / Byte.SIZE / framesPerSecond;

        return new AudioFormat(
            ENCODING,
            SAMPLE_RATE_HZ,
            SAMPLE_SIZE_BITS,
            CHANNEL_COUNT,
            frameSize,
            framesPerSecond, // Frame Rate: yes, this is supposed to be frames per second, not bytes.
            IS_BIG_ENDIAN,
            ImmutableMap.of(
                PREAMBLE_SIZE_KEY,          Integer.valueOf(preambleSize),
                BIT_RATE_KEY,               Integer.valueOf(bitRate),
                FRAME_SIZE_MILLIS_KEY,      Integer.valueOf(frameSizeMillis))
        );
    }

    @Override
    public int convertBytesToSamples(int bytes) {
        return Math.max(bytes, 0) / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean roundUp) {
        return convertBytesToSamples(bytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // The preamble is added after the time conversion. Example: a 16-byte preamble at 32000
        // bps (4000 bytes/s) maps 250 ms to 1000 + 16 = 1016.
        return (int) ((long) Math.max(milliseconds, 0) * bytesPerSecond / 1000) + preambleSize;
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // The preamble is removed before converting, so offsets inside the preamble clamp to 0 ms;
        // offset 1016 with a 16-byte preamble gives 250 ms.
        return (int) ((long) Math.max(offset - preambleSize, 0) * 1000 / bytesPerSecond);
    }

    @Override
    public int convertSamplesToBytes(int numSamples) {
        // The preamble is not added here, unlike the offset conversions.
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

    public int getPreambleSize() {
        return preambleSize;
    }

    /**
     * Rounds down the given offset to the nearest frame boundary with respect to the beginning of the data.
     * @param offset the offset to round
     * @return the offset rounded down to the nearest frame boundary
     */
    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        final int validOffset = Math.max(offset - preambleSize, 0);
        final int frameSize = getAudioFormat().getFrameSize();
        // Rounding is relative to the end of the preamble. Example: preamble 16, frame 80, offset
        // 200 gives 184 / 80 * 80 + 16 = 176; any offset below the preamble returns preambleSize.
        return validOffset / frameSize * frameSize + preambleSize;
    }

    public static final class Factory implements DataFormatFactory {

        /**
         * Allows two audio formats to be compatible that are of different interpretation of the frame rate
         * (framesPerSecond vs bytesPerSecond).
         */
        @Override
        public CBROpusPreambleFormat fromAudioFormat(AudioFormat format) {
            Preconditions.checkNotNull(format, "format cannot be null.");

            // Unlike CBROpusFormat, the sample rate must equal exactly 16000 because it is fixed
            // rather than carried in the properties.
            if (!format.getEncoding().equals(ENCODING) || format.getSampleRate() != SAMPLE_RATE_HZ || format.getSampleSizeInBits() != SAMPLE_SIZE_BITS || format.isBigEndian() != IS_BIG_ENDIAN) {
                return null;
            }

            final Object preambleSize = format.getProperty(PREAMBLE_SIZE_KEY);
            final Object bitRate = format.getProperty(BIT_RATE_KEY);
            final Object frameSizeMillis = format.getProperty(FRAME_SIZE_MILLIS_KEY);
            // All three properties must be boxed Integers; a missing or differently typed one
            // yields null so other factories can be tried.
            if (preambleSize != null && preambleSize instanceof Integer &&
                bitRate != null && bitRate instanceof Integer &&
                frameSizeMillis != null && frameSizeMillis instanceof Integer) {
                return new CBROpusPreambleFormat((Integer) preambleSize, (Integer) bitRate, (Integer) frameSizeMillis);
            } else {
                return null;
            }
        }

        @Override
        public CBROpusPreambleFormat fromMediaType(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }

            try {
                // Keys are looked up verbatim in Guava's parameter multimap; isSupported has
                // already ensured each key has exactly one value.
                final int preambleSize  = Integer.parseInt(mediaType.parameters().get(PREAMBLE_SIZE_KEY).get(0));
                final int bitRate       = Integer.parseInt(mediaType.parameters().get(BIT_RATE_KEY).get(0));
                final int frameSize     = Integer.parseInt(mediaType.parameters().get(FRAME_SIZE_MILLIS_KEY).get(0));

                return new CBROpusPreambleFormat(preambleSize, bitRate, frameSize);
            } catch (final Exception exception) {
                // Number-parse failures and constructor precondition failures all surface as this
                // IllegalArgumentException.
                throw new IllegalArgumentException("Invalid parameters: " + mediaType);
            }
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            // Guava's multimap returns an empty list for an absent key, so a missing parameter
            // gives size 0 and the media type is rejected.
            return mediaType.withoutParameters().is(MEDIA_TYPE)
                && mediaType.parameters().get(PREAMBLE_SIZE_KEY).size() == 1
                && mediaType.parameters().get(BIT_RATE_KEY).size() == 1
                && mediaType.parameters().get(FRAME_SIZE_MILLIS_KEY).size() == 1;
        }
    }

}
