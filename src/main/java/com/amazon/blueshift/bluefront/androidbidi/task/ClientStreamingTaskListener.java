/*
 * Abstract callback set for a streaming client task, generic in the type S of parsed server
 * results. Binary payloads, end of streaming, close, errors, failure reasons and rejection
 * responses each have their own hook.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;

import java.nio.ByteBuffer;

public abstract class ClientStreamingTaskListener<S> {

    public abstract void onReady();

    public abstract void onResult(S result);

    public abstract void onBinaryResult(ByteBuffer buffer);

    public abstract void onStreamingDone();

    public abstract void onClose();

    public abstract void onError(BidiClientException exception);

    public abstract void onFailure(FailureReason reason);

    public abstract void onRequestRejection(String response);

}
