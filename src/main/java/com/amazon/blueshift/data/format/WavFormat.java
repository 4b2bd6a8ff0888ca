/*
 * Describes WAV audio as a media type paired with a javax.sound AudioFormat, both handed to
 * DataFormat: either a wildcard with every audio field NOT_SPECIFIED, or one carrying sample rate
 * and bit depth. The nested Factory builds instances from an AudioFormat or a MediaType and checks
 * the input first. The byte, sample and millisecond conversions are not computed here and return
 * NOT_SPECIFIED.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Represents a WAV format.
 */
public class WavFormat extends DataFormat {
    /**
     * Little-endian order, used by both constructors so every WAV AudioFormat built here has the
     * same byte order.
     */
    private static final boolean IS_BIG_ENDIAN = false;

    public static final MediaType WAV_MEDIA_TYPE = MediaType.parse("audio/wav");

    /**
     * A custom encoding named "WAV", not one of the standard PCM encodings; fromAudioFormat relies
     * on matches, which compares encodings, so input must carry this encoding.
     */
    public static final AudioFormat.Encoding WAV_ENCODING = new AudioFormat.Encoding("WAV");

    /**
     * Creates a wav format that matches all .wav types
     */
    public WavFormat() {
        // Every audio field is NOT_SPECIFIED, so when this format is the argument to
        // AudioFormat.matches those fields accept any value.
        super(WAV_MEDIA_TYPE.withoutParameters(), new AudioFormat(WAV_ENCODING,
                AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED,
                IS_BIG_ENDIAN));
    }

    /**
     * @param sampleRate The sample rate for the wav file
     * @param bitDepth The bit depth for the wav file
     */
    public WavFormat(final float sampleRate, final int bitDepth) {
        // For example, 16000f and 16 add the parameters "16000.0" and "16" under their primary
        // aliases, because String.valueOf renders a float with a decimal part.
        super(WAV_MEDIA_TYPE
                        .withParameter(MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),
                                String.valueOf(sampleRate))
                        .withParameter(MediaTypeParameter.SAMPLE_SIZE_BITS.getPrimaryAlias(),
                                String.valueOf(bitDepth)),
                new AudioFormat(WAV_ENCODING,
                        sampleRate,
                        bitDepth,
                        AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED,
                        IS_BIG_ENDIAN));
    }

    /**
     * Channels and frame size are never set, so this and the other conversions return
     * NOT_SPECIFIED (-1) and do not compute a value.
     */
    @Override
    public int convertBytesToSamples(final int byteSize) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int convertBytesToSamples(final int byteSize, final boolean round) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int convertMillisecondsToOffset(final int milliseconds) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int convertOffsetToMilliseconds(final int milliseconds) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int convertSamplesToBytes(final int sampleSize) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int convertSamplesToBytes(final int sampleSize, final boolean round) {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public int roundOffsetToFrameBoundary(final int offset) {
        return AudioSystem.NOT_SPECIFIED;
    }


    public static final class Factory implements DataFormatFactory {

        /**
         * Returns a value only when exactly one sample-rate parameter is present; zero or repeated
         * values give null, and non-numeric text throws NumberFormatException.
         */
        private static Float getSampleRate(final MediaType mediaType) {
            final List<String> sampleRateValues =
                    MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues(mediaType.parameters());
            if (sampleRateValues.size() == 1) {
                return Float.parseFloat(sampleRateValues.get(0));
            }

            return null;
        }

        /**
         * Like getSampleRate, but also yields null unless the media type is WAV.
         */
        private static Integer getSampleSizeBits(final MediaType mediaType) {
            final List<String> sampleSizeBitsValues =
                    MediaTypeParameter.SAMPLE_SIZE_BITS.getParameterValues(mediaType.parameters());
            if (mediaType.is(WAV_MEDIA_TYPE) && sampleSizeBitsValues.size() == 1) {
                return Integer.parseInt(sampleSizeBitsValues.get(0));
            }

            return null;
        }

        @Override
        public WavFormat fromAudioFormat(final AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");

            WavFormat targetWavFormat = new WavFormat();
            // Both fields must be known to build a specific format; if either is missing, the
            // wildcard format is kept.
            if (audioFormat.getSampleRate() != AudioSystem.NOT_SPECIFIED
                    && audioFormat.getSampleSizeInBits() != AudioSystem.NOT_SPECIFIED) {
                targetWavFormat = new WavFormat(
                        audioFormat.getSampleRate(),
                        audioFormat.getSampleSizeInBits());
            }

            // Rejects input whose encoding is not WAV_ENCODING or whose known rate or size differs
            // from the target.
            if (!audioFormat.matches(targetWavFormat.getAudioFormat())) {
                throw new IllegalArgumentException(
                        "An invalid audio format was received. audioFormat=" + audioFormat);
            }

            return targetWavFormat;
        }

        @Override
        public WavFormat fromMediaType(final MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");

            // Parameters are parsed before the support check, so malformed numbers throw
            // NumberFormatException even for a non-WAV type.
            final Float sampleRate = getSampleRate(mediaType);
            final Integer sampleSizeBits = getSampleSizeBits(mediaType);

            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType or invalid parameters: "
                        + mediaType);
            }

            // If only one of the two parameters is present, the wildcard format is returned and
            // that value is dropped.
            if (sampleRate != null && sampleSizeBits != null) {
                return new WavFormat(sampleRate, sampleSizeBits);
            } else {
                return new WavFormat();
            }
        }

        @Override
        public boolean isSupported(final MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            // Parameters are stripped first, so "audio/wav" with any parameters is supported.
            return mediaType.withoutParameters().is(WAV_MEDIA_TYPE);
        }

    }


}
