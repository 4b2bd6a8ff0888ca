package com.amazon.blueshift.types;

/**
 * Different recognition modes that can be supported.
 */
public enum RecognitionMode {
    /**
     * Adaptive listening mode.
     */
    ADAPTIVE_LISTENING,
}
