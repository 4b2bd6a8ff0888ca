/*
 * Describes a mono 16 kHz audio stream of fixed-size frames at 7600 bytes per second, preceded by
 * a preamble of preambleSize bytes, and converts between byte offsets, samples and milliseconds
 * for it. The preamble size is carried both as the preamble-size media type parameter and as a
 * property of the javax AudioFormat, so the nested Factory can rebuild an instance from either
 * one. Time and frame conversions shift by the preamble, so millisecond 0 of the audio lies at
 * byte preambleSize. Sample conversions assume two bytes per sample and ignore the preamble.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;

public class MSBCPreambleFormat extends DataFormat {
    public static final int CHANNEL_COUNT = 1;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final int BYTES_PER_SECOND = 7600;
    public static final MediaType MEDIA_TYPE = MediaType.parse("audio/x-msbc-with-preamble");
    public static final int SAMPLE_SIZE_BYTES = 2;
    public static final int SAMPLE_SIZE_BITS = SAMPLE_SIZE_BYTES * 8;
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("MSBC_WITH_PREAMBLE");
    public static final float SAMPLE_RATE_HZ = 16_000;
    /**
     * Frame rate is derived from the byte rate as 7600 / 57, about 133.33 frames per second.
     * FRAME_SIZE_BYTES divides it back out and gives 57, because the float quotient rounds to 57.0
     * before the cast.
     */
    public static final float FRAME_RATE_HZ = BYTES_PER_SECOND / 57.0F;
    public static final int FRAME_SIZE_BYTES = (int) (BYTES_PER_SECOND / FRAME_RATE_HZ);
    /**
     * Template holding the fixed fields. Constructors copy it with the preamble property added,
     * and Factory.fromAudioFormat requires incoming formats to match it.
     */
    private static final AudioFormat PROTOTYPE_AUDIO_FORMAT = new AudioFormat(
            ENCODING,
            SAMPLE_RATE_HZ,
            SAMPLE_SIZE_BITS,
            CHANNEL_COUNT,
            FRAME_SIZE_BYTES,
            FRAME_RATE_HZ,
            IS_BIG_ENDIAN);

    public static final String PREAMBLE_SIZE_KEY = "preamble-size";
    private static final int PREAMBLE_ALIGNMENT_BYTES = 8;
    /**
     * Bytes before the first frame. The constructor enforces that it is non-negative and a
     * multiple of PREAMBLE_ALIGNMENT_BYTES.
     */
    private final int preambleSize;

    public MSBCPreambleFormat() {
        // A zero preamble still writes preamble-size=0 into the media type, so isSupported accepts
        // the result.
        this(0);
    }

    public MSBCPreambleFormat(final int preambleSize) {
        // The media type and audio format are both built before the checks below run, so an
        // invalid size is rejected only after super returns. Both carry the same integer.
        super(
                MEDIA_TYPE
                        .withoutParameters()
                        .withParameter(PREAMBLE_SIZE_KEY, Integer.toString(preambleSize)),
                new AudioFormat(
                        ENCODING,
                        PROTOTYPE_AUDIO_FORMAT.getSampleRate(),
                        PROTOTYPE_AUDIO_FORMAT.getSampleSizeInBits(),
                        PROTOTYPE_AUDIO_FORMAT.getChannels(),
                        PROTOTYPE_AUDIO_FORMAT.getFrameSize(),
                        PROTOTYPE_AUDIO_FORMAT.getFrameRate(),
                        PROTOTYPE_AUDIO_FORMAT.isBigEndian(),
                        ImmutableMap.of(PREAMBLE_SIZE_KEY, preambleSize)));

        Preconditions.checkArgument(preambleSize >= 0, "preambleSize cannot be negative.");
        // For example 16 passes and 12 fails, since 12 % 8 is 4.
        Preconditions.checkArgument(preambleSize % PREAMBLE_ALIGNMENT_BYTES == 0, "preambleSize must be 16-byte aligned.");

        this.preambleSize = preambleSize;
    }

    @Override
    public int convertBytesToSamples(int offsetBytes) {
        // Negative offsets clamp to zero and odd byte counts truncate, so 7 bytes give 3 samples.
        return Math.max(offsetBytes, 0) / SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertBytesToSamples(int offsetBytes, boolean shouldRound) {
        // shouldRound has no effect here; the result is truncated either way.
        return convertBytesToSamples(offsetBytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // The multiplication is done in long, so ms * 7600 cannot overflow int. The preamble is
        // added afterwards, so with preambleSize 16, 1000 ms maps to 7600 + 16 = 7616.
        return (int) (Math.max(milliseconds, 0) * (long)BYTES_PER_SECOND / 1000L) + preambleSize;
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // Inverse of convertMillisecondsToOffset. The preamble is subtracted first and offsets
        // inside it clamp to 0 ms, so 7616 with preambleSize 16 gives 1000 ms.
        return (int) (Math.max(offset - preambleSize, 0) * 1000L / (long)BYTES_PER_SECOND);
    }

    @Override
    public int convertSamplesToBytes(int samples) {
        return Math.max(samples, 0) * SAMPLE_SIZE_BYTES;
    }

    @Override
    public int convertSamplesToBytes(int samples, boolean shouldRound) {
        return convertSamplesToBytes(samples);
    }

    public int getPreambleSize() {
        return preambleSize;
    }

    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        // Snaps down to a frame start measured from the end of the preamble. With preambleSize 16
        // and offset 200, (200 - 16) / 57 * 57 + 16 = 187. Any offset inside the preamble returns
        // preambleSize.
        return Math.max(offset - preambleSize, 0) / FRAME_SIZE_BYTES * FRAME_SIZE_BYTES + preambleSize;
    }

    public static final class Factory implements DataFormatFactory {
        @Override
        public MSBCPreambleFormat fromAudioFormat(AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");

            // Accepts only formats that match the prototype under AudioFormat.matches and carry an
            // Integer preamble-size property; anything else gets null. A negative or misaligned
            // size still makes the constructor throw.
            if (audioFormat.matches(PROTOTYPE_AUDIO_FORMAT)) {
                Object preambleSizeObject = audioFormat.getProperty(PREAMBLE_SIZE_KEY);

                if (preambleSizeObject != null && preambleSizeObject instanceof Integer) {
                    int preambleSize = ((Integer)preambleSizeObject).intValue();

                    return new MSBCPreambleFormat(preambleSize);
                }
            }

            return null;
        }

        @Override
        public MSBCPreambleFormat fromMediaType(MediaType mediaType) {
            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }

            try {
                // Any failure while reading the parameter is reported as invalid parameters.
                List<String> preambleSizes = mediaType.parameters().get(PREAMBLE_SIZE_KEY);
                
                // isSupported has already required exactly one value, so get(0) cannot fail on an
                // empty list. A non-numeric value, or a size the constructor rejects, ends in the
                // catch below.
                final int preambleSize = Integer.parseInt(preambleSizes.get(0));
                
                return new MSBCPreambleFormat(preambleSize);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Invalid parameters: " + mediaType);
            }
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");

            MediaType baseType = mediaType.withoutParameters();
            
            // Multimap get returns an empty list for an absent key, so a type without
            // preamble-size is unsupported, and so is one that gives it twice.
            return baseType.is(MEDIA_TYPE)
                    && mediaType.parameters().get(PREAMBLE_SIZE_KEY).size() == 1;
        }
    }
}
