package com.amazon.blueshift.bluefront.android.audio;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import java.io.InputStream;

/**
 * ChunkedAudioStream extends the AudioStream to implement the ChunkedAudioSource with a fixed chunk size.
 */
public class ChunkedAudioStream extends AudioStream implements ChunkedAudioSource {

	/**
	 * The chunk size is fixed at 320 bytes, whatever the media type.
	 */
	private static final int CHUNK_SIZE = 160 * 2;

	// The callback to execute when audio starts or stops
	private AudioSourceListener mListener = new AudioSourceListener.NullListener();

	public ChunkedAudioStream(final MediaType mediaType, final InputStream inputStream) {
		super(mediaType, inputStream);
	}

	public AudioSourceListener getAudioSourceListener() {
		return this.mListener;
	}

	@Override
	public int getChunkSize() {
		return CHUNK_SIZE;
	}

	@Override
	public void setAudioSourceListener(final AudioSourceListener listener) {
		Preconditions.checkNotNull(listener, "listener cannot be null");

		this.mListener = listener;
	}
}
