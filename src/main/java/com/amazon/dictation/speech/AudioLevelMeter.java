package com.amazon.dictation.speech;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Compute the audio level from an incoming buffer of audio samples.
 */
class AudioLevelMeter {
  private static final TimeInterpolator INTERPOLATOR = new AccelerateInterpolator();
  private double minLevel = 1000.0;
  private double maxLevel = -1000.0;

  private ValueAnimator animator;

  public AudioLevelMeter() {}

  /**
   * An empty array divides 0.0 by 0 and returns NaN. Each square is computed in int and cannot
   * overflow: the largest is (-32768)^2 = 1073741824.
   */
  public static double rootMeanSquare(short[] shorts) {
    double sum = 0.0;

    for (int idx = 0; idx < shorts.length; idx++) {
      sum += shorts[idx] * shorts[idx];
    }

    return Math.sqrt(sum / shorts.length);
  }

  private void recordLevel(double level) {
    if (level > maxLevel) {
      maxLevel = level;
    }

    if (level < minLevel) {
      minLevel = level;
    }

    animateTo((float) level);
  }

  private void animateTo(float value) {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }

    // Runs from the new level down to minLevel over 1000 ms. Each frame overwrites maxLevel, so
    // the ceiling measure() divides by decays toward the floor between buffers.
    animator = ValueAnimator.ofFloat(value, (float)minLevel);
    animator.setDuration(1000);
    animator.setInterpolator(INTERPOLATOR);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        maxLevel = Double.parseDouble(new Float(((Float) animator.getAnimatedValue())).toString());
      }
    });
    animator.start();
  }

  /**
   * Measure the audio level of the supplied buffer.
   *
   * @param buffer the buffer to measure, in little endian format
   * @return the measured audio level, normalized to a range of [0, 1]
   */
  public double measure(byte[] buffer) {
    // An odd trailing byte is dropped: a 5-byte buffer gives 2 samples.
    short[] shorts = new short[buffer.length / 2];

    ByteBuffer.wrap(buffer)
        .order(ByteOrder.LITTLE_ENDIAN)
        .asShortBuffer()
        .get(shorts);

    double rms = rootMeanSquare(shorts);
    recordLevel(rms);
    // The level above the floor is divided by the current ceiling and capped at 1. For example,
    // rms 500, min 100 and max 1000 give 0.4.
    double aboveFloor = Math.max(rms - minLevel, 0);
    return aboveFloor == 0 ? 0.0 : Math.min(aboveFloor / (maxLevel * 1.0), 1.0);
  }
}
