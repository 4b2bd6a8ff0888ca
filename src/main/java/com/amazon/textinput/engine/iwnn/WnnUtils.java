package com.amazon.textinput.engine.iwnn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.fileutils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Glue between the pinyin engine and WnnWrapper: dictionary set-up and postponed predictions.
 */
public final class WnnUtils {
    private static final String TAG = "WnnUtils";
    private static final int MSG_UPDATE_PREDICTION = 1;
    private static final long PREDICTION_DELAY_MILLIS = 50;

    private WnnUtils() {
    }

    /** Computes predictions when asked to. */
    public interface DeferredPredictationOp {
        void updatePrediction();
    }

    /** Runs the prediction once typing pauses, so fast typing predicts only for the last key. */
    public static class DeferredPredictionUpdateHandler extends Handler {
        private final DeferredPredictationOp mOp;

        public DeferredPredictionUpdateHandler(DeferredPredictationOp op, Looper looper) {
            super(looper);
            mOp = op;
        }

        public void postponePredictions() {
            removeMessages(MSG_UPDATE_PREDICTION);
            sendEmptyMessageDelayed(MSG_UPDATE_PREDICTION, PREDICTION_DELAY_MILLIS);
        }

        /** Runs a postponed prediction now, so what is picked next matches the input typed. */
        public void flushPredictions() {
            if (hasMessages(MSG_UPDATE_PREDICTION)) {
                removeMessages(MSG_UPDATE_PREDICTION);
                mOp.updatePrediction();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PREDICTION) {
                mOp.updatePrediction();
            }
        }
    }

    /**
     * Copies the dictionary folder (its configuration and the files it names) from the assets to
     * the files directory, and hands the configuration to the engine. Files the engine writes
     * there (its learning) are not in the assets and stay.
     */
    public static void initDictionary(Context context, WnnWrapper wnn, String assetDir, String confName, int type) {
        final File dir = new File(context.getFilesDir(), assetDir);
        if (FileUtils.readAsset(context, assetDir + "/" + confName) == null) {
            Log.w(TAG, "No dictionary in the assets at " + assetDir);
            return;
        }
        dir.mkdirs();
        try {
            for (String name : context.getAssets().list(assetDir)) {
                FileUtils.copyAsset(context, assetDir + "/" + name, new File(dir, name).getPath());
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot list " + assetDir, e);
        }
        wnn.setDictionary(new File(dir, confName).getPath(), type);
    }
}
