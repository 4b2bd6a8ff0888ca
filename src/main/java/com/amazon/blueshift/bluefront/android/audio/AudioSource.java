package com.amazon.blueshift.bluefront.android.audio;

import com.google.common.net.MediaType;

import java.io.InputStream;

/**
 * The source of a stream of audio that your app wants to send to Blueshift to recognize.
 */
public interface AudioSource {

    /**
     * Cancels further processing of this audio source.
     */
    void cancel();

    /**
     * The stream of audio that should be transmitted to the recognition service.
     *
     * @return The audio that needs to be processed.
     */
    InputStream getConsumerStream();

    /**
     * The content type of the audio provided by this source.
     *
     * @return The content type of the audio.
     */
    MediaType getContentType();

    /**
     * Has {@link #cancel()} been called on this object.
     *
     * @return true if this audio source should be thought of as cancelled.
     */
    boolean isCancelled();

    /**
     * Defines the listener that wants to receive audio events from this AudioSource.
     *
     * @param audioSourceListener
     *         The listener that wants to handle processing.
     */
    void setAudioSourceListener(AudioSourceListener audioSourceListener);
}
