/*
 * Holds a fixed timer for every MetricName, which callers start and stop by name, and collects
 * each finished timer's label and duration. A timer can start only once until stopAll resets all
 * of them, and stopping requires a prior start. Misuse is logged and ignored.
 */
package com.amazon.dictation.metrics;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one timer per metric and collects the finished timings.
 */
public class MetricsManager2 {
    /**
     * Filled once in an instance initializer with one entry for each of the nine MetricName
     * constants, so get never returns null for a non-null name.
     */
    private final Hashtable<MetricName, MetricTimer> timers = new Hashtable<MetricName, MetricTimer>() {
        {
            put(MetricName.METRIC_WAKEWORD_INIT_TIME, new MetricTimer(MetricName.METRIC_WAKEWORD_INIT_TIME.getName()));
            put(MetricName.METRIC_EARCON_START, new MetricTimer(MetricName.METRIC_EARCON_START.getName()));
            put(MetricName.METRIC_BLUEFRONT_INIT_TIME, new MetricTimer(MetricName.METRIC_BLUEFRONT_INIT_TIME.getName()));
            put(MetricName.METRIC_DICTATION_TIME, new MetricTimer(MetricName.METRIC_DICTATION_TIME.getName()));
            put(MetricName.METRIC_START_TIME, new MetricTimer(MetricName.METRIC_START_TIME.getName()));
            put(MetricName.METRIC_FIRST_PREVIEW_RESULT_TIME, new MetricTimer(MetricName.METRIC_FIRST_PREVIEW_RESULT_TIME.getName()));
            put(MetricName.METRIC_TIME_BY_END_OF_SPEECH, new MetricTimer(MetricName.METRIC_TIME_BY_END_OF_SPEECH.getName()));
            put(MetricName.METRIC_TIME_BY_USER_ACTION, new MetricTimer(MetricName.METRIC_TIME_BY_USER_ACTION.getName()));
            put(MetricName.METRIC_TIME_BY_STREAMING_COMPLETED, new MetricTimer(MetricName.METRIC_TIME_BY_STREAMING_COMPLETED.getName()));
        }
    };

    /**
     * This resets rather than stops. Durations are discarded and every timer can be started again.
     */
    public void stopAll() {
        for (final MetricTimer timer : this.timers.values()) {
            timer.reset();
        }
    }

    public void startTimer(final MetricName name) {
        final MetricTimer timer = timers.get(name);
        // A timer stays started after stop, so a second start before stopAll is refused even when
        // the timer has already finished.
        if (timer.isStarted()) {
            Log.w("BSTN_MetricsManager", "metric time " + name.getName() + " has already started!");
            return;
        }
        timer.start();
    }

    public void stopTimer(final MetricName name) {
        final MetricTimer timer = timers.get(name);
        if (!timer.isStarted()) {
            Log.w("BSTN_MetricsManager", "metric time " + name.getName() + " had not been started yet!");
            return;
        }
        // Stopping twice re-measures from the original start, so the later duration replaces the
        // first.
        timer.stop();
    }

    public List<Pair<String, Long>> getTimings() {
        final List<Pair<String, Long>> timings = new ArrayList<>();
        // Hashtable iteration order is unspecified, so the list order need not follow the enum.
        for (final MetricTimer timer : this.timers.values()) {
            // Timers that were started but never stopped are left out.
            if (timer.isFinished()) {
                timings.add(new Pair<>(timer.getLabel(), timer.getDuration()));
            }
        }
        return timings;
    }
}
