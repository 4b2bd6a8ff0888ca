package com.amazon.blueshift.bluefront.androidbidi.common;

/**
 * An object with chunk size info which it used internally to send chunks.
 * The units for chunk size are specific to the subclass.
 */
public interface Chunkable {
    /**
     * Compare sizes only between objects of the same implementing type.
     */
    int getChunkSize();
}
