/*
 * Describes Opus audio in an Ogg container, identified by Guava's OGG_AUDIO media type and a
 * custom encoding. Every AudioFormat field is NOT_SPECIFIED except an optional sample rate. Each
 * conversion and frame method returns NOT_SPECIFIED, so callers get no offset arithmetic. The
 * nested Factory maps an audio/ogg media type, with an optional rate under any alias, or an
 * AudioFormat with the matching encoding, to an instance.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class OggContainerWithOpusFormat extends DataFormat {
    /**
     * Alias of AudioSystem.NOT_SPECIFIED (-1), used for every unknown AudioFormat field.
     */
    private static final int AUDIO_SYSTEM_NOT_SPECIFIED = AudioSystem.NOT_SPECIFIED;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final MediaType MEDIA_TYPE = MediaType.OGG_AUDIO;
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("OGG_CONTAINER_WITH_PREAMBLE_OPUS");
    
    public OggContainerWithOpusFormat() {
        super(
                MEDIA_TYPE,
                new AudioFormat(
                        ENCODING,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        IS_BIG_ENDIAN));
    }
    
    /**
     * The rate goes into both the media type parameter and the AudioFormat; all other fields stay
     * NOT_SPECIFIED.
     */
    public OggContainerWithOpusFormat(final float sampleRateHz) {
        super(
                MEDIA_TYPE
                    .withParameter(
                       MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),
                       String.valueOf(sampleRateHz)),
                new AudioFormat(
                        ENCODING,
                        sampleRateHz,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        AUDIO_SYSTEM_NOT_SPECIFIED,
                        IS_BIG_ENDIAN));
    }
    
    /**
     * No byte, sample or time mapping exists for this format, so NOT_SPECIFIED is returned for any
     * input.
     */
    public int convertBytesToSamples(final int offsetBytes) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }
    
    public int convertBytesToSamples(final int offsetBytes, final boolean shouldRound) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }
    
    public int convertMillisecondsToOffset(final int milliseconds) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }
    
    public int convertOffsetToMilliseconds(final int offset) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }
    
    public int convertSamplesToBytes(final int samples) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;        
    }
    
    public int convertSamplesToBytes(final int samples, final boolean shouldRound) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }
    
    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    public static final class Factory implements DataFormatFactory {
        /**
         * Returns null unless exactly one value appears across all sample-rate aliases. A
         * non-numeric value throws NumberFormatException.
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
        public OggContainerWithOpusFormat fromAudioFormat(final AudioFormat audioFormat) {
            // Only the encoding is compared. Any sample rate on the input is dropped because the
            // rate-less constructor is used, and other encodings give null. A null argument throws
            // NullPointerException at getEncoding.
            if (audioFormat.getEncoding().equals(ENCODING)) {
                return new OggContainerWithOpusFormat();
            }
            
            return null;
        }
        
        @Override
        public OggContainerWithOpusFormat fromMediaType(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            
            // The rate is parsed ahead of isSupported, so a malformed rate fails with
            // NumberFormatException before the type is checked.
            final Float sampleRate = getSampleRate(mediaType);
            
            if (isSupported(mediaType)) {
                if (sampleRate != null) {
                    return new OggContainerWithOpusFormat(sampleRate);
                }
                else {
                    return new OggContainerWithOpusFormat();
                }
            }
            else {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            // Compares only the base type, so parameters never affect support. A null argument
            // throws NullPointerException here.
            return mediaType.withoutParameters().is(MEDIA_TYPE);
        }
    }
}
