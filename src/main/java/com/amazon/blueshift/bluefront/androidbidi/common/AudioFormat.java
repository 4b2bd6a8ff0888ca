package com.amazon.blueshift.bluefront.androidbidi.common;

import com.amazon.blueshift.data.format.CBROpusPreambleFormat;
import com.amazon.blueshift.data.format.DataFormat;
import com.amazon.blueshift.data.format.LPCMFormat;
import com.amazon.blueshift.data.format.MSBCPreambleFormat;
import com.amazon.blueshift.data.format.SpeexFormat;
import com.amazon.blueshift.data.format.ULawFormat;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Creating an AudioFormat object that is wrapper for DataFormat objects. If more audio format needs to be supported by chunker
 * simply add one of the DataFormat type and provide a factory method that returns an an AudioFormat object using the new data format.
 */
public final class AudioFormat {

    private final DataFormat mDataFormat;

    /**
     * No null check is made here; a null dataFormat only fails later, when toContentType
     * dereferences it.
     */
    public AudioFormat(DataFormat dataFormat) {
        mDataFormat = dataFormat;
    }

    public static AudioFormat cbrOpus(int bitRate, int frameSize) {
        return new AudioFormat(new CBROpusPreambleFormat(bitRate, frameSize));
    }

    public static AudioFormat lpcm() {
        // Defaults the sample rate to 16000.0F, the same as calling lpcm(16000.0F).
        return new AudioFormat(new LPCMFormat(16000.0F));
    }
    public static AudioFormat lpcm(float sampleRate) {
        return new AudioFormat(new LPCMFormat(sampleRate));
    }


    public static AudioFormat msbc() { return new AudioFormat(new MSBCPreambleFormat()); }

    public static AudioFormat speex(int highestBit, int lowestBit, int complexity) {
        return new AudioFormat(new SpeexFormat(highestBit, lowestBit, complexity));
    }

    public static AudioFormat ulaw(float sampleRate) {
        return new AudioFormat(new ULawFormat(sampleRate));
    }

    @Override
    public boolean equals(Object obj) {
        // The null test comes first so getClass() is never called on null; the exact-class test
        // means only AudioFormat instances can compare equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        // Equality rests on mDataFormat alone, and hashCode hashes the same field, so equal
        // objects hash alike.
        AudioFormat other = (AudioFormat) obj;
        return new EqualsBuilder()
                .append(mDataFormat, other.mDataFormat)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(mDataFormat).toHashCode();
    }

    public String toContentType() {
        return mDataFormat.getMediaType().toString();
    }
}
