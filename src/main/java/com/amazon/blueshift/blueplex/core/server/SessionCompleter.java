/*
 * Tells the client the server has sent all its data by sending a ServerStreamingCompletedMessage
 * over the channel given at construction. The channel's EncodeException is rethrown wrapped in an
 * IOException. ResultWriter and ServerProtocolEndpoint each build one on their own channel, and
 * the completer holds no other state, so calling serverDataComplete twice sends the message twice.
 */
package com.amazon.blueshift.blueplex.core.server;

import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;

import java.io.IOException;

/*
 * Allows signalling back to the client that the server has sent all of
 * its data.
 */
public class SessionCompleter {

    private final BidirectionalChannel<ServerMessage, ClientMessage> mChannel;

    public SessionCompleter(
            BidirectionalChannel<ServerMessage, ClientMessage> channel) {
        this.mChannel = channel;
    }

    public void serverDataComplete() throws IOException {
        try {
            mChannel.tellRemote(new ServerStreamingCompletedMessage());
        } catch (EncodeException e) {
            throw new IOException(e);
        }
    }
}
