package com.amazon.blueshift.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents the audio signal quality.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioSignalStrength {

    private static final String FOREGROUND_STRENGTH_KEY = "foreground_strength";
    private static final String BACKGROUND_STRENGTH_KEY = "background_strength";
    private static final String AUDIO_SIGNAL_INFO_KEY = "audio_signal_info";
    private static final String VERSION = "version";
    /**
     * No constructor sets this, so every instance starts as DEFAULT_RECOGNITION_RESULT until
     * setStreamingResultType is called.
     */
    private StreamingResultType mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;

    @JsonProperty(FOREGROUND_STRENGTH_KEY)
    private final double mForegroundStrength;

    @JsonProperty(BACKGROUND_STRENGTH_KEY)
    private final double mBackgroundStrength;

    @JsonProperty(VERSION)
    private final int mVersion;

    /**
     * Audio Signal Info represents audio features calculated via noise and speech suppression.
     * It is written out as raw JSON.
     */
    @JsonProperty(AUDIO_SIGNAL_INFO_KEY)
    @JsonRawValue
    private JsonNode mAudioSignalInfoNode;

    /**
     * @deprecated use {@link #AudioSignalStrength(double, double, JsonNode, int)} instead.
     */
    @Deprecated
    public AudioSignalStrength(final double foregroundStrength, final double backgroundStrength,
            final int version) {
        // This passes null audio signal info, so getAudioSignalInfo returns an empty string for
        // objects built this way.
        this(foregroundStrength, backgroundStrength, null, version);
    }

    /**
     * @param foregroundStrength     denotes the foreground audio signal strength
     *                               relative to the overall audio signal strength.
     *                               Foreground strength is about audio signal coming from
     *                               the user and encapsulates mic input from the user only.
     * @param backgroundStrength     denotes the background audio signal strength
     *                               relative to the overall audio signal strength.
     *                               Background strength is about audio signal from ambient
     *                               noise around the user and encapsulates mic input
     *                               from ambient noise. It excludes TTS output.
     * @param audioSignalInfo        represents audio features calculated via noise and speech suppression.
     * @param version                the version of audio signal strength
     */

    @JsonCreator
    public AudioSignalStrength(
            @JsonProperty(FOREGROUND_STRENGTH_KEY) final double foregroundStrength,
            @JsonProperty(BACKGROUND_STRENGTH_KEY) final double backgroundStrength,
            @JsonProperty(AUDIO_SIGNAL_INFO_KEY) final JsonNode audioSignalInfo,
            @JsonProperty(VERSION) final int version) {

        mForegroundStrength = foregroundStrength;
        mBackgroundStrength = backgroundStrength;
        // Null is accepted here and means no audio signal info. The field is not final so
        // removeAudioSignalInfo can clear it later.
        mAudioSignalInfoNode = audioSignalInfo;
        mVersion = version;
    }


    /**
     * Returns the AudioSignalInfo as a JSON string if present, else returns an empty string.
     *
     * @return AudioSignalInfo string
     */
    public String getAudioSignalInfo() {
        // Callers get "" rather than null when the info was never given or has been removed.
        if (mAudioSignalInfoNode == null) {
            return "";
        } else {
            return mAudioSignalInfoNode.toString();
        }
    }

    public double getBackgroundStrength() {
        return mBackgroundStrength;
    }

    public double getForegroundStrength() {
        return mForegroundStrength;
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Clears the AudioSignalInfo metadata.
     */
    public void removeAudioSignalInfo() {
        // After this call getAudioSignalInfo returns an empty string. The node can only be
        // supplied again through a new instance, since only the constructor sets it.
        mAudioSignalInfoNode = null;
    }

    /**
     * No check is made here, so passing null makes getStreamingResultType return null.
     */
    public void setStreamingResultType(final StreamingResultType streamingResultType) {
        this.mStreamingResultType = streamingResultType;
    }

    /**
     * This is final, so subclasses cannot change the string form.
     */
    @Override
    public final String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
