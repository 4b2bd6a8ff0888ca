/*
 * Wraps an already encoded input stream as an audio source whose consumer stream stops giving data
 * once cancel() is called. The constructor checks both arguments and builds a filtering stream
 * over the input. Each read first checks the shared cancelled flag and returns -1, end of stream,
 * when it is set. A reader on another thread therefore sees the stream end on its next read.
 * cancel() only sets the flag and leaves the underlying stream open.
 */
package com.amazon.blueshift.bluefront.android.audio;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An AudioSource over audio that is already encoded in a stream. Once cancelled, the consumer
 * stream reads as ended.
 */
public abstract class AudioStream implements AudioSource {

    private final MediaType mContentType;
    private final InputStream mConsumerStream;
    /**
     * Volatile so that a cancel() on one thread is seen by the thread reading the consumer stream.
     */
    private volatile boolean mCancelled;

    public AudioStream(final MediaType mediaType, final InputStream inputStream) {
        mContentType = Preconditions.checkNotNull(mediaType, "mediaType cannot be null");
        Preconditions.checkNotNull(inputStream, "inputStream cannot be null");
        mConsumerStream = new FilterInputStream(inputStream) {
            @Override
            public int read() throws IOException {
                return mCancelled ? -1 : super.read();
            }

            @Override
            public int read(final byte[] buffer, final int offset, final int length) throws IOException {
                // The bulk read also ends early, so a caller filling a buffer gets -1 rather than
                // more audio after a cancel.
                return mCancelled ? -1 : super.read(buffer, offset, length);
            }
        };
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public InputStream getConsumerStream() {
        return mConsumerStream;
    }

    @Override
    public MediaType getContentType() {
        return mContentType;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }
}
