package com.amazon.blueshift.bluefront.android.audio;

import com.amazon.blueshift.bluefront.android.chunkable.Chunkable;

/**
 * An AudioSource that is also Chunkable.
 */
public interface ChunkedAudioSource extends AudioSource, Chunkable {
}
