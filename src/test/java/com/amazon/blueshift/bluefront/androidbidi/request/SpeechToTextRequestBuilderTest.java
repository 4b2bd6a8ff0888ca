/*
 * Builds a speech-to-text request with every builder option set. It then encodes the request's
 * parameters and decodes them back with the SPEECH_TO_TEXT_V1 protocol's client encoder and
 * decoder, and checks each decoded field. The round trip catches options the builder accepts but
 * drops or maps to the wrong field. It also pins the conversions the values go through, such as
 * the locale format, the default audio format and the metadata value type.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.bluefront.api.common.TranslateToObfuscatedCustomerIdFrom;
import com.amazon.bluefront.api.v2.DialogHint;
import com.amazon.bluefront.api.v2.RecognitionParameters;
import com.amazon.bluefront.api.v2.ServiceParameters;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.bluefront.androidbidi.common.AndroidDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The parameters the server decodes from a built request hold what the builder was given. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextRequestBuilderTest {

    @Test
    public void serverReadsWhatTheBuilderWasGiven() throws Exception {
        final BidiClientRequest<SIRF> request = BidiClientRequest.speechToTextRequestBuilder()
                .hostname("ws://127.0.0.1:8123")
                .customer("customer-1", TranslateToObfuscatedCustomerIdFrom.DIRECTED_ID)
                .device(new AndroidDevice.Builder(RuntimeEnvironment.getApplication()).deviceId("device-1").build())
                .locale(Locale.UK)
                .requestId("request-1")
                .saveRecords(true)
                .metadataMap(Collections.<String, Object>singletonMap("isLiveTraffic", true))
                .isPreviewResultNeeded(true)
                .dialogHint(new DialogHint("DefaultDialogState", "act"))
                .profile("profile-1")
                .mapAccessToken("token-1")
                .maxResultCount(3)
                .build();

        // The endpoint path is appended to the given hostname. The map access token travels as the
        // x-amz-access-token header rather than among the parameters.
        assertEquals("ws://127.0.0.1:8123/speech/text/v1", request.getRequestUri().toString());
        assertEquals(Arrays.asList("token-1"), request.getHeaders().get("x-amz-access-token"));
        assertEquals("request-1", request.getRequestId());

        // Encoding to a String and decoding it back yields the message as a reader of the encoded
        // form sees it, not the builder's in-memory object.
        final String header = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getClientEncoder()
                .encode(request.getRequestConfig().getRequestParameters().getParameters());
        final SpeechToTextParametersMessage received = (SpeechToTextParametersMessage)
                BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getClientDecoder().decode(header);
        // Locale.UK arrives as en_GB, with an underscore rather than the hyphen of a language tag.
        assertEquals("en_GB", received.getLocale());
        assertEquals("profile-1", received.getProfileKey());
        // No audio format was given to the builder, so this content type is its default: 16-bit
        // linear PCM at 16 kHz on one channel.
        assertEquals("audio/l16; rate=16000; channels=1", received.getAudioFormatContentType());
        assertEquals("request-1", received.getRequestId());
        assertEquals("customer-1", received.getCustomerId());
        final ServiceParameters service = received.getParams().getServiceParams();
        assertEquals(TranslateToObfuscatedCustomerIdFrom.DIRECTED_ID, service.getCustomer().getTranslateToObfuscatedCustomerIdFrom());
        assertEquals("device-1", service.getDeviceId());
        assertTrue(service.isSaveRecords());
        // The metadata value went in as the Boolean true and comes back as the String true, so
        // metadata values are carried as strings.
        assertEquals("true", service.getMetadata().get("isLiveTraffic"));
        final RecognitionParameters recognition = received.getParams().getRecognitionParams();
        // maxResultCount(3) is carried as maxNBest. The output format is SIRF, the result type
        // this request was built for.
        assertEquals(3, recognition.getMaxNBest());
        assertEquals("SIRF", recognition.getOutputFormat());
        assertTrue(recognition.isPreviewResultNeeded());
        assertEquals("act", recognition.getDialogHint().getAct());
    }
}
