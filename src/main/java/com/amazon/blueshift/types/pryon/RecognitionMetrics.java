package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.types.StreamingResultType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@code RecognitionMetrics} class encapsulates audio decode timing metrics.
 *
 */
public final class RecognitionMetrics {
    public static final String METRICS_KEY = "Metrics";
    public static final String AUDIO_BYTE_INFOS = "AudioByteInfos";

    /** Mapping, that takes a metric and associates with it a long. */
    private final Map<String, Long> mMetrics;

    /** The audio byte infos belonging to these metrics. */
    private final List<AudioByteInfo> audioByteInfos;

    /** {@link StreamingResultType} - This describes whether or not this is post-processing result.*/
    private StreamingResultType mStreamingResultType;

    public RecognitionMetrics(final Map<String,Long> metrics) {
        // Defaults to an empty list, so getAudioByteInfos never returns null for this path.
        this(metrics, new LinkedList<AudioByteInfo>());
    }

    /**
     * @param metrics - The {@link Map} created by the Pryon decoder, which records timing metrics in
     * strings and then associates these strings with a {@code Long}.
     * @param audioByteInfos - The audio byte infos belonging to these metrics.
     */
    public RecognitionMetrics(final Map<String,Long> metrics,
                              final List<AudioByteInfo> audioByteInfos) {
        // Set before the null conditions below; the setter may replace it later.
        this.mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;
        Preconditions.checkNotNull(metrics, "Recognition metrics cannot be null.");
        Preconditions.checkNotNull(audioByteInfos, "Audio byte info list cannot be null.");
        // Map and list are stored without copying. The getters return read-only views, so callers
        // cannot modify them, but changes made by whoever still holds the originals show through.
        mMetrics = metrics;
        this.audioByteInfos = audioByteInfos;
    }

    public List<AudioByteInfo> getAudioByteInfos() {
        // Read-only view. Add or remove calls on it throw UnsupportedOperationException.
        return Collections.unmodifiableList(audioByteInfos);
    }

    /** Returns an unmodifiable metrics map. */
    public Map<String,Long> getMetrics() {
        // Read-only view backed by the stored map, not a snapshot.
        return Collections.unmodifiableMap(mMetrics);
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    public void setStreamingResultType(StreamingResultType streamingResultType) {
        this.mStreamingResultType = streamingResultType;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        // The streaming result type is not included in the string.
        toStringHelper.add(METRICS_KEY, mMetrics);
        toStringHelper.add(AUDIO_BYTE_INFOS, audioByteInfos);
        return toStringHelper.toString();
    }
}
