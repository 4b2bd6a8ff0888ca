/*
 * Measures one wall-clock duration in milliseconds. -1 in startTime means not started, and -1 in
 * duration means not finished.
 */
package com.amazon.dictation.metrics;

final class MetricTimer {
    private long startTime = -1;
    private long duration = -1;
    private final String label;

    public MetricTimer(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getDuration() {
        return duration;
    }

    public void start() {
        // start leaves duration alone, so a timer restarted without reset still reports isFinished
        // with its old value.
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // There is no start check here. A second stop re-measures from the same start and replaces
        // the earlier duration.
        duration = (System.currentTimeMillis() - startTime);
    }

    public boolean isStarted() {
        return startTime > -1;
    }

    public boolean isFinished() {
        return duration > -1;
    }

    public void reset() {
        duration = -1;
        startTime = -1;
    }

    public String toString() {
        return label + ": " + duration + " ms";
    }
}
