package com.amazon.android.stylus;

/**
 * Stand-in for the stylus service's recognition callback.
 */
public interface HWRRecognitionCallback {
    void onPredictedAlternates(int taskId, int region, String[][] alternates);

    void onStrokesConvertedToText(int taskId, String text);

    void onConversionFailed(int error);

    void onIntermediateResultGenerated(int taskId, String result);
}
