/*
 * Adapts the generic streaming listener to speech-to-text server messages. onResult sends each
 * message, by its runtime type, to a narrower hook. Timeouts and final recognitions must be
 * handled by subclasses, while stream ids and previews default to no-ops.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

import android.util.Log;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.bluefront.streaming.model.server.message.PreviewRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.RecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.StreamIdMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.pryon.PreviewResult;

import java.nio.ByteBuffer;

public abstract class SpeechToTextStreamingTaskListener extends ClientStreamingTaskListener<SpeechToTextServerMessage> {

    @Override
    public void onBinaryResult(ByteBuffer buffer) {
        // Binary frames are only logged at debug level and otherwise dropped.
        Log.d("TaskListener", "None Binary Result expected from server.");
    }

    @Override
    public void onResult(SpeechToTextServerMessage result) {
        // The checks run in this order, so a message matching several types reaches only the first
        // branch. Messages matching none are silently ignored.
        if (result instanceof TimeoutMessage) {
            onTimeout(((TimeoutMessage) result).getType());
        } else if (result instanceof RecognitionDataMessage) {
            onRecognition(((RecognitionDataMessage) result).getSirf());
        } else if (result instanceof PreviewRecognitionDataMessage) {
            // Unlike the other branches, the preview field is wrapped in a PreviewResult before
            // the hook receives it.
            onPreviewRecognition(new PreviewResult(((PreviewRecognitionDataMessage) result).getResult()));
        } else if (result instanceof StreamIdMessage) {
            onStreamId(((StreamIdMessage) result).getStreamId());
        }
    }

    protected void onStreamId(String streamId) {
    }

    protected void onPreviewRecognition(PreviewResult previewResult) {
    }

    protected abstract void onRecognition(SIRF sirf);

    protected abstract void onTimeout(TimeoutMessage.TimeoutType timeoutType);

}
