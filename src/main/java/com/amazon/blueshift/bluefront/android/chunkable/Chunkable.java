package com.amazon.blueshift.bluefront.android.chunkable;

/**
 * The audio side's name for {@link com.amazon.blueshift.bluefront.androidbidi.common.Chunkable}:
 * an object that knows the chunk size it is sent in.
 */
public interface Chunkable extends com.amazon.blueshift.bluefront.androidbidi.common.Chunkable {
}
