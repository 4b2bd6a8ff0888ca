/*
 * Extends MetricsManager2 with static helpers that fill a map of strings and a map of numbers and
 * pass them, with a schema constant, to the inherited recorders. init must run first, to name the
 * component and program the events are recorded for. TimerScope is a small stopwatch on the
 * elapsed-realtime clock. recordTimerMetrics sends a timer's last measured time and sends nothing
 * while none has been measured.
 */
package com.amazon.redstone.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import com.amazon.inputmethod.metrics.MetricsManager2;

import java.util.HashMap;
import java.util.List;

/**
 * The keyboard service's metrics: MetricsManager2's events and the service's own timers,
 * dictation and handwriting events.
 */
public class MetricsManager extends MetricsManager2 {
    private static final String COMPONENT_NAME = "Keyboard";
    private static final String PROGRAM_NAME = "Keyboard";
    private static final String SCHEMA_KEYBOARD = "h0xj/2/02330410";
    private static final String SCHEMA_DICTATION = "lqqa/2/02330470";

    /** Measures the time between start and stop. */
    public static class TimerScope {
        private final String mName;
        /**
         * -1 means not started; elapsedRealtime is never negative, so any real start passes
         * isStarted.
         */
        private long mStartMillis = -1;
        /**
         * Stays -1 until a stop follows a start; each start sets it back to -1, so a restarted
         * timer reports nothing until it is stopped again.
         */
        private long mElapsedMillis = -1;

        public TimerScope(String name) {
            mName = name;
        }

        public void start() {
            mStartMillis = SystemClock.elapsedRealtime();
            mElapsedMillis = -1;
        }

        public boolean isStarted() {
            return mStartMillis >= 0;
        }

        /**
         * Without a start, the elapsed time is left as it was. A second stop measures again from
         * the same start: started at 1000 ms and stopped at 1500 gives 500, and stopped again at
         * 1700 gives 700.
         */
        public void stop() {
            if (isStarted()) {
                mElapsedMillis = SystemClock.elapsedRealtime() - mStartMillis;
            }
        }

        /**
         * Clears only the start; a time measured by an earlier stop is kept and can still be
         * recorded.
         */
        public void cancel() {
            mStartMillis = -1;
        }

        public String getName() {
            return mName;
        }

        /** The time measured by the last stop, or -1. */
        public long getElapsedMillis() {
            return mElapsedMillis;
        }
    }

    /** Names the component and program the events are recorded for. */
    public static void init(Context context) {
        MetricsManager2.init(context, COMPONENT_NAME, PROGRAM_NAME);
    }

    public static void recordTimerMetrics(Context context, TimerScope timer) {
        // Skips a timer that was never stopped after its last start.
        if (timer.getElapsedMillis() < 0) {
            return;
        }
        final HashMap<String, String> strings = new HashMap<>();
        final HashMap<String, Double> values = new HashMap<>();
        strings.put("MetricType", "timer");
        strings.put("TimerName", timer.getName());
        // Milliseconds, widened to double because this map holds doubles.
        values.put("Time", (double) timer.getElapsedMillis());
        recordMinervaEvent(context, strings, values, SCHEMA_KEYBOARD);
    }

    public static void recordDictationMetrics(Context context, List<Pair<String, Long>> metricsData) {
        final HashMap<String, String> strings = new HashMap<>();
        final HashMap<String, Long> values = new HashMap<>();
        strings.put("ComponentName", COMPONENT_NAME);
        // When a name is repeated in the list, its last value is the one kept.
        for (Pair<String, Long> pair : metricsData) {
            values.put(pair.first, pair.second);
        }
        recordMinervaEventWithCDID(context, strings, values, null, SCHEMA_DICTATION);
        recordKFTDictationStatistics(context);
    }

    public static void recordHWRMetrics(Context context, String localeDisplayName, boolean inOobe, int lastLayout,
            boolean fromStylus, String packageName) {
        final HashMap<String, String> strings = new HashMap<>();
        final HashMap<String, Double> values = new HashMap<>();
        strings.put("MetricType", "handwriting");
        strings.put("KeyboardLanguage", localeDisplayName);
        strings.put("KeyboardClientApp", packageName);
        strings.put("InOobe", Boolean.toString(inOobe));
        strings.put("FromStylus", Boolean.toString(fromStylus));
        values.put("Layout", (double) lastLayout);
        // Each call records one handwriting event; the layout number goes in as a numeric value
        // beside the string fields.
        values.put("Count", 1.0);
        recordMinervaEvent(context, strings, values, SCHEMA_KEYBOARD);
    }
}
