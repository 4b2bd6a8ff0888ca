package com.amazon.redstone.handwriting;

import com.amazon.android.stylus.AmazonHWRManager;
import com.amazon.android.stylus.HWRPoint;
import com.amazon.textinput.engine.ILanguageEngine;

/**
 * A wrapper around {@link AmazonHWRManager}. This is needed since we have to notify the language
 * engine when HWR is stopped.
 */
public class HWRManagerWrapper {

  private AmazonHWRManager mHWRManager;
  private ILanguageEngine mLEngine;

  public HWRManagerWrapper(AmazonHWRManager hwrManager, ILanguageEngine lEngine) {
    mHWRManager = hwrManager;
    mLEngine = lEngine;
  }

  public boolean addIncrementalPoint(HWRPoint point) {
    return mHWRManager.addIncrementalPoint(point);
  }

  /**
   * The engine is told first, so it hears of the stop whatever the manager returns or throws.
   */
  public boolean endIncrementalPointerStream() {
    mLEngine.onHWRStopped();
    return mHWRManager.endIncrementalPointerStream();
  }

  public int requestRecognition(HWRPoint[] points) {
    return mHWRManager.requestRecognition(points);
  }

  public int startIncrementalPointerStream() {
    return mHWRManager.startIncrementalPointerStream();
  }
}
