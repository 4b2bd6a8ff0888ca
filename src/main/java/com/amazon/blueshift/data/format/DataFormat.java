package com.amazon.blueshift.data.format;

import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

/**
 * This class is an abstract base class intended to describe details about a format of data with respect to Blueshift.
 *
 * Implementations of this class should be immutable and thread-safe.
 */
public abstract class DataFormat {
    protected final MediaType mediaType;

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    protected final AudioFormat audioFormat;

    protected DataFormat(
        final MediaType mediaType,
        final AudioFormat audioFormat
    ) {
        this.mediaType = mediaType;
        this.audioFormat = audioFormat;
    }

    /**
     * This method treats the input value as an absolute amount of bytes and converts to an absolute number of samples.
     * This should be differentiated from a relative value in that a subtraction of two relative values does not result
     * in an absolute value.
     * @param bytes an absolute measure of bytes
     * @return an absolute measure of the corresponding samples
     */
    public abstract int convertBytesToSamples(int bytes);

    public abstract int convertBytesToSamples(final int bytes, final boolean roundUp);

    /**
     * Negative millis are floored at 0, and the sample rate is truncated to a whole number before
     * scaling: 250 ms at 16000 Hz gives 4000.
     */
    public long convertMillisToSampleOffset(long millis) {
        return Math.max(millis, 0) * (long) audioFormat.getSampleRate() / 1000;
    }

    public abstract int convertMillisecondsToOffset(int milliseconds);

    public abstract int convertOffsetToMilliseconds(int offset);

    /**
     * This method treats the input value as an absolute number of samples and converts to a number of bytes. This
     * should be differentiated from a relative value in that a subtraction of two relative values does not result in an
     * absolute value.
     * @param numSamples an absolute measure of the samples
     * @return an absolute measure of bytes of samples
     */
    public abstract int convertSamplesToBytes(int numSamples);

    public abstract int convertSamplesToBytes(final int numSamples, final boolean noPreamble);

    /**
     * Equality requires the exact same runtime class and compares the media type only. The
     * AudioFormat is ignored, and a subclass instance never equals a parent-class instance.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }

        final DataFormat that = (DataFormat) o;
        if (getMediaType() == null) {
            return that.getMediaType() == null;
        } else {
            return getMediaType().equals(that.getMediaType());
        }
    }

    public abstract int roundOffsetToFrameBoundary(int offset);

    /**
     * Prints the AudioFormat, which equality ignores, so two equal formats can print differently.
     */
    @Override
    public String toString() {
        return getAudioFormat().toString();
    }

    /**
     * Kept consistent with equals: hashes the media type alone, or gives 0 when it is null.
     */
    @Override
    public int hashCode() {
        if (getMediaType() == null) {
            return 0;
        } else {
            return getMediaType().hashCode();
        }
    }

    public MediaType getMediaType() {
        return mediaType;
    }

}
