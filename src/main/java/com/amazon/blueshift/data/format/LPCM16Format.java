package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

/**
 * The LPCM16Format generates, parses and describes format and capture properties about audio in linear pulse-code
 * modulation format.
 *
 * @deprecated This format has been deprecated.
 */
@Deprecated
public class LPCM16Format extends DataFormat {
    /**
     * 16000 samples/s × 2 bytes × 1 channel.
     */
    public static final int BYTES_PER_SECOND = 32000;
    public static final int CHANNEL_COUNT = 1;
    public static final float FRAME_RATE_HZ = 16000.0F;
    public static final int FRAME_SIZE_BYTES = 2;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final float SAMPLE_RATE_HZ = 16000.0F;
    public static final int SAMPLE_SIZE_BITS = 16;
    public static final int SAMPLE_SIZE_BYTES = SAMPLE_SIZE_BITS / Byte.SIZE;
    public static final MediaType AUDIO_X_L16_MEDIA_TYPE = MediaType.parse("audio/x-l16");
    public static final MediaType LEGACY_AUDIO_L16_MEDIA_TYPE = MediaType.parse("audio/l16");

    /**
     * Note that we will define the sample rate as the number of samples per second across all channels.
     * In other words, the number samples per second per channel is given by SAMPLE_RATE_HZ / CHANNEL_COUNT.
     * Also, AudioFormat.frameRate is defined as number of frames per second--a frame consists of an individual frame
     * per channel and therefore does not depend on channel count. For example, at SAMPLE_RATE_HZ = 16000, LPCM16Format
     * will have FRAME_RATE_HZ = 16000.
     */
    public static final AudioFormat AUDIO_FORMAT = new AudioFormat(
        AudioFormat.Encoding.PCM_SIGNED,
        SAMPLE_RATE_HZ,
        SAMPLE_SIZE_BITS,
        CHANNEL_COUNT,
        FRAME_SIZE_BYTES,
        FRAME_RATE_HZ,
        IS_BIG_ENDIAN
    );

    public LPCM16Format() {
        super(
            AUDIO_X_L16_MEDIA_TYPE,
            AUDIO_FORMAT
        );
    }

    /**
     * Swaps each byte pair in place, turning 16-bit samples from one byte order into the other.
     * The length must be even: an odd length throws ArrayIndexOutOfBoundsException on the last
     * byte, after the earlier pairs have already been swapped. An empty array is left unchanged.
     */
    public static void flipEndianness(final byte[] array) {
        for (int ii = 0; ii < array.length; ii += SAMPLE_SIZE_BYTES) {
            final byte temp = array[ii];
            array[ii] = array[ii + 1];
            array[ii + 1] = temp;
        }
    }

    /**
     * This method treats the input value as an absolute amount of bytes and converts to an absolute number of samples.
     * This should be differentiated from a relative value in that a subtraction of two relative values does not result
     * in an absolute value.
     * @param bytes an absolute measure of bytes
     * @return an absolute measure of the corresponding samples
     */
    @Override
    public int convertBytesToSamples(int bytes) {
        // Negative input gives 0; an odd byte count rounds down, so 5 bytes give 2 samples.
        return Math.max(bytes, 0) / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean roundUp) {
        // roundUp is not consulted, so the result always rounds down.
        return convertBytesToSamples(bytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // The long product avoids int overflow: 250 ms gives 8000 bytes.
        return (int) ((long) Math.max(milliseconds, 0) * BYTES_PER_SECOND / 1000);
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // Truncates: 8001 bytes give 250 ms.
        return (int) ((long) Math.max(offset, 0) * 1000 / BYTES_PER_SECOND);
    }

    /**
     * This method treats the input value as an absolute number of samples and converts to a number of bytes. This
     * should be differentiated from a relative value in that a subtraction of two relative values does not result in an
     * absolute value.
     * @param numSamples an absolute measure of the samples
     * @return an absolute measure of bytes of samples
     */
    @Override
    public int convertSamplesToBytes(int numSamples) {
        return Math.max(numSamples, 0) * SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertSamplesToBytes(int numSamples, boolean noPreamble) {
        return convertSamplesToBytes(numSamples);
    }

    /**
     * Rounds down the given offset to the nearest sample boundary with respect to the beginning of the data.
     * @param offset the offset to round
     * @return the offset rounded down to the nearest sample boundary
     */
    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        // Frames are 2 bytes, so offset 7 rounds to 6; negative offsets give 0.
        return Math.max(offset, 0) / FRAME_SIZE_BYTES * FRAME_SIZE_BYTES;
    }

    public static final class Factory implements DataFormatFactory {

        @Deprecated
        @Override
        public LPCM16Format fromAudioFormat(final AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");

            // Unlike the other factories, this compares the whole AudioFormat through
            // AudioFormat.matches rather than checking encoding plus properties.
            if (audioFormat.matches(AUDIO_FORMAT)) {
                return new LPCM16Format();
            } else {
                return null;
            }
        }

        @Deprecated
        @Override
        public LPCM16Format fromMediaType(final MediaType mediaType) {
            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType or invalid parameters: " + mediaType);
            }

            // Both accepted media types yield an instance whose media type is audio/x-l16, so the
            // legacy type is not carried over.
            return new LPCM16Format();
        }

        @Deprecated
        @Override
        public boolean isSupported(final MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            final MediaType baseType = mediaType.withoutParameters();
            // Parameters on audio/x-l16 are accepted as they stand.
            if (baseType.is(AUDIO_X_L16_MEDIA_TYPE)) {
                return true;
            } else if (baseType.is(LEGACY_AUDIO_L16_MEDIA_TYPE)) {
                // The legacy type needs a rate of 16000, compared as an int against the float
                // constant. A channels value, where checked, must be 1. A non-integer rate or
                // channels value makes Integer.parseInt throw NumberFormatException here instead
                // of returning false.
                return mediaType.parameters().containsKey("rate") &&
                    Integer.parseInt(mediaType.parameters().get("rate").get(0)) ==
                        LPCM16Format.SAMPLE_RATE_HZ &&
                    (!mediaType.parameters().containsKey("channels") ||
                        Integer.parseInt(mediaType.parameters().get("channels").get(0)) ==
                            LPCM16Format.CHANNEL_COUNT);
            } else {
                return false;
            }
        }
    }
}
