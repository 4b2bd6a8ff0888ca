/*
 * Defines the callbacks a caller receives during a streaming request, with final results typed by
 * the parameter T. The events cover the request start, readiness, speech start and end, silence,
 * raw audio buffers, level changes, preview results, timeouts, errors and completion of streaming.
 * NullBidiClientRequestListener implements every callback as a no-op. A caller can pass it when no
 * notifications are wanted, or subclass it and override only the events it cares about.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;
import com.amazon.blueshift.types.pryon.PreviewResult;

public interface BidiClientRequestListener<T> {

    void onBeginningOfSpeech();

    /**
     * Receives a result of type T, the listener's type parameter.
     */
    void onBluefrontResults(T t);

    /**
     * Receives a raw byte array of audio data.
     */
    void onBufferReceived(byte[] bArr);

    void onEndOfSpeech();

    /**
     * Failures are delivered wrapped in BidiClientException.
     */
    void onError(BidiClientException bidiClientException);

    void onMaxSpeechTimeout();

    void onNoSpeechTimeout();

    /**
     * Receives interim output as a PreviewResult, separate from the final results.
     */
    void onPreviewResults(PreviewResult previewResult);

    void onReadyForSpeech();

    /**
     * Receives a single float level value.
     */
    void onRmsChanged(float f);

    void onSilenceDetected();

    void onStartRequest();

    void onStreamingCompleted();

    /**
     * Receives only the TimeoutType enum taken from a TimeoutMessage, not the whole message.
     */
    void onTimeoutMessage(TimeoutMessage.TimeoutType timeoutType);

    /**
     * Every method has an empty body, so subclasses can override callbacks selectively without
     * implementing the rest.
     */
    public static class NullBidiClientRequestListener<T> implements BidiClientRequestListener<T> {
        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onBeginningOfSpeech() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onBluefrontResults(T t) {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onBufferReceived(byte[] bArr) {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onEndOfSpeech() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onError(BidiClientException bidiClientException) {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onMaxSpeechTimeout() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onNoSpeechTimeout() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onPreviewResults(PreviewResult previewResult) {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onReadyForSpeech() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onRmsChanged(float f) {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onSilenceDetected() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onStartRequest() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onStreamingCompleted() {
        }

        @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener
        public void onTimeoutMessage(TimeoutMessage.TimeoutType timeoutType) {
        }
    }
}
