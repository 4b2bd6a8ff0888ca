/*
 * Describes mono 16-bit little-endian PCM at 16 kHz that follows a preamble of a fixed byte count,
 * and maps between byte offsets, sample counts and milliseconds while skipping that preamble. The
 * preamble size is stored three ways: as the length parameter of the media type, as the
 * preambleSize property of the AudioFormat, and in a field that the offset conversions read. The
 * nested Factory rebuilds an instance from either representation. Its fromMediaType first calls
 * isSupported, which guarantees a single length value before it is parsed.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;

/**
 * 16-bit mono LPCM data at 16 kHz, preceded by a preamble of known byte length.
 *
 * @deprecated Use {@link LPCMPreambleFormat} instead.
 */

@Deprecated
public class LPCM16PreambleFormat extends DataFormat {

    // API Media Formats
    public static final MediaType AUDIO_X_L16_PREAMBLE_MEDIA_TYPE = MediaType.parse( "audio/x-l16preamble" );

    /**
     * The factory accepts this spelling, but the constructor always writes the audio/x-l16preamble
     * spelling.
     */
    public static final MediaType LEGACY_X_AUDIO_L16_PREAMBLE_MEDIA_TYPE = MediaType.parse( "x-audio/l16preamble" );

    private static final String LENGTH_KEY = "length";
    public static final String PREAMBLE_SIZE_KEY = "preambleSize";

    /**
     * The factory's matches check requires this custom encoding, so a plain PCM AudioFormat is not
     * taken for this format.
     */
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding( "LPCM_WITH_PREAMBLE" );
    private static final AudioFormat PROTOTYPE_AUDIO_FORMAT =
            new AudioFormat( ENCODING, 16_000, 16, 1, 2, 16_000, false );

    private final int preambleSize;

    /**
     * Create a new LPCM16PreambleFormat based on the number of bytes in the preamble.
     * Preamble size must be a multiple of the sample size (2 bytes for 16-bit samples).
     * Preamble sample rate is 16 kHz in mono (1 channel) only.
     *
     * @param preambleSize the number of bytes in the preamble
     */
    public LPCM16PreambleFormat( final int preambleSize ) {
        // Java requires the super call first, so the argument checks below run only after both
        // descriptors have been built from the unchecked value.
        super(
                AUDIO_X_L16_PREAMBLE_MEDIA_TYPE.withoutParameters().withParameter(
                        LENGTH_KEY, Integer.toString( preambleSize ) ),
                new AudioFormat(
                        ENCODING,
                        PROTOTYPE_AUDIO_FORMAT.getSampleRate(),
                        PROTOTYPE_AUDIO_FORMAT.getSampleSizeInBits(),
                        PROTOTYPE_AUDIO_FORMAT.getChannels(),
                        PROTOTYPE_AUDIO_FORMAT.getFrameSize(),
                        PROTOTYPE_AUDIO_FORMAT.getFrameRate(),
                        PROTOTYPE_AUDIO_FORMAT.isBigEndian(),
                        ImmutableMap.of(
                                PREAMBLE_SIZE_KEY, preambleSize ) ) );

        Preconditions.checkArgument( preambleSize >= 0, "preambleSize cannot be negative." );
        Preconditions.checkArgument( preambleSize % 2 == 0, "preambleSize must align to the sample size." );
        this.preambleSize = preambleSize;
    }

    @Override
    public int convertBytesToSamples( final int bytes ) {
        // Two bytes per sample, so an odd count drops its last byte (5 bytes give 2 samples), and
        // negative counts give 0.
        return Math.max( bytes, 0 ) / 2;
    }

    @Override
    public int convertBytesToSamples( final int bytes, final boolean rightAlign ) {
        // Channel alignment has no meaning in mono audio.
        return convertBytesToSamples( bytes );
    }

    @Override
    public int convertMillisecondsToOffset( final int millisecond ) {
        // 32,000 bytes per second is 16,000 samples times 2 bytes, and the long multiply avoids
        // int overflow. The preamble is added after scaling, e.g. 1000 ms with a 100-byte preamble
        // gives 32,100.
        return (int) (Math.max( millisecond, 0 ) * 32_000L / 1000L) + preambleSize;
    }

    @Override
    public int convertOffsetToMilliseconds( final int offset ) {
        // This inverts the conversion above: offset 32,100 with a 100-byte preamble gives 1000 ms,
        // and any offset inside the preamble clamps to 0.
        return (int) (Math.max( offset - preambleSize, 0 ) * 1000L / 32_000L);
    }

    @Override
    public int convertSamplesToBytes( final int sample ) {
        return Math.max( sample, 0 ) * 2;
    }

    @Override
    public int convertSamplesToBytes( final int sample, final boolean rightAlign ) {
        // Channel alignment has no meaning in mono audio.
        return convertSamplesToBytes( sample );
    }

    /**
     * The length of the audio preamble in bytes.
     *
     * @return byte count
     */
    public int getPreambleSize() {
        return preambleSize;
    }

    @Override
    public int roundOffsetToFrameBoundary( final int byteOffset ) {
        // Rounds down to an even byte count past the preamble: with a 100-byte preamble, 105
        // becomes 104 and 50 becomes 100, the start of the audio.
        return (Math.max( byteOffset - preambleSize, 0 ) / 2 * 2) + preambleSize;
    }

    /**
     * Factory for creating LPCM16PreambleFormat instances.
     */
    public static final class Factory implements DataFormatFactory {
        @Override
        @Deprecated
        public LPCM16PreambleFormat fromAudioFormat( final AudioFormat format ) {
            Preconditions.checkNotNull( format, "format cannot be null." );
            LPCM16PreambleFormat dataFormat = null;

            // AudioFormat.matches compares the encoding and numeric fields but not the properties
            // map, so the preamble size is read separately below.
            if (format.matches( PROTOTYPE_AUDIO_FORMAT )) {
                final Object preamble = format.getProperty( PREAMBLE_SIZE_KEY );

                // A missing or non-Integer property yields null, while a negative or odd one makes
                // the constructor throw IllegalArgumentException.
                if (preamble != null && preamble instanceof Integer) {
                    dataFormat = new LPCM16PreambleFormat( (int) preamble );
                }
            }

            return dataFormat;
        }

        @Override
        @Deprecated
        public LPCM16PreambleFormat fromMediaType( final MediaType mediaType ) {
            if (!isSupported( mediaType )) {
                throw new IllegalArgumentException( "Unsupported mediaType or invalid parameters: " + mediaType );
            }

            final List<String> lengths = mediaType.parameters().get( LENGTH_KEY );
            // isSupported has ensured exactly one length value; a non-numeric one throws
            // NumberFormatException.
            return new LPCM16PreambleFormat( Integer.parseInt( lengths.get( 0 ) ) );
        }

        @Override
        @Deprecated
        public boolean isSupported( final MediaType mediaType ) {
            Preconditions.checkNotNull( mediaType, "mediaType cannot be null." );
            final MediaType baseMediaType = mediaType.withoutParameters();

            // Both spellings are compared without parameters, and the length parameter must appear
            // exactly once, so a repeated length is rejected.
            return (baseMediaType.is( LPCM16PreambleFormat.AUDIO_X_L16_PREAMBLE_MEDIA_TYPE ) ||
                    baseMediaType.is( LPCM16PreambleFormat.LEGACY_X_AUDIO_L16_PREAMBLE_MEDIA_TYPE )) &&
                    mediaType.parameters().containsKey( LENGTH_KEY ) && mediaType.parameters().get( LENGTH_KEY ).size() == 1;
        }
    }
}
