/*
 * Lists the dictation timing metrics, each paired with the label string reported for it.
 * MetricsManager2 keeps one timer per constant and uses getName as that timer's label.
 */
package com.amazon.dictation.metrics;

public enum MetricName {
    // Internal timing metrics
    METRIC_WAKEWORD_INIT_TIME("Dictation.Internal.WakewordStartTime"),
    METRIC_EARCON_START("Dictation.Internal.EarconStart"),
    METRIC_BLUEFRONT_INIT_TIME("Dictation.Internal.BluefrontStartTime"),
    METRIC_DICTATION_TIME("Dictation.Internal.DictationTime"),

    // User-perceived latency metrics
    METRIC_START_TIME("UserPerceivedLatency.VoiceRequest.DictationStartTime"),
    METRIC_FIRST_PREVIEW_RESULT_TIME("UserPerceivedLatency.VoiceRequest.FirstPreviewResultTime"),
    METRIC_TIME_BY_END_OF_SPEECH("UserPerceivedLatency.VoiceRequest.DictationProcessingTimeByEndOfSpeech"),
    METRIC_TIME_BY_USER_ACTION("UserPerceivedLatency.VoiceRequest.DictationProcessingTimeByUserAction"),
    METRIC_TIME_BY_STREAMING_COMPLETED("UserPerceivedLatency.VoiceRequest.DictationProcessingTimeByStreamingCompleted");

    /**
     * This is the reported label, which is distinct from the enum's own name(). It appears in
     * MetricTimer output and in MetricsManager2 log messages and timings.
     */
    private final String name;

    MetricName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
