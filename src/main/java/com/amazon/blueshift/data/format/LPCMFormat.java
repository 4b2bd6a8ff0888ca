/*
 * Describes signed little-endian 16-bit PCM at 8, 16, 44.1 or 48 kHz with any positive channel
 * count. It converts between bytes, samples, milliseconds and frame-aligned offsets using
 * bytesPerSecond and frameSizeBytes, which the constructor derives once. The nested Factory builds
 * instances from an AudioFormat or a MediaType. For media types, private helpers read each
 * parameter into a nullable value, and isSupportedInternal decides acceptance from those values.
 * fromMediaType then builds either a fixed 16 kHz format for the l16 types or one from the parsed
 * audio/lpcm parameters.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.net.MediaType;

import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFormat;

/**
 * LPCM audio data.
 */
public class LPCMFormat extends DataFormat {

    public static final MediaType AUDIO_LPCM_MEDIA_TYPE = MediaType.parse( "audio/lpcm" );

    public static final MediaType AUDIO_X_L16_MEDIA_TYPE = MediaType.parse( "audio/x-l16" );

    public static final MediaType LEGACY_AUDIO_L16_MEDIA_TYPE = MediaType.parse( "audio/l16" );

    public static final float SAMPLE_RATE_16KHZ = 16_000;
    public static final float SAMPLE_RATE_441KHZ = 44_100;
    public static final float SAMPLE_RATE_48KHZ = 48_000;
    public static final float SAMPLE_RATE_8KHZ = 8_000;

    /**
     * Membership uses Float.equals, so a rate must equal one of these values exactly.
     */
    private static final Set<Float> SUPPORTED_SAMPLE_RATES =
            Sets.newHashSet( new Float[]{ SAMPLE_RATE_8KHZ, SAMPLE_RATE_16KHZ, SAMPLE_RATE_441KHZ, SAMPLE_RATE_48KHZ } );

    private final float sampleRateHz;
    private final int sampleSizeBits;
    private final int channelCount;
    private final boolean isBigEndian;

    private final int sampleSizeBytes;
    private final float frameRateHz;
    private final int bytesPerSecond;
    private final int frameSizeBytes;

    /**
     * Create a new, mono LPCM 16-bit audio format at the specified sample rate.
     *
     * @param sampleRateHz the sample rate in Hz
     */
    public LPCMFormat( final float sampleRateHz ) {
        this( sampleRateHz, 16, 1, false );
    }

    /**
     * Create a new LPCM 16-bit audio format at the specified sample rate.
     *
     * @param sampleRateHz  the sample rate in Hz
     * @param channelCount the number of channels
     */
    public LPCMFormat( final float sampleRateHz, final int channelCount ) {
        this( sampleRateHz, 16, channelCount, false );
    }

    /**
     * Create a new LPCM audio format at the specified sample rate.
     *
     * @param sampleRateHz    the sample rate in Hz
     * @param sampleSizeBits the number of bits per sample
     * @param channelCount    the number of channels
     * @param isBigEndian    {@code true} if the audio is big-endian; {@code false} if little-endian
     */
    public LPCMFormat(
            final float sampleRateHz, final int sampleSizeBits, final int channelCount, final boolean isBigEndian ) {

        // The media type carries each parameter under its primary alias. The AudioFormat's frame
        // size is bytes per sample times channels, e.g. 16 / 8 * 2 = 4 for stereo.
        super(
                AUDIO_LPCM_MEDIA_TYPE
                        .withParameter(
                                MediaTypeParameter.SAMPLE_RATE_HZ.getPrimaryAlias(),
                                String.valueOf( sampleRateHz ) )
                        .withParameter(
                                MediaTypeParameter.SAMPLE_SIZE_BITS.getPrimaryAlias(),
                                String.valueOf( sampleSizeBits ) )
                        .withParameter(
                                MediaTypeParameter.CHANNEL_COUNT.getPrimaryAlias(),
                                String.valueOf( channelCount ) )
                        .withParameter(
                                MediaTypeParameter.IS_BIG_ENDIAN.getPrimaryAlias(),
                                String.valueOf( isBigEndian ) ),
                new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        sampleRateHz,
                        sampleSizeBits,
                        channelCount,
                        sampleSizeBits / 8 * channelCount,
                        sampleRateHz,
                        isBigEndian ) );

        // These checks run after super, as Java requires. A rate outside the set, any size but 16
        // or a non-positive channel count throws IllegalArgumentException, and big-endian data
        // throws IllegalStateException instead.
        Preconditions.checkArgument( SUPPORTED_SAMPLE_RATES.contains( sampleRateHz ) );
        Preconditions.checkArgument( sampleSizeBits == 16 );
        Preconditions.checkArgument( channelCount > 0 );
        Preconditions.checkState( !isBigEndian );
        this.sampleRateHz = sampleRateHz;
        this.sampleSizeBits = sampleSizeBits;
        this.channelCount = channelCount;
        this.isBigEndian = isBigEndian;

        this.sampleSizeBytes = this.sampleSizeBits / 8;
        this.frameRateHz = this.sampleRateHz;
        // Bytes per second is rate times sample bytes times channels, e.g. 48,000 × 2 × 2 =
        // 192,000 for stereo at 48 kHz.
        this.bytesPerSecond = (int) (this.sampleRateHz * this.sampleSizeBytes) * this.channelCount;
        // This is the size of one frame: one sample for each channel.
        // roundOffsetToFrameBoundary steps by this value.
        this.frameSizeBytes = this.sampleSizeBytes * this.channelCount;
    }

    @Override
    public int convertBytesToSamples( final int bytes ) {
        return convertBytesToSamples( bytes, false );
    }

    @Override
    public int convertBytesToSamples( final int bytes, final boolean rightAlign ) {
        // With rightAlign the count is divided again by the channel count, giving whole frames: 10
        // stereo bytes give 5 samples, or 2 with rightAlign.
        int samples = Math.max( bytes, 0 ) / this.sampleSizeBytes;
        return rightAlign ? samples / this.channelCount : samples;
    }

    @Override
    public int convertMillisecondsToOffset( final int millisecond ) {
        // The long cast before multiplying avoids int overflow; at 192,000 bytes per second, 250
        // ms gives 48,000 bytes. The result is not rounded to a frame boundary.
        return (int) ((long) Math.max( millisecond, 0 ) * this.bytesPerSecond / 1000L);
    }

    @Override
    public int convertOffsetToMilliseconds( final int offset ) {
        // Truncates toward zero: 48,100 bytes at 192,000 bytes per second gives 250 ms, and
        // negative offsets give 0.
        return (int) (Math.max( offset, 0 ) * 1000L / this.bytesPerSecond);
    }

    @Override
    public int convertSamplesToBytes( final int sample ) {
        return convertSamplesToBytes( sample, false );
    }

    @Override
    public int convertSamplesToBytes( final int sample, final boolean rightAlign ) {
        // With rightAlign the byte count is multiplied by the channel count, treating sample as a
        // frame count: 3 stereo samples give 6 bytes, or 12 with rightAlign.
        int bytes = Math.max( sample, 0 ) * this.sampleSizeBytes;
        return rightAlign ? bytes * this.channelCount : bytes;
    }

    /**
     * Swaps each pair of bytes in place, stepping by the 2-byte sample size, and leaves the
     * isBigEndian field unchanged. An odd-length array makes the last swap throw
     * ArrayIndexOutOfBoundsException.
     */
    public void flipEndianness( final byte[] bytes ) {
        for (int i = 0; i < bytes.length; i += this.sampleSizeBytes) {
            final byte first = bytes[i];
            bytes[i] = bytes[i + 1];
            bytes[i + 1] = first;
        }
    }

    public int getBytesPerSecond() {
        return this.bytesPerSecond;
    }

    /**
     * The number of channels.
     *
     * @return integer that is always positive
     */
    public int getChannelCount() {
        return this.channelCount;
    }

    /**
     * The number of frames per second.
     *
     * @return sample rate in Hz
     */
    public float getFrameRateHz() {
        return this.frameRateHz;
    }

    public int getFrameSizeBytes() {
        return this.frameSizeBytes;
    }

    public float getSampleRateHz() {
        return this.sampleRateHz;
    }

    public int getSampleSizeBits() {
        return this.sampleSizeBits;
    }

    public int getSampleSizeBytes() {
        return this.sampleSizeBytes;
    }

    public boolean isBigEndian() {
        return this.isBigEndian;
    }

    @Override
    public int roundOffsetToFrameBoundary( final int byteOffset ) {
        // Rounds down to a whole frame: with 4-byte stereo frames, 10 becomes 8, and negative
        // offsets become 0.
        return Math.max( byteOffset, 0 ) / this.frameSizeBytes * this.frameSizeBytes;
    }

    /**
     * Factory for creating LPCMFormat instances.
     */
    public static final class Factory implements DataFormatFactory {
        /**
         * No channel parameter means mono. A repeated one gives null, which audio/lpcm rejects but
         * audio/l16 accepts, and fromMediaType then builds that format as mono.
         */
        private static Integer getChannelCount( final MediaType mediaType ) {
            final List<String> channelCount = MediaTypeParameter.CHANNEL_COUNT.getParameterValues( mediaType.parameters() );

            if (channelCount.isEmpty()) {
                return 1;
            }

            if (channelCount.size() == 1) {
                return Integer.parseInt( channelCount.get( 0 ) );
            }

            return null;
        }

        /**
         * Only audio/lpcm gives a value. An absent parameter or a case-insensitive "false" gives
         * false, while "true", any other text or a repeated parameter gives null and makes
         * audio/lpcm unsupported.
         */
        private static Boolean getIsBigEndian( MediaType mediaType ) {
            final List<String> isBigEndian = MediaTypeParameter.IS_BIG_ENDIAN.getParameterValues( mediaType.parameters() );

            if (mediaType.is( LPCMFormat.AUDIO_LPCM_MEDIA_TYPE ) && isBigEndian.size() <= 1) {
                if (isBigEndian.isEmpty() || "false".equalsIgnoreCase( isBigEndian.get( 0 ) )) {
                    return false;
                }
            }

            return null;
        }

        /**
         * Only a single value is parsed; a non-numeric one throws NumberFormatException rather
         * than returning null.
         */
        private static Float getSampleRate( final MediaType mediaType ) {
            final List<String> sampleRate = MediaTypeParameter.SAMPLE_RATE_HZ.getParameterValues( mediaType.parameters() );

            if (sampleRate.size() == 1) {
                return Float.parseFloat( sampleRate.get( 0 ) );
            }
            return null;
        }

        /**
         * Read only for audio/lpcm, because fromMediaType always builds the l16 types with 16
         * bits.
         */
        private static Integer getSampleSizeBits( final MediaType mediaType ) {
            final List<String> sampleSize =
                    MediaTypeParameter.SAMPLE_SIZE_BITS.getParameterValues( mediaType.parameters() );

            if (mediaType.is( LPCMFormat.AUDIO_LPCM_MEDIA_TYPE ) && sampleSize.size() == 1) {
                return Integer.parseInt( sampleSize.get( 0 ) );
            }

            return null;
        }

        private static boolean isSupportedInternal(
                final MediaType mediaType,
                final Float sampleRate,
                final Integer sampleSizeBits,
                final Integer channelCount,
                final Boolean isBigEndian ) {
            Preconditions.checkNotNull( mediaType, "mediaType cannot be null." );
            final MediaType baseMediaType = mediaType.withoutParameters();

            // audio/x-l16 is accepted whatever its parameters say.
            if (baseMediaType.is( LPCMFormat.AUDIO_X_L16_MEDIA_TYPE )) {
                return true;
            } else if (
                    baseMediaType.is( LPCMFormat.LEGACY_AUDIO_L16_MEDIA_TYPE ) &&
                            sampleRate != null && sampleRate.intValue() == SAMPLE_RATE_16KHZ &&
                            (channelCount == null || channelCount == 1 || channelCount == 2)) {
                // Legacy audio/l16 needs a rate whose integer part is 16,000, so 16000.5 passes.
                // It also needs one or two channels, or no single channel value.
                return true;
            }

            // audio/lpcm needs every parameter present and valid, and it limits channels to one or
            // two although the constructor takes any positive count.
            return baseMediaType.is( LPCMFormat.AUDIO_LPCM_MEDIA_TYPE ) &&
                    sampleRate != null && SUPPORTED_SAMPLE_RATES.contains( sampleRate ) &&
                    sampleSizeBits != null && sampleSizeBits == 16 &&
                    channelCount != null && (channelCount == 1 || channelCount == 2) &&
                    isBigEndian != null && (!isBigEndian);
        }

        @Override
        public LPCMFormat fromAudioFormat( final AudioFormat format ) {
            Preconditions.checkNotNull( format, "format cannot be null." );
            // Formats the constructor's conditions do not admit give null before it is built.
            if (!SUPPORTED_SAMPLE_RATES.contains( format.getSampleRate() ) || format.getSampleSizeInBits() != 16
                    || format.getChannels() <= 0 || format.isBigEndian()) {
                return null;
            }
            // matches also compares the encoding and frame rate, which the pre-check does not
            // examine, so an unsigned PCM format of the right shape still yields null.
            LPCMFormat dataFormat = new LPCMFormat(
                    format.getSampleRate(),
                    format.getSampleSizeInBits(),
                    format.getChannels(),
                    format.isBigEndian() );

            // Since LPCMFormat validates the parameters, we can ensure that those parameters match.
            return format.matches( dataFormat.getAudioFormat() ) ? dataFormat : null;
        }

        @Override
        public LPCMFormat fromMediaType( final MediaType mediaType ) {
            // All four helpers parse before the support check, so a malformed number throws
            // NumberFormatException instead of IllegalArgumentException.
            final Float sampleRate = getSampleRate( mediaType );
            final Integer sampleSizeBits = getSampleSizeBits( mediaType );
            final Boolean isBigEndian = getIsBigEndian( mediaType );
            final Integer channelCount = getChannelCount( mediaType );

            if (!isSupportedInternal( mediaType, sampleRate, sampleSizeBits, channelCount, isBigEndian )) {
                throw new IllegalArgumentException( "Unsupported mediaType or invalid parameters: " + mediaType );
            }

            final MediaType baseMediaType = mediaType.withoutParameters();

            // The l16 types always become 16 kHz 16-bit little-endian, and any rate parameter is
            // ignored. audio/x-l16 with channel-count 0 passes the support check, but the
            // constructor then throws IllegalArgumentException.
            if (baseMediaType.is( LPCMFormat.AUDIO_X_L16_MEDIA_TYPE ) ||
                    baseMediaType.is( LPCMFormat.LEGACY_AUDIO_L16_MEDIA_TYPE )) {
                return new LPCMFormat(
                        LPCMFormat.SAMPLE_RATE_16KHZ,
                        16,
                        channelCount == null ? 1 : channelCount,
                        false );
            }

            // isSupportedInternal accepts audio/lpcm only with all four values non-null, so this
            // check only restates that rule.
            if (channelCount == null || sampleRate == null || sampleSizeBits  == null || isBigEndian == null) {
                throw new IllegalStateException( "A parameter value is null when it should not be possible" );
            }

            return new LPCMFormat( sampleRate, sampleSizeBits, channelCount, isBigEndian );
        }

        @Override
        public boolean isSupported( final MediaType mediaType ) {
            Preconditions.checkNotNull( mediaType, "mediaType cannot be null." );

            Float sampleRate = getSampleRate( mediaType );
            Integer sampleSizeBits = getSampleSizeBits( mediaType );
            Boolean isBigEndian = getIsBigEndian( mediaType );
            Integer channelCount = getChannelCount( mediaType );

            // Acceptance matches fromMediaType's check but nothing is constructed, so audio/x-l16
            // with channel-count 0 reports true here while fromMediaType throws.
            return isSupportedInternal( mediaType, sampleRate, sampleSizeBits, channelCount, isBigEndian );
        }
    }
}
