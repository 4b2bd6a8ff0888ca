/*
 * Describes MPEG layer 3 audio, for which no byte, sample or time arithmetic is defined: every
 * conversion and frame method returns AudioSystem.NOT_SPECIFIED. Its only variable field is an
 * optional sample rate, stored as the sample-rate-hz media type parameter and as the AudioFormat
 * sample rate. The nested Factory builds instances from an audio/mpeg media type or from any of
 * three layer 3 encodings. It picks the rate-less constructor when no rate is known.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.net.MediaType;

import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class Mp3Format extends DataFormat {
    private static final int CHANNEL_COUNT = 1;
    private static final boolean IS_BIG_ENDIAN = false;
    
    public static final MediaType MEDIA_TYPE = MediaType.parse("audio/mpeg");
    
    public static final AudioFormat.Encoding MPEG1L3_ENCODING = new AudioFormat.Encoding("MPEG1L3");
    public static final AudioFormat.Encoding MPEG2L3_ENCODING = new AudioFormat.Encoding("MPEG2L3");
    public static final AudioFormat.Encoding MPEG2_5L3_ENCODING = new AudioFormat.Encoding("MPEG2.5L3");
    
    /**
     * These are the encodings Factory.fromAudioFormat accepts. The resulting format always carries
     * MPEG1L3, whichever of the three came in.
     */
    private static final Set<AudioFormat.Encoding> SUPPORTED_ENCODINGS = ImmutableSet.of(MPEG1L3_ENCODING, MPEG2L3_ENCODING, MPEG2_5L3_ENCODING);
    
    public Mp3Format() {
        super(
                MEDIA_TYPE.withoutParameters(),
                new AudioFormat(
                        MPEG1L3_ENCODING,
                        AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED,
                        CHANNEL_COUNT,
                        AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED,
                        IS_BIG_ENDIAN));
    }
    
    /**
     * String.valueOf on a float writes 16000 as "16000.0", which Float.parseFloat in the factory
     * reads back to the same value.
     */
    public Mp3Format(final float sampleRateHz) {
        super(
                MEDIA_TYPE
                    .withParameter(
                       MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),
                       String.valueOf(sampleRateHz)),
                new AudioFormat(
                        MPEG1L3_ENCODING,
                        sampleRateHz,
                        AudioSystem.NOT_SPECIFIED,
                        CHANNEL_COUNT,
                        AudioSystem.NOT_SPECIFIED,
                        AudioSystem.NOT_SPECIFIED,
                        IS_BIG_ENDIAN));
    }
    
    /**
     * No byte, sample or time mapping is defined for this format, so callers get NOT_SPECIFIED
     * (-1) for any input.
     */
    public int convertBytesToSamples(final int offsetBytes) {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    public int convertBytesToSamples(final int offsetBytes, final boolean shouldRound) {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    public int convertMillisecondsToOffset(final int milliseconds) {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    public int convertOffsetToMilliseconds(final int offset) {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    public int convertSamplesToBytes(final int samples) {
        return AudioSystem.NOT_SPECIFIED;        
    }
    
    public int convertSamplesToBytes(final int samples, final boolean shouldRound) {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    public int getFrameSizeBytes() {
        return AudioSystem.NOT_SPECIFIED;
    }
    
    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        return AudioSystem.NOT_SPECIFIED;
    }


    public static final class Factory implements DataFormatFactory {
        /**
         * Searches every sample-rate alias. Zero values or several values give null, so the rate
         * is dropped rather than rejected. A single non-numeric value makes parseFloat throw
         * NumberFormatException.
         */
        private static Float getSampleRate(final MediaType mediaType) {
            // Optional sample rate
            List<String> sampleRatesHz = MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues(mediaType.parameters());
            
            if (sampleRatesHz.size() == 1) {
                return Float.parseFloat(sampleRatesHz.get(0));
            }
            
            return null;
        }

        @Override
        public Mp3Format fromAudioFormat(final AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");
            
            // An unknown encoding raises IllegalArgumentException here instead of returning null.
            if (!SUPPORTED_ENCODINGS.contains(audioFormat.getEncoding())) {
                throw new IllegalArgumentException("An invalid audio format was received. audioFormat=" + audioFormat);
            }
            
            // A NOT_SPECIFIED rate selects the rate-less constructor, so the media type gets no
            // sample-rate parameter.
            if (audioFormat.getSampleRate() != AudioSystem.NOT_SPECIFIED) {
                return new Mp3Format(audioFormat.getSampleRate());
            }
            else {
                return new Mp3Format();
            }
        }
        
        @Override
        public Mp3Format fromMediaType(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            
            // The rate is parsed before the support check, so a malformed rate throws
            // NumberFormatException even for a type that is not audio/mpeg.
            final Float sampleRate = getSampleRate(mediaType);
            
            if (isSupported(mediaType)) {
                if (sampleRate != null) {
                    return new Mp3Format(sampleRate);
                }
                else {
                    return new Mp3Format();
                }
            }
            else {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }
        }
        
        @Override
        public boolean isSupported(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            
            // Only the base type is compared; any parameters are accepted.
            return mediaType.withoutParameters().is(MEDIA_TYPE);
        }
    }
}
