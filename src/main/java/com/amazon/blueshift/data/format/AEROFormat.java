/*
 * Describes AERO-encoded audio, which carries none of the sample rate, sizes or timing that the
 * other formats derive their arithmetic from. The constructor fills every numeric AudioFormat
 * field with -1, the javax.sound "not specified" value. Every conversion and rounding method
 * returns that same -1 rather than a computed figure, so callers must check for it before using a
 * result as a byte or time position. The nested Factory recognises the format by its custom
 * encoding or by the aero/ogg media type, ignoring any parameters.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

public class AEROFormat extends DataFormat {

    /**
     * Reused both as the placeholder for unknown AudioFormat fields and as the sentinel result of
     * every conversion below.
     */
    private static final int AUDIO_SYSTEM_NOT_SPECIFIED = -1;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final MediaType MEDIA_TYPE = MediaType.create("aero", "ogg");
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("AERO");

    public AEROFormat() {
        super(
            MEDIA_TYPE,
            new AudioFormat(
                ENCODING,
                AUDIO_SYSTEM_NOT_SPECIFIED,
                AUDIO_SYSTEM_NOT_SPECIFIED,
                AUDIO_SYSTEM_NOT_SPECIFIED,
                AUDIO_SYSTEM_NOT_SPECIFIED,
                AUDIO_SYSTEM_NOT_SPECIFIED,
                IS_BIG_ENDIAN)
        );
    }

    @Override
    public int convertBytesToSamples(int bytes) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean roundUp) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int convertSamplesToBytes(int numSamples) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int convertSamplesToBytes(int numSamples, boolean noPreamble) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        return AUDIO_SYSTEM_NOT_SPECIFIED;
    }

    public static final class Factory implements DataFormatFactory {
        @Override
        public DataFormat fromAudioFormat(AudioFormat format) {
            // Only the encoding is compared; the AudioFormat's rates, sizes and properties are not
            // looked at.
            if (format.getEncoding().equals(ENCODING)) {
                return new AEROFormat();
            } else {
                return null;
            }
        }

        @Override
        public DataFormat fromMediaType(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            // Any parameters on the media type are ignored, so "aero/ogg; foo=bar" still yields a
            // plain AEROFormat.
            if (!isSupported(mediaType)) {
                throw new IllegalArgumentException("Unsupported mediaType: " + mediaType);
            }

            return new AEROFormat();
        }

        @Override
        public boolean isSupported(MediaType mediaType) {
            // Stripping parameters first lets a parameterised media type match the bare constant.
            return mediaType.withoutParameters().is(MEDIA_TYPE);
        }
    }
}
