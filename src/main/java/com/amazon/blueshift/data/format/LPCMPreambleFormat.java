package com.amazon.blueshift.data.format;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.util.List;

import javax.sound.sampled.AudioFormat;

/**
 * LPCM data with a known byte length preamble.
 */
public class LPCMPreambleFormat extends DataFormat {
    public static final MediaType AUDIO_X_L16_PREAMBLE_MEDIA_TYPE = MediaType.parse( "audio/x-l16preamble" );

    public static final MediaType LEGACY_X_AUDIO_L16_PREAMBLE_MEDIA_TYPE = MediaType.parse( "x-audio/l16preamble" );

    public static final MediaType AUDIO_LPCM_PREAMBLE_MEDIA_TYPE = MediaType.parse( "audio/lpcmpreamble" );

    private static final String LENGTH_KEY = "length";
    public static final String PREAMBLE_SIZE_KEY = "preambleSize";
    public static final String SAMPLE_RATE_KEY = "sample-rate";
    public static final String SAMPLE_SIZE_BITS_KEY = "sample-size-bits";
    public static final String CHANNEL_COUNT_KEY = "channel-count";
    public static final String IS_BIG_ENDIAN_KEY = "is-big-endian";

    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding( "LPCM_WITH_PREAMBLE" );

    private final int preambleSize;
    private final LPCMFormat lpcmFormat;

    /**
     * Create a new LPCMPreambleFormat.
     *
     * @param preambleSize   the number of bytes in the preamble that must precede the lpcm data
     * @param sampleRateHz   the sample rate in Hz
     * @param sampleSizeBits the number of bits per sample
     * @param channelCount   the number of channels
     * @param isBigEndian    {@code true} if the audio is big-endian; {@code false} if little-endian
     */
    public LPCMPreambleFormat(
            final int preambleSize,
            final float sampleRateHz,
            final int sampleSizeBits,
            final int channelCount,
            final boolean isBigEndian ) {

        // The media type carries the preamble length and all four LPCM parameters. The AudioFormat
        // carries the preamble size as a property.
        super(
                AUDIO_LPCM_PREAMBLE_MEDIA_TYPE.withoutParameters()
                        .withParameter(
                                LENGTH_KEY, Integer.toString( preambleSize ) )
                        .withParameter(
                                SAMPLE_RATE_KEY,
                                String.valueOf( sampleRateHz ) )
                        .withParameter(
                                SAMPLE_SIZE_BITS_KEY,
                                String.valueOf( sampleSizeBits ) )
                        .withParameter(
                                CHANNEL_COUNT_KEY,
                                String.valueOf( channelCount ) )
                        .withParameter(
                                IS_BIG_ENDIAN_KEY,
                                String.valueOf( isBigEndian ) ),
                new AudioFormat(
                        ENCODING,
                        sampleRateHz,
                        sampleSizeBits,
                        channelCount,
                        sampleSizeBits / 8 * channelCount,
                        sampleRateHz,
                        isBigEndian,
                        ImmutableMap.of(
                                PREAMBLE_SIZE_KEY, preambleSize ) ) );

        // Constructing the wrapped LPCMFormat applies its own conditions: one of four rates, 16
        // bits, at least one channel, little-endian. The factory's isSupported is narrower and
        // admits only 8 and 16 kHz.
        this.lpcmFormat = new LPCMFormat( sampleRateHz, sampleSizeBits, channelCount, isBigEndian );
        Preconditions.checkArgument( preambleSize >= 0, "preambleSize cannot be negative." );

        // Alignment is measured against the sample size of the wrapped format, not its frame size,
        // so a stereo preamble need not hold whole frames.
        Preconditions.checkArgument(
                preambleSize % this.lpcmFormat.getSampleSizeBytes() == 0,
                "preambleSize must align to the sample size." );

        this.preambleSize = preambleSize;
    }

    /**
     * Converts bytes to an equivalent number of samples.
     *
     * @param bytes the number of raw bytes
     */
    @Override
    public int convertBytesToSamples( final int bytes ) {
        // Counts are sizes, not offsets, so no preamble bytes are subtracted before delegating.
        return this.lpcmFormat.convertBytesToSamples( bytes );
    }

    /**
     * Converts bytes to an equivalent number of samples.
     *
     * @param bytes      the number of raw bytes
     * @param rightAlign passed through to the underlying LPCM format
     */
    @Override
    public int convertBytesToSamples( final int bytes, final boolean rightAlign ) {
        return this.lpcmFormat.convertBytesToSamples( bytes, rightAlign );
    }

    /**
     * Converts milliseconds into the equivalent byte offset.
     *
     * @param timeMs time in milliseconds
     */
    @Override
    public int convertMillisecondsToOffset( final int timeMs ) {
        // Widened to long before the multiply. At 16 kHz stereo, which is 64,000 bytes per second,
        // with a 100-byte preamble, 250 ms gives 16,000 + 100 = 16,100.
        return ( int ) (Math.max( timeMs, 0 ) * ( long ) this.lpcmFormat.getBytesPerSecond() / 1000L) + this.preambleSize;
    }

    /**
     * Converts a byte offset into the equivalent timestamp in milliseconds.
     *
     * @param byteOffset the byte offset
     */
    @Override
    public int convertOffsetToMilliseconds( final int byteOffset ) {
        // Inverse of the above: 16,100 gives 250 ms. Offsets inside the preamble give 0.
        return ( int ) (Math.max( byteOffset - this.preambleSize, 0 ) * 1000L / this.lpcmFormat.getBytesPerSecond());
    }

    @Override
    public int convertSamplesToBytes( final int sample ) {
        return this.lpcmFormat.convertSamplesToBytes( sample );
    }

    @Override
    public int convertSamplesToBytes( final int sample, final boolean rightAlign ) {
        return this.lpcmFormat.convertSamplesToBytes( sample, rightAlign );
    }

    public int getFrameSizeBytes() {
        return this.lpcmFormat.getFrameSizeBytes();
    }

    /**
     * The length of the audio preamble in bytes.
     *
     * @return byte count
     */
    public int getPreambleSize() {
        return this.preambleSize;
    }

    /**
     * Rounds a byte offset down to a frame boundary after the preamble.
     *
     * @param byteOffset unbounded, signed integer
     */
    @Override
    public int roundOffsetToFrameBoundary( final int byteOffset ) {
        // Offsets before the preamble clamp to 0 here, so they round to the preamble size itself.
        int size = Math.max( byteOffset - this.preambleSize, 0 );
        int frameSize = this.lpcmFormat.getFrameSizeBytes();

        // With a 100-byte preamble and 2-byte frames, 105 gives 104, and 40 gives 100.
        return size / frameSize * frameSize + this.preambleSize;
    }

    /**
     * Factory for creating LPCMPreambleFormat instances.
     */
    public static final class Factory implements DataFormatFactory {
        private static Optional<Integer> geSampleSizeBits( final MediaType mediaType ) {
            // A value is produced only for the audio/lpcmpreamble type with exactly one entry for
            // the key. The same pattern is used by the three getters below.
            if (mediaType.is( LPCMPreambleFormat.AUDIO_LPCM_PREAMBLE_MEDIA_TYPE ) &&
                    mediaType.parameters().containsKey( LPCMPreambleFormat.SAMPLE_SIZE_BITS_KEY ) &&
                    mediaType.parameters().get( SAMPLE_SIZE_BITS_KEY ).size() == 1) {

                final List<String> channelCount = mediaType.parameters().get( SAMPLE_SIZE_BITS_KEY );
                return Optional.of( Integer.parseInt( channelCount.get( 0 ) ) );
            }

            return Optional.absent();
        }

        private static Optional<Integer> getChannelCount( final MediaType mediaType ) {
            if (mediaType.is( LPCMPreambleFormat.AUDIO_LPCM_PREAMBLE_MEDIA_TYPE ) &&
                    mediaType.parameters().containsKey( LPCMPreambleFormat.CHANNEL_COUNT_KEY ) &&
                    mediaType.parameters().get( CHANNEL_COUNT_KEY ).size() == 1) {

                final List<String> channelCount = mediaType.parameters().get( CHANNEL_COUNT_KEY );
                return Optional.of( Integer.parseInt( channelCount.get( 0 ) ) );
            }

            return Optional.absent();
        }

        private static Optional<Boolean> getIsBigEndian( final MediaType mediaType ) {
            if (mediaType.is( LPCMPreambleFormat.AUDIO_LPCM_PREAMBLE_MEDIA_TYPE ) &&
                    mediaType.parameters().containsKey( LPCMPreambleFormat.IS_BIG_ENDIAN_KEY ) &&
                    mediaType.parameters().get( IS_BIG_ENDIAN_KEY ).size() == 1) {

                final List<String> isBigEndian = mediaType.parameters().get( IS_BIG_ENDIAN_KEY );
                // Any text other than "false", in any case, counts as big-endian, which
                // isSupported then rejects.
                return Optional.of( !isBigEndian.get( 0 ).toLowerCase().equals( "false" ) );
            }

            return Optional.absent();
        }

        private static Optional<Float> getSampleRate( final MediaType mediaType ) {
            if (mediaType.is( LPCMPreambleFormat.AUDIO_LPCM_PREAMBLE_MEDIA_TYPE ) &&
                    mediaType.parameters().containsKey( LPCMPreambleFormat.SAMPLE_RATE_KEY ) &&
                    mediaType.parameters().get( SAMPLE_RATE_KEY ).size() == 1) {

                final List<String> sampleRate = mediaType.parameters().get( SAMPLE_RATE_KEY );
                return Optional.of( Float.parseFloat( sampleRate.get( 0 ) ) );
            }
            return Optional.absent();
        }

        @Override
        public LPCMPreambleFormat fromAudioFormat( final AudioFormat format ) {
            Preconditions.checkNotNull( format, "format cannot be null." );
            LPCMPreambleFormat dataFormat = null;

            // Both preamble classes use the same encoding name and property key, so an AudioFormat
            // built by LPCM16PreambleFormat can also convert here.
            final Object preamble = format.getProperty( PREAMBLE_SIZE_KEY );

            if (preamble != null && preamble instanceof Integer) {
                LPCMPreambleFormat awf = new LPCMPreambleFormat(
                        ( int ) preamble,
                        format.getSampleRate(),
                        format.getSampleSizeInBits(),
                        format.getChannels(),
                        format.isBigEndian() );

                // Since we have created one from validated 'raw' values, we can check to see
                // that they match.
                dataFormat = format.matches( awf.getAudioFormat() ) ? awf : null;
            }

            return dataFormat;
        }

        /**
         * Creates LPCMPreambleFormat instances from compatible media types with parameters.
         *
         * @param mediaType the media type
         * @throws IllegalArgumentException when the media type is not compatible
         */
        @Override
        public LPCMPreambleFormat fromMediaType( final MediaType mediaType ) {
            if (!isSupported( mediaType )) {
                throw new IllegalArgumentException( "Unsupported mediaType or invalid parameters: " + mediaType );
            }

            MediaType baseMediaType = mediaType.withoutParameters();
            // isSupported required exactly one LENGTH_KEY value for every accepted type, so get(0)
            // below is in range.
            final List<String> lengthParams = mediaType.parameters().get( LENGTH_KEY );
            Optional<Float> sampleRate = getSampleRate( mediaType );
            Optional<Integer> sampleSizeBits = geSampleSizeBits( mediaType );
            Optional<Integer> channelCount = getChannelCount( mediaType );
            Optional<Boolean> isBigEndian = getIsBigEndian( mediaType );

            // The parameter getters only read audio/lpcmpreamble, so the other two names get fixed
            // 16 kHz mono defaults.
            if (baseMediaType.is( LPCMPreambleFormat.AUDIO_X_L16_PREAMBLE_MEDIA_TYPE ) ||
                    baseMediaType.is( LPCMPreambleFormat.LEGACY_X_AUDIO_L16_PREAMBLE_MEDIA_TYPE )) {
                return new LPCMPreambleFormat(
                        Integer.parseInt( lengthParams.get( 0 ) ),
                        LPCMFormat.SAMPLE_RATE_16KHZ,  // default sample rate
                        16,  // default (only) sample size in bits
                        1,  // default channel count
                        false );  // default is little endian
            }

            // audio/lpcmpreamble: isSupported has already ensured that every parameter is present
            else {
                return new LPCMPreambleFormat(
                        Integer.parseInt( lengthParams.get( 0 ) ),
                        sampleRate.get(),
                        sampleSizeBits.get(),
                        channelCount.get(),
                        isBigEndian.get() );
            }
        }

        /**
         * Determine if the media type is supported by this factory.
         * This will check for the correct subtype and length parameter, and for
         * audio/lpcmpreamble also the sample rate, sample size, channel count and endianness.
         *
         * @param mediaType the media type
         * @throws NullPointerException  when the media type is null
         */
        @Override
        public boolean isSupported( final MediaType mediaType ) {
            Preconditions.checkNotNull( mediaType, "mediaType cannot be null." );
            MediaType baseMediaType = mediaType.withoutParameters();
            // The getters parse eagerly, so a non-numeric parameter throws NumberFormatException
            // instead of returning false.
            Optional<Float> sampleRate = getSampleRate( mediaType );
            Optional<Integer> sampleSizeBits = geSampleSizeBits( mediaType );
            Optional<Integer> channelCount = getChannelCount( mediaType );
            Optional<Boolean> isBigEndian = getIsBigEndian( mediaType );

            // The two l16 preamble names need only the length. audio/lpcmpreamble also needs
            // exactly 8,000 or 16,000 Hz, 16 bits, one or two channels and little-endian order.
            return (baseMediaType.is( LPCMPreambleFormat.AUDIO_X_L16_PREAMBLE_MEDIA_TYPE ) ||
                    baseMediaType.is( LPCMPreambleFormat.LEGACY_X_AUDIO_L16_PREAMBLE_MEDIA_TYPE ) ||
                    (baseMediaType.is( LPCMPreambleFormat.AUDIO_LPCM_PREAMBLE_MEDIA_TYPE ) &&
                            sampleRate.isPresent() &&
                            (sampleRate.get() == LPCMFormat.SAMPLE_RATE_16KHZ ||
                                    sampleRate.get() == LPCMFormat.SAMPLE_RATE_8KHZ) &&
                            sampleSizeBits.isPresent() &&
                            sampleSizeBits.get() == 16 &&
                            channelCount.isPresent() &&
                            (channelCount.get() == 1 || channelCount.get() == 2) &&
                            isBigEndian.isPresent() &&
                            !isBigEndian.get())
            ) &&
                    mediaType.parameters().containsKey( LPCMPreambleFormat.LENGTH_KEY ) &&
                    mediaType.parameters().get( LENGTH_KEY ).size() == 1;
        }
    }
}
