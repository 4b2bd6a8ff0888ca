package amazon.fluid.widget;

import android.util.Log;

public class ProgressBadge extends State2 {
    private static final String TAG = "amazon.fluid.widget.w";

    private int max;
    private int progress;

    public ProgressBadge(int stateId) {
        super(stateId);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Computes the progress as a whole percentage of the maximum.
     * @return A string representing a percentage value, or null when the maximum is not positive.
     */
    public String getPercentage() {
        int progress = getProgress();
        float max = getMax();

        if (max > 0) {
            // Float division, then truncation toward zero: progress 2 of max 3 gives 66. Progress
            // above max gives more than 100.
            int percentage = (int) ((progress / max) * 100);
            return String.format("%d", percentage);
        } else {
            Log.e(TAG, "Cannot resolve progress to a value for the content progress state (progress=" + progress + ", max=" + max + ")");
            return null;
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
}
