package com.amazon.blueshift.blueplex.core.server;

import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * Allows a server side handler to write data back to a client.
 * Multiple writes may occur.
 */
public class ResultWriter<R extends ServerDataMessage> {

    private final BidirectionalChannel<ServerMessage, ClientMessage> mChannel;

    public ResultWriter(
            BidirectionalChannel<ServerMessage, ClientMessage> channel) {
        this.mChannel = channel;
    }

    /**
     * Each call wraps the same channel in a new completer, so completion can be signalled from any
     * writer.
     */
    public SessionCompleter getSessionCompleter() {
        return new SessionCompleter(mChannel);
    }

    /**
     * Send binary data to a connected client.
     * 
     * @param data
     *            Data to send
     */
    public void sendBinaryResult(ByteBuffer data) {
        // Binary data goes to the channel as is, outside the typed R message path.
        mChannel.tellRemote(data);
    }

    /**
     * Sends a result to the remote end point.
     * 
     * @param result
     *            Message to send
     * @throws IOException
     *             Raised on an error sending results
     */
    public void sendResult(R result) throws IOException {
        try {
            // Encoding failures reach the handler as IOException, with the EncodeException as the
            // cause.
            mChannel.tellRemote(result);
        } catch (EncodeException e) {
            throw new IOException("Failed to write data to remote", e);
        }
    }
}
