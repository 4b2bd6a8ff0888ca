package com.amazon.inputmethod;

import android.content.Context;
import android.util.Log;

import com.amazon.inputmethod.metrics.MetricsManager2;
import com.android.inputmethod.keyboard.ChangeToneStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton that accumulates Magic Write counts from startSession until sendMetrics or
 * resetSession clears them.
 */
public final class MagicWriteSessionManager {
    private static final MagicWriteSessionManager instance = new MagicWriteSessionManager();
    private final String tag = "MagicWriteSessionManager";
    // unique identifier of Magic Write Session
    private String sessionId;
    // the host app where the session was initiated
    private String clientApp;
    // the list of response time for each request during a single Magic Write session
    private List<Long> responseTimesMs;
    private Map<String, Integer> legacyCounts;
    // 1. WRITING_ASSIST_FEATURE_USAGE_COUNT_$FEATURE_NAME
    // 2. AI_RESPONSE_COUNT_$FEATURE_NAME
    // 3. REPLACE_TEXT_COUNT_$FEATURE_NAME
    // 4. COPY_COUNT_$FEATURE_NAME
    // 5. RETRY_COUNT_$FEATURE_NAME
    private Map<String, Double> metricCounts;
    // feature names for which per-feature counts are kept
    private final List<String> featureNames;

    /**
     * Plain totals across all features. Replace, retry, copy and AI response totals also count
     * feature names outside featureNames, because they are incremented before the key check.
     * featureUsageTotal counts only known names.
     */
    private double featureUsageTotal;
    private double aiResponseTotal;
    private double replaceTextTotal;
    private double retryTotal;
    private double copyTotal;
    private double requestTotal;
    private double successTotal;
    private double failureTotal;

    /**
     * Per-feature keys are a prefix followed by the feature's toString(), as built in
     * resetSession.
     */
    private final String replaceTextKeyPrefix = "REPLACE_TEXT_COUNT_";
    private final String copyKeyPrefix = "COPY_COUNT_";
    private final String retryKeyPrefix = "RETRY_COUNT_";
    private final String aiResponseKeyPrefix = "AI_RESPONSE_COUNT_";
    private final String featureUsageKeyPrefix = "WRITING_ASSIST_FEATURE_USAGE_COUNT_";

    public static MagicWriteSessionManager getInstance() {
        return instance;
    }

    private MagicWriteSessionManager() {
        legacyCounts = new HashMap<>();
        responseTimesMs = new ArrayList<>();
        // Fixed list. Keys exist only for these names, so a record call for any other name only
        // logs an error.
        featureNames = Arrays.asList(
                ChangeToneStyle.PROOFREAD.toString(),
                ChangeToneStyle.IMPROVE.toString(),
                ChangeToneStyle.PROFESSIONAL.toString(),
                ChangeToneStyle.CASUAL.toString(),
                ChangeToneStyle.SHORTEN.toString(),
                ChangeToneStyle.WITTY.toString(),
                ChangeToneStyle.EMOJIFY.toString(),
                ChangeToneStyle.KEYPOINTS.toString(),
                ChangeToneStyle.ELABORATE.toString()
        );
        // Must exist before resetSession, which puts a zero under every prefixed key.
        this.metricCounts = new HashMap<>();
        // Leaves sessionId null, so every record call is ignored until startSession.
        resetSession();
    }

    public String startSession(String clientApp) {
        // Resetting first discards any unsent counts, which is why logActivation sends them before
        // starting.
        resetSession();
        this.sessionId = UUID.randomUUID().toString();
        this.clientApp = clientApp;
        return sessionId;
    }

    /**
     * A recorded response time is the only thing that counts a success, so the success rate is
     * responses divided by requests.
     */
    public void recordResponseTime(long responseTimeMs) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        ++successTotal;
        responseTimesMs.add(responseTimeMs);
    }

    public void sendMetrics(Context context) {
        // A session with no recorded feature usage sends nothing, even if requests, responses or
        // failures were recorded.
        if (isSessionEmpty()) {
            Log.d(tag, "there is no metrics to send");
            return;
        }
        // Log feature usage metrics
        Map<String, Double> usageFeatures = getFeatureUsageCounts();
        if (usageFeatures != null) {
            for (Map.Entry<String, Double> entry : usageFeatures.entrySet()) {
                String featureName = entry.getKey();
                // One event per known feature, including features whose count is zero.
                HashMap<String, String> usageDimensions = new HashMap<>();
                usageDimensions.put("WritingAssistFeatureType", featureName);
                HashMap<String, Double> usageMetrics = new HashMap<>();
                usageMetrics.put("CountOfUsingWritingAssistFeature", entry.getValue());
                MetricsManager2.recordMinervaEventForMagicWrite(context, usageDimensions, usageMetrics);
            }
        }

        // Log feature usage per session
        Double featureUsagePerSession = getFeatureUsagePerSession();
        if (featureUsagePerSession != null) {
            HashMap<String, String> featureUsageDimensions = new HashMap<>();
            featureUsageDimensions.put("WritingAssistFeatureUsagePerSession", "WritingAssistFeatureUsagePerSession");
            HashMap<String, Double> featureUsageMetrics = new HashMap<>();
            featureUsageMetrics.put("CountOfWritingAssistFeatureUsagePerSession", featureUsagePerSession);
            MetricsManager2.recordMinervaEventForMagicWrite(context, featureUsageDimensions, featureUsageMetrics);
        }

        // Log replace text percentage per session
        Double replaceTextPercentage = getReplaceTextPercentage();
        if (replaceTextPercentage != null) {
            HashMap<String, String> replaceDimensions = new HashMap<>();
            replaceDimensions.put("WritingAssistReplaceTextPercentagePerSession", "WritingAssistReplaceTextPercentagePerSession");
            HashMap<String, Double> replaceMetrics = new HashMap<>();
            replaceMetrics.put("ValueOfWritingAssistReplaceTextPercentagePerSession", replaceTextPercentage);
            MetricsManager2.recordMinervaEventForMagicWrite(context, replaceDimensions, replaceMetrics);
        }

        // Log replace text percentage per feature type
        Map<String, Double> replacePercentageFeatures = getReplaceTextPercentagePerFeature();
        if (replacePercentageFeatures != null) {
            for (Map.Entry<String, Double> entry : replacePercentageFeatures.entrySet()) {
                String featureName = entry.getKey();
                HashMap<String, String> replaceFeatureDimensions = new HashMap<>();
                replaceFeatureDimensions.put("WritingAssistReplaceTextPercentagePerSession", "WritingAssistReplaceTextPercentagePerSession");
                replaceFeatureDimensions.put("WritingAssistFeatureType", featureName);
                HashMap<String, Double> replaceFeatureMetrics = new HashMap<>();
                replaceFeatureMetrics.put("ValueOfWritingAssistReplaceTextPercentagePerSession", entry.getValue());
                MetricsManager2.recordMinervaEventForMagicWrite(context, replaceFeatureDimensions, replaceFeatureMetrics);
            }
        }

        // Log retry percentage per feature type
        Map<String, Double> retryPercentageFeatures = getRetryPercentagePerFeature();
        if (retryPercentageFeatures != null) {
            for (Map.Entry<String, Double> entry : retryPercentageFeatures.entrySet()) {
                String featureName = entry.getKey();
                HashMap<String, String> retryDimensions = new HashMap<>();
                retryDimensions.put("ValueOfWritingAssistRetryPercentagePerSession", "ValueOfWritingAssistRetryPercentagePerSession");
                retryDimensions.put("WritingAssistFeatureType", featureName);
                HashMap<String, Double> retryMetrics = new HashMap<>();
                retryMetrics.put("ValueOfWritingAssistRetryPercentagePerSession", entry.getValue());
                MetricsManager2.recordMinervaEventForMagicWrite(context, retryDimensions, retryMetrics);
            }
        }

        // Log copy text percentage per feature type
        Map<String, Double> copyPercentageFeatures = getCopyPercentagePerFeature();
        if (copyPercentageFeatures != null) {
            for (Map.Entry<String, Double> entry : copyPercentageFeatures.entrySet()) {
                String featureName = entry.getKey();
                HashMap<String, String> copyDimensions = new HashMap<>();
                copyDimensions.put("WritingAssistCopyTextPercentagePerSession", "WritingAssistCopyTextPercentagePerSession");
                copyDimensions.put("WritingAssistFeatureType", featureName);
                HashMap<String, Double> copyMetrics = new HashMap<>();
                copyMetrics.put("ValueOfWritingAssistCopyTextPercentagePerSession", entry.getValue());
                MetricsManager2.recordMinervaEventForMagicWrite(context, copyDimensions, copyMetrics);
            }
        }

        // Log success rate
        Double successRate = getSuccessRate();
        if (successRate != null) {
            HashMap<String, String> successRateDimensions = new HashMap<>();
            successRateDimensions.put("WritingAssistSuccessRatePerSession", "WritingAssistSuccessRatePerSession");
            HashMap<String, Double> successRateMetrics = new HashMap<>();
            successRateMetrics.put("ValueOfWritingAssistSuccessRatePerSession", successRate);
            MetricsManager2.recordMinervaEventForMagicWrite(context, successRateDimensions, successRateMetrics);
        }

        // Log failure rate
        Double failureRate = getFailureRate();
        if (failureRate != null) {
            HashMap<String, String> failureRateDimensions = new HashMap<>();
            failureRateDimensions.put("WritingAssistFailureRatePerSession", "WritingAssistFailureRatePerSession");
            HashMap<String, Double> failureRateMetrics = new HashMap<>();
            failureRateMetrics.put("ValueOfWritingAssistFailureRatePerSession", failureRate);
            MetricsManager2.recordMinervaEventForMagicWrite(context, failureRateDimensions, failureRateMetrics);
        }

        // Log average response time
        Double avgResponseTime = getAvgResponseTime();
        if (avgResponseTime != null) {
            HashMap<String, String> avgResponseTimeDimensions = new HashMap<>();
            avgResponseTimeDimensions.put("WritingAssistAvgResponseTimePerSession", "WritingAssistAvgResponseTimePerSession");
            HashMap<String, Double> avgResponseTimeMetrics = new HashMap<>();
            avgResponseTimeMetrics.put("ValueOfWritingAssistAvgResponseTimePerSession", avgResponseTime);
            MetricsManager2.recordMinervaEventForMagicWrite(context, avgResponseTimeDimensions, avgResponseTimeMetrics);
        }

        // Ends the session; record calls are ignored until the next startSession.
        resetSession();
    }

    /**
     * Log the activation of the Magic Write feature and start a new session.
     *
     * Metrics of a previous session that have not been sent yet are sent first. Then an activation
     * event is recorded with the client application as a dimension.
     *
     * @param context the application context
     * @param appName the name of the client application where the feature is activated
     */
    public void logActivation(Context context, String appName) {
        // Must run before startSession, which resets every count.
        if (!isSessionEmpty()) {
            Log.d(tag, "the previous session's metrics has not been sent. Send now.");
            sendMetrics(context);
        }
        startSession(appName);

        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("WritingAssistActivation", "WritingAssistActivation");
        dimensions.put("WritingAssistActivationClientApp", appName);

        HashMap<String, Double> metrics = new HashMap<>();
        metrics.put("CountOfWritingAssistActivation", 1D);

        MetricsManager2.recordMinervaEventForMagicWrite(context, dimensions, metrics);
    }

    /**
     * Record the usage of a specific Magic Write feature.
     * This method increments the usage count for a given Magic Write feature.
     *
     * @param featureName the name of the feature
     */
    public void recordFeatureUsage(String featureName) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        // An unknown name counts neither per feature nor in featureUsageTotal.
        if (!metricCounts.containsKey(featureUsageKeyPrefix + featureName)) {
            Log.e(tag, "MetricNameToCount doesn't have key:" + featureUsageKeyPrefix + featureName);
            return;
        }
        ++featureUsageTotal;
        metricCounts.put(featureUsageKeyPrefix + featureName, metricCounts.get(featureUsageKeyPrefix + featureName) + 1D);
    }

    public boolean isSessionEmpty() {
        // A started session with no feature usage also counts as empty.
        if (sessionId == null || featureUsageTotal == 0D) {
            return true;
        }
        return false;
    }

    /**
     * Sets every known key back to zero rather than removing it, so the containsKey checks keep
     * passing for known features.
     */
    public void resetSession() {
        sessionId = null;
        clientApp = null;
        aiResponseTotal = 0;
        replaceTextTotal = 0;
        retryTotal = 0;
        copyTotal = 0;
        featureUsageTotal = 0;
        requestTotal = 0;
        failureTotal = 0;
        successTotal = 0;
        for (String name : featureNames) {
            metricCounts.put(copyKeyPrefix + name, 0D);
            metricCounts.put(retryKeyPrefix + name, 0D);
            metricCounts.put(replaceTextKeyPrefix + name, 0D);
            metricCounts.put(aiResponseKeyPrefix + name, 0D);
            metricCounts.put(featureUsageKeyPrefix + name, 0D);
        }
        responseTimesMs.clear();
    }

    /**
     * Track the number of times the user has replaced text with a Magic Write result.
     *
     * This method increments the replace text count metric for the specified feature.
     *
     * @param featureName the name of the feature
     */
    public void recordReplaceText(String featureName) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        // Incremented before the key check, so an unknown feature still raises the session-wide
        // ratio.
        replaceTextTotal++;
        String key = replaceTextKeyPrefix + featureName;
        if (!metricCounts.containsKey(key)) {
            Log.e(tag, "MetricNameToCount does not have the key:" + key);
            return;
        }
        metricCounts.put(key, metricCounts.get(key) + 1D);
    }

    public Double getFeatureUsagePerSession() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        return featureUsageTotal;
    }

    /**
     * Track the number of times the user has retried a Magic Write action.
     *
     * This method increments the retry count metric for the specified feature.
     *
     * @param featureName the name of the feature for which a retry is logged
     */
    public void recordRetry(String featureName) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        retryTotal++;
        String key = retryKeyPrefix + featureName;
        if (!metricCounts.containsKey(key)) {
            Log.e(tag, "MetricNameToCount does not have the key:" + key);
            return;
        }
        metricCounts.put(key, metricCounts.get(key) + 1D);
    }

    public Double getReplaceTextPercentage() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        if (aiResponseTotal == 0) {
            Log.e(tag, "AI Response Count is 0");
            return null;
        }
        // A fraction, not multiplied by 100; for example, 3 replaces over 4 AI responses gives
        // 0.75. It can exceed 1.
        return replaceTextTotal / aiResponseTotal;
    }

    /**
     * Track the number of times the user has copied the result of a Magic Write feature.
     *
     * This method increments the copy count metric for the specified feature.
     *
     * @param featureName the name of the feature for which the text was copied
     */
    public void recordCopy(String featureName) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        ++copyTotal;
        String key = copyKeyPrefix + featureName;
        if (!metricCounts.containsKey(key)) {
            Log.e(tag, "MetricNameToCount does not have the key:" + key);
            return;
        }
        metricCounts.put(key, metricCounts.get(key) + 1D);
    }

    public Map<String, Double> getFeatureUsageCounts() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        Map<String, Double> result = new HashMap<>();
        for (String name : featureNames) {
            if (!metricCounts.containsKey(featureUsageKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + featureUsageKeyPrefix + name);
                continue;
            }
            result.put(name, metricCounts.get(featureUsageKeyPrefix + name));
        }
        return result;
    }

    /**
     * Track the number of times an AI response is received.
     *
     * This method increments the AI response count metric for the specified feature.
     *
     * @param featureName the name of the feature for which an AI response was received
     */
    public void recordAiResponse(String featureName) {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        aiResponseTotal++;
        String key = aiResponseKeyPrefix + featureName;
        if (!metricCounts.containsKey(key)) {
            Log.e(tag, "MetricNameToCount does not have the key:" + key);
            return;
        }
        metricCounts.put(key, metricCounts.get(key) + 1D);
    }

    /**
     * Calculate the ratio of replace text actions to AI responses for each feature.
     *
     * @return a map where the keys are feature names and the values are the percentages of replace text actions
     */
    public Map<String, Double> getReplaceTextPercentagePerFeature() {
        // Has no session check; after a reset every count is zero, so the map is empty.
        Map<String, Double> result = new HashMap<>();
        for (String name : featureNames) {
            if (!metricCounts.containsKey(aiResponseKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + aiResponseKeyPrefix + name);
                continue;
            }
            if (!metricCounts.containsKey(replaceTextKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + replaceTextKeyPrefix + name);
                continue;
            }
            double aiResponseCount = metricCounts.get(aiResponseKeyPrefix + name);
            if (aiResponseCount == 0) {
                continue;
            }
            // For example, 1 replace over 2 AI responses for a feature gives 0.5.
            result.put(name, metricCounts.get(replaceTextKeyPrefix + name) / aiResponseCount);
        }
        return result;
    }

    /**
     * Calculate the ratio of retry actions to AI responses for each Magic Write feature.
     *
     * @return a map where the keys are feature names and the values are the percentages of retry actions
     */
    public Map<String, Double> getRetryPercentagePerFeature() {
        Map<String, Double> result = new HashMap<>();
        for (String name : featureNames) {
            if (!metricCounts.containsKey(aiResponseKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + aiResponseKeyPrefix + name);
                continue;
            }
            if (!metricCounts.containsKey(retryKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + retryKeyPrefix + name);
                continue;
            }
            double aiResponseCount = metricCounts.get(aiResponseKeyPrefix + name);
            if (aiResponseCount == 0) {
                continue;
            }
            result.put(name, metricCounts.get(retryKeyPrefix + name) / aiResponseCount);
        }
        return result;
    }

    /**
     * Calculate the ratio of copy actions to AI responses for each Magic Write feature.
     *
     * @return a map where the keys are feature names and the values are the percentages of copy actions
     */
    public Map<String, Double> getCopyPercentagePerFeature() {
        Map<String, Double> result = new HashMap<>();
        for (String name : featureNames) {
            if (!metricCounts.containsKey(aiResponseKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + aiResponseKeyPrefix + name);
                continue;
            }
            if (!metricCounts.containsKey(copyKeyPrefix + name)) {
                Log.e(tag, "MetricNameToCount does not have the key:" + copyKeyPrefix + name);
                continue;
            }
            double aiResponseCount = metricCounts.get(aiResponseKeyPrefix + name);
            if (aiResponseCount == 0) {
                continue;
            }
            result.put(name, metricCounts.get(copyKeyPrefix + name) / aiResponseCount);
        }
        return result;
    }

    public void recordFailure() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        failureTotal += 1;
    }

    public void recordRequest() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return;
        }
        requestTotal += 1;
    }

    public Double getSuccessRate() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        if (requestTotal == 0) {
            Log.e(tag, "ChangeToneRequest Count is 0");
            return null;
        }
        // For example, 4 requests and 3 recorded response times give 0.75. Success and failure
        // rates need not add up to 1.
        return successTotal / requestTotal;
    }

    public Double getFailureRate() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        if (requestTotal == 0) {
            Log.e(tag, "ChangeToneRequest Count is 0");
            return null;
        }
        return failureTotal / requestTotal;
    }

    public Double getAvgResponseTime() {
        if (sessionId == null) {
            Log.e(tag, "MagicWriteSessionId is null");
            return null;
        }
        // Null when no response time was recorded, so no average is sent.
        int size = responseTimesMs.size();
        if (size == 0) {
            return null;
        }

        long sum = 0;
        for (long time: responseTimesMs) {
            sum += time;
        }
        // Summed as a long and divided as a double to avoid integer division; 100, 200 and 600 ms
        // give 300.0.
        return sum / (double) size;
    }
}
