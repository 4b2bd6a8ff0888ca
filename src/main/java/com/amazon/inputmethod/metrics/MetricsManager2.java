/*
 * Builds Minerva metric events for keyboard activity (candidate selections, language switches,
 * keyboard starts, input statistics, settings changes and settings state) and hands them to a
 * private dispatcher. Most public recorders fill a string map and a double map and pass them to
 * recordMinervaEvent. That method attaches predefined device fields plus the component name stored
 * by init. The KFT, magic-write and CDID paths build their events with their own predefined field
 * sets. The dispatcher posts each event to a Handler after a delay, and the handler builds a
 * Minerva client, records the event and shuts the client down. init should run first, because
 * COMPONENT_NAME is static state that later events read.
 */
package com.amazon.inputmethod.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;
import com.amazon.textinput.engine.ILanguageEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Records metric events through Minerva.
 */
public class MetricsManager2 {
    private static final String TAG = "MetricsManager";

    private static final String MINERVA_GROUP_ID = "rrk6rgow";

    private static String PACKAGE_NAME;

    private static String COMPONENT_NAME;

    private static String PROGRAM_NAME;

    /**
     * Delay in milliseconds between dispatch and the handler recording the event; every event
     * waits this long.
     */
    private static long METRICS_RECORDING_DELAY_MS = 300L;

    /**
     * Copies each entry into the event as a double field, skipping null or empty keys; values are
     * passed through as stored.
     */
    protected static void addMinervaDoubleFields(final MetricEvent metricEvent,
            final HashMap<String, Double> map) {
        for (final String str : map.keySet()) {
            if (str == null || TextUtils.isEmpty(str)) {
                continue;
            }
            metricEvent.addDouble(str, map.get(str));
        }
    }

    /**
     * Same key filtering as the double version: null or empty keys are skipped and every other
     * entry becomes a string field.
     */
    protected static void addMinervaStringFields(final MetricEvent metricEvent,
            final HashMap<String, String> map) {
        for (final String str : map.keySet()) {
            if (str == null || TextUtils.isEmpty(str)) {
                continue;
            }
            metricEvent.addString(str, map.get(str));
        }
    }

    /**
     * Stores the app package name and the given names in static fields. COMPONENT_NAME is what
     * recordMinervaEvent and the KFT recorder attach, so until this runs those events carry null,
     * and the KFT one carries "null_KFT".
     */
    public static void init(final Context context, final String str, final String str2) {
        PACKAGE_NAME = context.getPackageName();
        COMPONENT_NAME = str;
        PROGRAM_NAME = str2;
    }

    /**
     * Reports n as the Count double; for example n = 5 sends Count 5.0 with KeyboardLanguage set
     * to str.
     */
    public static void recordCandidateSelections(final Context context, final String str,
            final long n) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        hashMap.put("MetricType", "candidateSelections");
        hashMap.put("KeyboardLanguage", str);
        hashMap2.put("Count", (double) n);
        recordMinervaEvent(context, hashMap, hashMap2, "h0xj/2/02330410");
    }

    public static void recordInputStats(final Context context, final ILanguageEngine.InputStats inputStats) {
        if (inputStats == null) {
            Log.e("MetricsManager", "invalid InputStats object");
            return;
        }
        // Stats whose average response time is NaN are dropped quietly, without the error log used
        // for a null object.
        if (Double.isNaN(inputStats.mAvgInputResponseTime)) {
            return;
        }
        // The two arrays are paired by index, so a field name and its value must sit at the same
        // position. missedInput is derived as total minus processed input; for example 10 total
        // and 8 processed gives 2.0.
        final String[] array = { "totalInput", "missedInput", "avgResponseTime", "maxResponseTime", "totalBackspaceTimes", "totalKeypressTimes", "traceInputContentLength", "dictationInputContentLength" };
        final double[] array2 = { inputStats.mTotalInput, inputStats.mTotalInput - inputStats.mTotalProcessedInput, inputStats.mAvgInputResponseTime, inputStats.mMaxInputResponseTime, inputStats.mTotalBackspaceTimes, inputStats.mTotalKeypressTimes, inputStats.mTraceInputContentLength, inputStats.mDictationInputContentLength };
        // The string map stays empty; recordMinervaEvent accepts that because it only rejects an
        // empty double map, and it adds ComponentName itself.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        for (int i = 0; i < array.length; ++i) {
            hashMap2.put(array[i], array2[i]);
        }
        recordMinervaEvent(context, hashMap, hashMap2, "77eh/2/02330410");
    }

    /**
     * Sends a single Count of 1.0 with only the customer id predefined and the component name
     * suffixed with _KFT. It skips recordMinervaEvent and its device fields.
     */
    protected static void recordKFTDictationStatistics(final Context context) {
        final MetricEvent metricEvent = new MetricEvent("rrk6rgow", "lqqa/2/02330470");
        metricEvent.addPredefined(Predefined.CUSTOMER_ID);
        metricEvent.addString("ComponentName", MetricsManager2.COMPONENT_NAME + "_KFT");
        metricEvent.addDouble("Count", 1.0);
        MetricsDispatcher.INSTANCE.dispatch(context, metricEvent);
    }

    public static void recordKeyboardLanguageSwitched(final Context context, final String str) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        hashMap.put("MetricType", "languageSwitched");
        hashMap.put("KeyboardLanguage", str);
        hashMap2.put("Count", 1.0);
        recordMinervaEvent(context, hashMap, hashMap2, "h0xj/2/02330410");
    }

    public static void recordKeyboardStart(final Context context, final String str, final String str2) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        hashMap.put("MetricType", "keyboardStart");
        hashMap.put("KeyboardLanguage", str2);
        hashMap.put("KeyboardClientApp", str);
        hashMap2.put("Count", 1.0);
        recordMinervaEvent(context, hashMap, hashMap2, "h0xj/2/02330410");
    }

    /**
     * Rejects null maps or an empty double map with an error log and sends no event. Otherwise it
     * adds platform, device type and device language and writes ComponentName into the caller's
     * string map, so that map is changed on return. It then copies both maps and dispatches.
     */
    protected static void recordMinervaEvent(final Context context, final HashMap<String, String> hashMap, final HashMap<String, Double> hashMap2, final String s) {
        if (hashMap == null || hashMap2 == null || hashMap2.size() == 0) {
            Log.e("MetricsManager", "Invalid arguments for metrics!");
        }
        else {
            final MetricEvent metricEvent = new MetricEvent("rrk6rgow", s);
            metricEvent.addPredefined(Predefined.PLATFORM);
            metricEvent.addPredefined(Predefined.DEVICE_TYPE);
            metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);
            hashMap.put("ComponentName", MetricsManager2.COMPONENT_NAME);
            addMinervaStringFields(metricEvent, hashMap);
            addMinervaDoubleFields(metricEvent, hashMap2);
            MetricsDispatcher.INSTANCE.dispatch(context, metricEvent);
        }
    }

    /**
     * Unlike recordMinervaEvent, this also rejects an empty string map and uses a fixed schema. It
     * adds a wider predefined set (country, customer id, OTA group, software version, build type)
     * and does not add ComponentName.
     */
    public static void recordMinervaEventForMagicWrite(final Context context, final HashMap<String, String> hashMap, final HashMap<String, Double> hashMap2) {
        if (hashMap == null || hashMap2 == null || hashMap2.size() == 0 || hashMap.size() == 0) {
            Log.e("MetricsManager", "Invalid arguments for magic write metrics!");
        }
        else {
            final MetricEvent metricEvent = new MetricEvent("rrk6rgow", "dm6l/2/0d3304c0");
            metricEvent.addPredefined(Predefined.PLATFORM);
            metricEvent.addPredefined(Predefined.DEVICE_TYPE);
            metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);
            metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
            metricEvent.addPredefined(Predefined.CUSTOMER_ID);
            metricEvent.addPredefined(Predefined.OTA_GROUP_NAME);
            metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
            metricEvent.addPredefined(Predefined.BUILD_TYPE);
            addMinervaStringFields(metricEvent, hashMap);
            addMinervaDoubleFields(metricEvent, hashMap2);
            MetricsDispatcher.INSTANCE.dispatch(context, metricEvent);
        }
    }

    /**
     * Does no argument check: null or empty maps are skipped one by one, so an event with only
     * predefined fields is still dispatched. Long keys that are null or empty are skipped, while
     * string and boolean keys are added as they are.
     */
    protected static void recordMinervaEventWithCDID(final Context context, final Map<String, String> map, final Map<String, Long> map2, final Map<String, Boolean> map3, final String s) {
        final MetricEvent metricEvent = new MetricEvent("rrk6rgow", s);
        metricEvent.addPredefined(Predefined.DEVICE_ID);
        metricEvent.addPredefined(Predefined.CUSTOMER_ID);
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.BUILD_TYPE);
        metricEvent.addPredefined(Predefined.PLATFORM);
        metricEvent.addPredefined(Predefined.MODEL);
        metricEvent.addPredefined(Predefined.HARDWARE);
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);
        metricEvent.addPredefined(Predefined.OTA_GROUP_NAME);
        metricEvent.addPredefined(Predefined.TIME_ZONE);
        if (map != null && !map.isEmpty()) {
            for (final String str : map.keySet()) {
                metricEvent.addString(str, map.get(str));
            }
        }
        if (map2 != null && !map2.isEmpty()) {
            for (final String str2 : map2.keySet()) {
                if (str2 == null || TextUtils.isEmpty(str2)) {
                    continue;
                }
                metricEvent.addLong(str2, (long) map2.get(str2));
            }
        }
        if (map3 != null && !map3.isEmpty()) {
            for (final String str3 : map3.keySet()) {
                metricEvent.addBoolean(str3, (boolean) map3.get(str3));
            }
        }
        MetricsDispatcher.INSTANCE.dispatch(context, metricEvent);
    }

    /**
     * Records the setting's state after the change as Count: 1.0 when enabled and 0.0 when
     * disabled, read back from sharedPreferences. For example, turning auto_correction off sends
     * SettingsType auto_correction with Count 0.0.
     */
    public static void recordSettingsChange(final Context context, final SharedPreferences sharedPreferences, final String s) {
        double n = 0.0;
        switch (s) {
            case "auto_cap": {
                if (SettingsManager.isAutoCapEnabled(sharedPreferences)) {
                    n = 1.0;
                    break;
                }
                break;
            }
            case "auto_correction": {
                if (SettingsManager.isAutoCorrectionEnabled(sharedPreferences)) {
                    n = 1.0;
                    break;
                }
                break;
            }
            case "spell_checking": {
                if (SettingsManager.isSpellCheckingEnabled(sharedPreferences)) {
                    n = 1.0;
                    break;
                }
                break;
            }
            case "next_word_prediction": {
                if (SettingsManager.isNextWordPredictionEnabled(sharedPreferences)) {
                    n = 1.0;
                    break;
                }
                break;
            }
            // Keys other than the four tracked settings return before any event is built.
            default: {
                return;
            }
        }
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        hashMap.put("MetricType", "settingsChange");
        hashMap.put("SettingsType", s);
        hashMap2.put("Count", n);
        recordMinervaEvent(context, hashMap, hashMap2, "h0xj/2/02330410");
    }

    /**
     * Reads all four settings from the default preferences and sends them as one event, each
     * setting name mapped to 1.0 or 0.0. With nothing stored, all four are 1.0, since each
     * SettingsManager getter defaults to true.
     */
    public static void recordSettingsState(final Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] array = { "auto_cap", "auto_correction", "spell_checking", "next_word_prediction" };
        final double[] array2 = { SettingsManager.isAutoCapEnabled(defaultSharedPreferences) ? 1 : 0, SettingsManager.isAutoCorrectionEnabled(defaultSharedPreferences) ? 1 : 0, SettingsManager.isSpellCheckingEnabled(defaultSharedPreferences) ? 1 : 0, SettingsManager.isNextWordPredictionEnabled(defaultSharedPreferences) ? 1 : 0 };
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final HashMap<String, Double> hashMap2 = new HashMap<String, Double>();
        for (int i = 0; i < array.length; ++i) {
            hashMap2.put(array[i], array2[i]);
        }
        recordMinervaEvent(context, hashMap, hashMap2, "d7z7/2/02330410");
    }

    /**
     * A single enum instance means every recorder shares one Handler, and all Minerva work is
     * deferred to that handler's thread.
     */
    private enum MetricsDispatcher
    {
        INSTANCE;

        private final Handler handler;

        private MetricsDispatcher() {
            // The no-argument Handler binds to the looper of the thread that first touches
            // INSTANCE, and Android throws if that thread has no looper. The first dispatch must
            // therefore come from a looper thread such as the main thread.
            this.handler = new Handler() {
                public void handleMessage(final Message message) {
                    final PendingMetric pendingMetric = (PendingMetric)message.obj;
                    // A new client is built and shut down for each message; if the builder returns
                    // null, the event is dropped with no log.
                    final AmazonMinerva build = AmazonMinervaClientBuilder.standard(pendingMetric.getContext()).withRegion("us-east-1").build();
                    if (build != null) {
                        build.record(pendingMetric.getEvent());
                        build.shutdown();
                    }
                }
            };
        }

        /**
         * Wraps the context and event in a PendingMetric and posts it with the delay; the context
         * stays referenced until the message runs.
         */
        public void dispatch(final Context context, final MetricEvent metricEvent) {
            this.handler.sendMessageDelayed(this.handler.obtainMessage(0, new PendingMetric(context, metricEvent)), MetricsManager2.METRICS_RECORDING_DELAY_MS);
        }

        /**
         * Immutable pair carried as the message object, so the handler gets both the client
         * context and the event.
         */
        private class PendingMetric
        {
            private final Context context;
            private final MetricEvent event;

            public PendingMetric(final Context context, final MetricEvent event) {
                this.context = context;
                this.event = event;
            }

            public Context getContext() {
                return this.context;
            }

            public MetricEvent getEvent() {
                return this.event;
            }
        }
    }
}
