/*
 * Describes 16 kHz mono 16-bit Speex data whose bit rate, quality and mode are set per instance
 * and recorded three ways: as media type parameters, as AudioFormat properties and as fields. Mode
 * picks the frame size from a three-entry table. Bit rate sets both the frame rate and
 * bytesPerSecond, and bytesPerSecond drives the millisecond conversions. The nested Factory
 * rebuilds an instance from a media type with exactly one value for each of the three parameters,
 * or from an AudioFormat whose fixed fields and Integer properties pass its checks.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.util.Map;

import javax.sound.sampled.AudioFormat;

public class SpeexFormat extends DataFormat {
    public static final String BIT_RATE_KEY = "bit-rate";
    public static final String QUALITY_KEY = "quality";
    public static final String MODE_KEY = "mode";
    public static final int SAMPLE_SIZE_BITS = 16;
    public static final int SAMPLE_SIZE_BYTES = SAMPLE_SIZE_BITS / 8;
    public static final int CHANNEL_COUNT = 1;
    public static final float SAMPLE_RATE_HZ = 16_000;
    public static final boolean IS_BIG_ENDIAN = false;
    public static final MediaType MEDIA_TYPE = MediaType.parse("audio/x-speex");
    public static final AudioFormat.Encoding ENCODING = new AudioFormat.Encoding("SPEEX");
    public static final int NB_FRAME_SIZE_IN_BYTES = 320;
    public static final int WB_FRAME_SIZE_IN_BYTES = NB_FRAME_SIZE_IN_BYTES * 2;
    public static final int UWB_FRAME_SIZE_IN_BYTES = WB_FRAME_SIZE_IN_BYTES * 2;
    
    /**
     * Indexed by mode: 0 gives 320, 1 gives 640 and 2 gives 1280 bytes.
     */
    private static final int[] MODE_FRAME_SIZE_IN_BYTES = new int[] { 
        NB_FRAME_SIZE_IN_BYTES, WB_FRAME_SIZE_IN_BYTES, UWB_FRAME_SIZE_IN_BYTES };
    
    
    private final int bitRate;
    private final int quality;
    private final int mode;
    /**
     * bitRate / 8, truncated, so 25600 bits per second gives 3200.
     */
    private final int bytesPerSecond;
    
    public SpeexFormat(final int bitRate, final int quality, final int mode) {
        // Validation lives in generateAudioFormat because it has to run inside the super call,
        // before the superclass constructor receives the format.
        super(
                MEDIA_TYPE
                        .withoutParameters()
                        .withParameter(BIT_RATE_KEY, Integer.toString(bitRate))
                        .withParameter(QUALITY_KEY, Integer.toString(quality))
                        .withParameter(MODE_KEY, Integer.toString(mode)),
                generateAudioFormat(bitRate, quality, mode));
        
        this.bitRate = bitRate;
        this.bytesPerSecond = this.bitRate / 8;
        this.quality = quality;
        this.mode = mode;
    }
    
    private static AudioFormat generateAudioFormat(final int bitRate, final int quality, final int mode){
        Preconditions.checkArgument(bitRate > 0, "bitRate must be more than 0.");
        Preconditions.checkArgument(quality >= 0 && quality <= 10, "quality must be between 0 - 10 (inclusive)");
        // Checking mode here also keeps mapModeToFrameSizeInBytes from indexing outside the
        // three-entry table.
        Preconditions.checkArgument(mode >= 0 && mode <= 2, "mode must be between 0 - 2 (inclusive)");
        
        int frameSizeInBytes = mapModeToFrameSizeInBytes(mode);
        // Frames per second. With bitRate 25600 and mode 0, 25600 / (320 * 8) = 10.0.
        float frameRate = (float)bitRate / (frameSizeInBytes*8);
        
        // Factory.fromAudioFormat reads these Integer properties back to rebuild the instance.
        Map<String, Object> formatProperties = ImmutableMap.of(BIT_RATE_KEY, bitRate, QUALITY_KEY, quality, MODE_KEY, mode);
        
        return new AudioFormat(
                ENCODING,
                SAMPLE_RATE_HZ,
                SAMPLE_SIZE_BITS,
                CHANNEL_COUNT,
                frameSizeInBytes,
                frameRate,
                IS_BIG_ENDIAN,
                formatProperties);
    }
    
    private static int mapModeToFrameSizeInBytes(final int mode) {
        return MODE_FRAME_SIZE_IN_BYTES[mode];
    }
    
    @Override
    public int convertBytesToSamples(int bytes) {
        // Uses two bytes per sample, the same as SAMPLE_SIZE_BYTES. Negatives clamp to 0 and odd
        // counts truncate.
        return Math.max(bytes, 0) / 2;
    }

    @Override
    public int convertBytesToSamples(int bytes, boolean shouldRound) {
        return convertBytesToSamples(bytes);
    }

    @Override
    public int convertMillisecondsToOffset(int milliseconds) {
        // The long cast keeps ms * bytesPerSecond from overflowing int. At 3200 bytes per second,
        // 500 ms gives 1600.
        return (int) ((long) Math.max(milliseconds, 0) * bytesPerSecond / 1000L);
    }

    @Override
    public int convertOffsetToMilliseconds(int offset) {
        // The offset is not clamped here. At 3200 bytes per second, 1600 gives 500 ms and -3200
        // gives -1000 ms.
        return (int) ((long) offset * 1000L / bytesPerSecond);
    }

    @Override
    public int convertSamplesToBytes(int samples) {
        return Math.max(samples, 0) * 2;
    }

    @Override
    public int convertSamplesToBytes(int samples, boolean shouldRound) {
        return convertSamplesToBytes(samples);
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getFrameSizeBytes() {
        // Read from the AudioFormat built in the constructor, so it follows the mode.
        return audioFormat.getFrameSize();
    }

    public int getMode() {
        return mode;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public int roundOffsetToFrameBoundary(int offset) {
        int offsetZeroed = Math.max(offset, 0);
        int frameSizeBytes = getFrameSizeBytes();
        // Rounds down to a frame start. In mode 1, with 640-byte frames, offset 1500 gives 1280;
        // negative offsets clamp to 0.
        return (offsetZeroed / frameSizeBytes) * frameSizeBytes;
    }

    public static final class Factory implements DataFormatFactory {
        private boolean checkIntParam(final MediaType mediaType, final String paramKey) {
            // Only counts the values. A single non-numeric value passes here and fails later in
            // getIntParam.
            return mediaType.parameters().get(paramKey).size() == 1;
        }
        private int getIntParam(final MediaType mediaType, final String paramKey) {
            return Integer.parseInt(mediaType.parameters().get(paramKey).get(0));
        }
        
        @Override
        public SpeexFormat fromAudioFormat(final AudioFormat audioFormat) {
            Preconditions.checkNotNull(audioFormat, "format cannot be null.");
            // Each fixed field must equal this class's constant, or IllegalArgumentException names
            // the mismatch. Frame size and frame rate are not compared.
            Preconditions.checkArgument(audioFormat.getEncoding().equals(ENCODING), "unexpected Encoding " + audioFormat.getEncoding());
            float sampleRate = audioFormat.getSampleRate();
            Preconditions.checkArgument(sampleRate == SAMPLE_RATE_HZ, "unexpected sample rate " + audioFormat.getSampleRate());
            Preconditions.checkArgument(audioFormat.getSampleSizeInBits() == SAMPLE_SIZE_BITS, "unexpected sample size " + audioFormat.getSampleSizeInBits());
            Preconditions.checkArgument(audioFormat.getChannels() == CHANNEL_COUNT, "unexpected channel count " + audioFormat.getChannels());
            Preconditions.checkArgument(audioFormat.isBigEndian() == IS_BIG_ENDIAN, "unexpected isBigEndian " + audioFormat.isBigEndian());
            
            Object bitRateProperty = audioFormat.getProperty(BIT_RATE_KEY);
            Object qualityProperty = audioFormat.getProperty(QUALITY_KEY);
            Object modeProperty = audioFormat.getProperty(MODE_KEY);
            
            // All three properties must be Integers. The casts below unbox them, and the
            // constructor then range-checks them.
            if (bitRateProperty == null || !(bitRateProperty instanceof Integer) ||
                    qualityProperty == null || !(qualityProperty instanceof Integer) ||
                    modeProperty == null || !(modeProperty instanceof Integer)) {
                throw new IllegalArgumentException("An invalid audio format was received. audioFormat=" + audioFormat);
            }

            return new SpeexFormat((int)bitRateProperty, (int)qualityProperty, (int)modeProperty);
        }
        
        @Override
        public SpeexFormat fromMediaType(MediaType mediaType) {
            // isSupported throws on null and rejects any parameter given zero or several times.
            // Integer.parseInt can still throw NumberFormatException, and out-of-range values
            // throw from the constructor.
            if (isSupported(mediaType)) {
                int bitRate = getIntParam(mediaType, BIT_RATE_KEY);
                int quality = getIntParam(mediaType, QUALITY_KEY);
                int mode = getIntParam(mediaType, MODE_KEY);
                return new SpeexFormat(bitRate, quality, mode);
            }
            else {
                throw new IllegalArgumentException("Unsupported mediaType or invalid parameters: " + mediaType);
            }
        }
        
        @Override
        public boolean isSupported(MediaType mediaType) {
            Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
            
            return mediaType.withoutParameters().is(MEDIA_TYPE)
                    && checkIntParam(mediaType, BIT_RATE_KEY)
                    && checkIntParam(mediaType, QUALITY_KEY)
                    && checkIntParam(mediaType, MODE_KEY);
        }
    }
}
