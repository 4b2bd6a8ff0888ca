/*
 * A mutable holder of recognition settings, with plain getters and setters and no validation.
 */
package com.amazon.bluefront.api.v2;

/**
 * Recognition settings of a speech-to-text request.
 */
public class RecognitionParameters {
    /**
     * Unset fields keep Java defaults: mMaxNBest is 0, mPreviewResultNeeded is false, and
     * mOutputFormat and mDialogHint are null.
     */
    private int mMaxNBest;
    private String mOutputFormat;
    private boolean mPreviewResultNeeded;
    private DialogHint mDialogHint;

    public int getMaxNBest() {
        return mMaxNBest;
    }

    /**
     * Accepts any int, including zero or negative values, with no range check here.
     */
    public void setMaxNBest(final int maxNBest) {
        mMaxNBest = maxNBest;
    }

    public String getOutputFormat() {
        return mOutputFormat;
    }

    public void setOutputFormat(final String outputFormat) {
        mOutputFormat = outputFormat;
    }

    public boolean isPreviewResultNeeded() {
        return mPreviewResultNeeded;
    }

    public void setPreviewResultNeeded(final boolean previewResultNeeded) {
        mPreviewResultNeeded = previewResultNeeded;
    }

    public DialogHint getDialogHint() {
        return mDialogHint;
    }

    public void setDialogHint(final DialogHint dialogHint) {
        mDialogHint = dialogHint;
    }
}
