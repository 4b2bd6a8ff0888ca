/*
 * Carries one String stream identifier as a server message; outside code reads it, while
 * same-package code may create an empty instance and set the identifier later.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;

public class StreamIdMessage implements SpeechToTextServerMessage {
    private String mStreamId;

    /** For parsing. */
    StreamIdMessage() { }

    public StreamIdMessage(final String streamId) {
        mStreamId = streamId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    void setStreamId(final String streamId) {
        mStreamId = streamId;
    }
}
