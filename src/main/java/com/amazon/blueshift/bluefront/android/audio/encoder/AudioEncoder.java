package com.amazon.blueshift.bluefront.android.audio.encoder;

import com.google.common.net.MediaType;

import java.io.Closeable;

/**
 * The AudioEncoder interface is a wrapper for codecs.
 */
public interface AudioEncoder extends Closeable {

	/**
	 * Returns the size of a single frame in bytes.
	 *
	 * @return Frame size
	 */
	int getFrameSize();

	/**
	 * Returns the number of frames in a single packet
	 *
	 * @return # frames in packet
	 */
	int getPacketSize();

	/**
	 * Returns the media type, including the codec.
	 *
	 * @return media type
	 */
	MediaType getMediaType();

	/**
	 * Returns a new instance with the same parameters
	 *
	 * @return a new audio encoder
	 */
	AudioEncoder newEncoder();

	/**
	 * Compresses the frames. There is no guarantee that a new packet is released upon this iteration.
	 * Data may be added to queue.
	 *
	 * @param frames frames of audio
	 * @param frameSize number of samples to encode
	 * @return byte array of packet
	 */
	byte[] encode(short[] frames, int frameSize);

	/**
	 * This narrows Closeable.close so it declares no IOException, and callers need not catch one.
	 */
	@Override
	void close();
}
