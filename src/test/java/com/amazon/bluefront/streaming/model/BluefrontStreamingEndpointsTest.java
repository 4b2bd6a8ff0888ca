package com.amazon.bluefront.streaming.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.bluefront.api.common.Customer;
import com.amazon.bluefront.api.common.TranslateToObfuscatedCustomerIdFrom;
import com.amazon.bluefront.api.v2.RecognitionParameters;
import com.amazon.bluefront.api.v2.ServiceParameters;
import com.amazon.bluefront.api.v2.SpeechToTextInputParameters;
import com.amazon.bluefront.streaming.model.client.TimeoutParameters;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.message.AudioLocation;
import com.amazon.bluefront.streaming.model.server.message.PreviewRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.RecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.SpeculativeRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.AudioSignalStrengthMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.EndOfSpeechMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.FalseWakeUpMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.FalseWakeUpWithFlagMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.RecognitionMetricsMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.StartOfSpeechMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.StreamIdMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.blueplex.core.client.Abortable;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;
import com.amazon.blueshift.types.AudioSignalStrength;
import com.amazon.blueshift.types.FalseWakeUpType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Every streaming protocol message goes through the endpoint's client and server coders and back. */
public class BluefrontStreamingEndpointsTest {
    private static final WebSocketJsonProtocol PROTOCOL = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType();

    /** A speech-to-text request's parameters as a client sends them. */
    public static SpeechToTextParametersMessage parameters(String requestId) {
        ServiceParameters service = new ServiceParameters();
        service.setRequestId(requestId);
        service.setCustomer(new Customer("amzn1.account.x", TranslateToObfuscatedCustomerIdFrom.DIRECTED_ID));
        RecognitionParameters recognition = new RecognitionParameters();
        recognition.setMaxNBest(1);
        recognition.setOutputFormat("SIRF");
        recognition.setPreviewResultNeeded(true);
        SpeechToTextInputParameters params = new SpeechToTextInputParameters();
        params.setServiceParams(service);
        params.setRecognitionParams(recognition);
        return new SpeechToTextParametersMessage("audio/l16; rate=16000; channels=1", "dictation", "en_US",
                new TimeoutParameters(10000L, 5000L), params);
    }

    @Test
    public void clientMessagesRoundTrip() throws Exception {
        for (ClientMessage message : Arrays.asList(parameters("r-1"), new ClientStreamingCompletedMessage(),
                new AbortMessage(Abortable.AbortType.TIMEOUT, "too slow"))) {
            String json = PROTOCOL.getClientEncoder().encode(message);
            assertEquals(json, message.getClass(), PROTOCOL.getClientDecoder().decode(json).getClass());
        }
        String json = PROTOCOL.getClientEncoder().encode(parameters("r-1"));
        assertTrue(json, json.startsWith("{\"__type__\":\"SpeechToTextParams\""));
        SpeechToTextParametersMessage back = (SpeechToTextParametersMessage) PROTOCOL.getClientDecoder().decode(json);
        assertEquals("r-1", back.getRequestId());
        assertEquals("amzn1.account.x", back.getCustomerId());
        assertEquals("audio/l16; rate=16000; channels=1", back.getAudioFormatContentType());
        assertEquals("en_US", back.getLocale());
        assertEquals(1, back.getParams().getRecognitionParams().getMaxNBest());
        assertEquals(TranslateToObfuscatedCustomerIdFrom.DIRECTED_ID,
                back.getParams().getServiceParams().getCustomer().getTranslateToObfuscatedCustomerIdFrom());
        assertEquals("{\"__type__\":\"StreamingComplete\"}", PROTOCOL.getClientEncoder().encode(new ClientStreamingCompletedMessage()));
    }

    @Test
    public void serverMessagesRoundTrip() throws Exception {
        for (ServerMessage message : Arrays.asList(new StreamingReadyMessage(), new RequestRejectedMessage("bad"),
                new FailureMessage("boom", FailureMessage.SERVER_ERROR_CODE), new ServerStreamingCompletedMessage(),
                new RecognitionDataMessage(SIRF.fromString("hello world"), new AudioLocation(1200, 38400)),
                new PreviewRecognitionDataMessage(SIRF.fromString("hello")),
                new SpeculativeRecognitionDataMessage(SIRF.fromString("hello")),
                new TimeoutMessage(TimeoutMessage.TimeoutType.NO_SPEECH), new StreamIdMessage("s-1"),
                new RecognitionMetricsMessage(Collections.singletonMap("latency", 5L)), new StartOfSpeechMessage(160L),
                new EndOfSpeechMessage(3200L), new FalseWakeUpMessage(FalseWakeUpType.WAKEWORD_FALSE_POSITIVE),
                new FalseWakeUpWithFlagMessage(FalseWakeUpType.WAKEWORD_FALSE_POSITIVE, true),
                new AudioSignalStrengthMessage(new AudioSignalStrength(0.5, 0.1, null, 1)))) {
            String json = PROTOCOL.getServerEncoder().encode(message);
            assertEquals(json, message.getClass(), PROTOCOL.getServerDecoder().decode(json).getClass());
        }
        RecognitionDataMessage data = (RecognitionDataMessage) PROTOCOL.getServerDecoder().decode(PROTOCOL.getServerEncoder()
                .encode(new RecognitionDataMessage(SIRF.fromString("hello world"), new AudioLocation(1200, 38400))));
        assertEquals("hello world", data.getSirf().toBestTokenString());
        assertEquals(1200, data.getAudioLocation().getMilliseconds());
        assertEquals(38400, data.getAudioLocation().getOriginalByteOffset());
    }

    @Test
    public void unreadableTextDecodesAsUnknown() throws Exception {
        assertTrue(PROTOCOL.getServerDecoder().decode("{\"__type__\":\"NoSuchMessage\"}") instanceof UnknownMessage);
        assertTrue(PROTOCOL.getClientDecoder().decode("not json") instanceof UnknownMessage);
    }
}
