/*
 * Runs a full speech request over real websockets. A SpeechServer is started on a loopback port,
 * and a Client built on WebSocketConnectionManager streams 51200 zero bytes to it. The test then
 * checks the final transcript and the growing previews the server sends back. The manager, the
 * server and the executor are stopped in finally whether or not the assertions pass.
 */
package com.amazon.blueshift.blueplex.jsr356.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpointsTest;
import com.amazon.bluefront.streaming.model.client.SpeechToTextClientMessage;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.blueplex.core.client.Client;
import com.amazon.blueshift.blueplex.core.client.ClientRequest;
import com.amazon.blueshift.blueplex.core.client.ClientTest;
import com.amazon.blueshift.blueplex.core.client.ConnectionType;
import com.amazon.blueshift.blueplex.jsr356.client.auth.WebSocketRequestSigner;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.speech.SpeechServer;

/** The JSR-356 transport carries a speech request to the stand-in speech server on loopback and back. */
public class WebSocketConnectionManagerTest {

    /** A free loopback port the client can name: it keeps ports in a short, so below 32768. */
    private static int freePort() {
        // nanoTime % 10000 gives a start that varies between runs, which lies in 20000 to 29999
        // when nanoTime is non-negative. The loop then walks upward until a bind succeeds.
        for (int port = 20000 + (int) (System.nanoTime() % 10000); ; port++) {
            // A successful bind shows the port was free. try-with-resources closes the probe
            // before the port is returned, so the server can bind it.
            try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException inUse) {
                // try the next one
            }
        }
    }

    @Test
    public void speechRequestCompletesWithTheServersTranscript() throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        SpeechServer server = new SpeechServer(host, freePort(), "hello from the stand-in");
        server.startAndWait();
        ExecutorService executor = Executors.newCachedThreadPool();
        // The SSL configurator does nothing, since the connection below is INSECURE.
        WebSocketConnectionManager manager = WebSocketConnectionManager.builder()
                .setSslContextFactoryConfigurator(factory -> { }).build();
        try {
            Client<WebSocketJsonProtocol, WebSocketRequestSigner> client = Client.<WebSocketJsonProtocol, WebSocketRequestSigner>builder()
                    .setHost(host).setPort(server.getPort()).setConnectionType(ConnectionType.INSECURE)
                    .setConnectionManager(manager).setExecutor(executor).build();
            // 1.6 s of 16 kHz 16-bit mono audio
            ClientTest.SpeechResponder responder = new ClientTest.SpeechResponder(new byte[51200]);
            // connectAsync returns before the exchange ends, and the results arrive through the
            // responder's callbacks.
            client.connectAsync(ClientRequest.<SpeechToTextParametersMessage, SpeechToTextClientMessage,
                    SpeechToTextServerMessage, WebSocketJsonProtocol, WebSocketRequestSigner>builder()
                    .setEndpoint(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1)
                    .setRequestParameters(BluefrontStreamingEndpointsTest.parameters("r-9"))
                    .setResponder(responder).build());

            // closed shows the session ended. failure must stay null, and text must equal the
            // transcript passed to the server's constructor.
            assertTrue(responder.closed.await(10, TimeUnit.SECONDS));
            assertNull(responder.failure);
            assertEquals("hello from the stand-in", responder.text);
            // The previews are the transcript's word prefixes in order. The full transcript is not
            // among them, because it comes as the final result instead.
            assertEquals(Arrays.asList("hello", "hello from", "hello from the"), responder.previews);
        } finally {
            manager.stop();
            server.stop();
            executor.shutdownNow();
        }
    }
}
