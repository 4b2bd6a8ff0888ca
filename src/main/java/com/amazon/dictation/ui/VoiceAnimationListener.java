package com.amazon.dictation.ui;

/**
 * Interface definition for audio visualization functions.
 */
public interface VoiceAnimationListener
{
    /**
     * Starts the animation.
     *
     * @param buffer Audio data to visualize
     */
    void startVoiceAnimation(byte[] buffer);

    /**
     * Stops the running animation.
     */
    void stopVoiceAnimation();
}
