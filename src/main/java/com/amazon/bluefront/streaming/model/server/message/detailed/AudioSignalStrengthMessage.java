/*
 * Carries one AudioSignalStrength value as a speech-to-text server message. Callers outside the
 * package use the public constructor and getter. Same-package code can use the package-private
 * no-arg constructor to make an empty instance and then fill it through the setter.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.AudioSignalStrength;

public class AudioSignalStrengthMessage implements SpeechToTextServerMessage {
    private AudioSignalStrength mAudioSignalStrength;

    /** For parsing. */
    AudioSignalStrengthMessage() { }

    public AudioSignalStrengthMessage(final AudioSignalStrength audioSignalStrength) {
        mAudioSignalStrength = audioSignalStrength;
    }

    public AudioSignalStrength getAudioSignalStrength() {
        return mAudioSignalStrength;
    }

    void setAudioSignalStrength(final AudioSignalStrength audioSignalStrength) {
        mAudioSignalStrength = audioSignalStrength;
    }
}
