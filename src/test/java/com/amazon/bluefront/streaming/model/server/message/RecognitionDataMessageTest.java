package com.amazon.bluefront.streaming.model.server.message;

import static org.junit.Assert.assertEquals;

import com.amazon.bluefront.api.common.SpeechMetadata;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;
import com.amazon.blueshift.types.Speaker;
import com.amazon.blueshift.types.StreamingResultType;
import com.amazon.blueshift.types.pryon.ReferenceTextResult;
import com.amazon.blueshift.types.pryon.SpeakerIdResult;
import com.amazon.blueshift.types.pryon.SpeakerIdResultStatus;
import com.amazon.blueshift.types.pryon.SpeakerIdResults;
import com.amazon.blueshift.types.pryon.UtteranceByteOffsets;
import com.amazon.phonation.PhonationMode;
import com.amazon.phonation.PhonationResult;
import com.amazon.sentiment.metrics.ConfidenceScore;
import com.amazon.sentiment.metrics.EmotionProfile;
import com.amazonaws.regions.Regions;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Recognition data types and API beans survive a trip through their JSON. */
public class RecognitionDataMessageTest {

    @Test
    public void recognitionDataWithAllItsPartsRoundTrips() throws Exception {
        WebSocketJsonProtocol protocol = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType();
        SpeakerIdResults speakers = new SpeakerIdResults(new ArrayList<>(Arrays.asList(
                new SpeakerIdResult(new Speaker("s-1"), 80, new SpeakerIdResultStatus(SpeakerIdResultStatus.SC_SUCCESS)))), 10);
        EmotionProfile emotion = new EmotionProfile(0.5f, 0.25f, 0.75f, new ConfidenceScore("HIGH"),
                new ConfidenceScore("LOW"), new ConfidenceScore("MEDIUM"), "2.0");
        RecognitionDataMessage sent = new RecognitionDataMessage(SIRF.fromString("call mom"), new AudioLocation(900, 28800),
                speakers, new PhonationResult(PhonationMode.WHISPERED), new UtteranceByteOffsets(320, 28800),
                StreamingResultType.DEFAULT_RECOGNITION_RESULT, emotion, new ReferenceTextResult(SIRF.fromString("call mom")));

        RecognitionDataMessage back = (RecognitionDataMessage) protocol.getServerDecoder().decode(protocol.getServerEncoder().encode(sent));

        assertEquals(sent.getSirf(), back.getSirf());
        assertEquals(sent.getSpeakerIdResults(), back.getSpeakerIdResults());
        assertEquals(sent.getNonVerbalFeatures(), back.getNonVerbalFeatures());
        assertEquals(28800, back.getUtteranceByteOffsets().getUtteranceEndOffset());
        assertEquals(sent.getSentimentScore(), back.getSentimentScore());
        assertEquals("call mom", back.getReferenceTextResult().getResultAsSirf().toBestTokenString());
    }

    @Test
    public void speechMetadataRoundTrips() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        SpeechMetadata metadata = new SpeechMetadata("1", "speech-7", Regions.US_EAST_1, "");
        assertEquals(metadata, mapper.readValue(mapper.writeValueAsString(metadata), SpeechMetadata.class));
    }
}
