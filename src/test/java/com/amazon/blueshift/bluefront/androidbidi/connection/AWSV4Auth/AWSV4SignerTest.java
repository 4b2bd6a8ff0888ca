/*
 * Checks that AWSV4SigningProtocol presigns a websocket URL with the same signature the AWS SDK's
 * AWS4Signer gives an equivalent GET request. It also checks that AWSV4AuthContext refuses signing
 * times outside its window. The first test reads X-Amz-Date back from the signed URL and pins the
 * SDK signer's clock and override date to it, so both signers hash the same timestamp. The second
 * test builds contexts from hand-made query parameters at chosen offsets from the current time.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.SdkClock;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** A websocket URL signed with AWS SigV4 carries the signature the AWS SDK's own signer computes. */
@RunWith(RobolectricTestRunner.class)
public class AWSV4SignerTest {

    @Test
    public void signatureMatchesTheSdkSigner() throws Exception {
        final Uri signed = Uri.parse(new AWSV4SigningProtocol().sign(
                Uri.parse("ws://speech.example:8443/speech/text/v1?locale=en_US"),
                new BluefrontCredential("AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY")));
        assertEquals("speech.example:8443", signed.getEncodedAuthority());
        assertEquals("/speech/text/v1", signed.getPath());
        // Parsing with the same UTC pattern that produced the value gives the exact signing
        // instant to the second.
        final Date date = format().parse(signed.getQueryParameter("X-Amz-Date"));
        // The credential scope is the first eight characters of X-Amz-Date, which is the yyyyMMdd
        // part, followed by the fixed region global and the service bluefront.
        assertEquals("AKIDEXAMPLE/" + signed.getQueryParameter("X-Amz-Date").substring(0, 8) + "/global/bluefront/aws4_request",
                signed.getQueryParameter("X-Amz-Credential"));

        final DefaultRequest<Void> request = new DefaultRequest<>("bluefront");
        request.setHttpMethod(HttpMethodName.GET);
        // The scheme differs from the websocket URL, but the host, port, path and locale parameter
        // match it, and those are what the canonical request is built from.
        request.setEndpoint(URI.create("https://speech.example:8443"));
        request.setResourcePath("/speech/text/v1");
        request.addParameter("locale", "en_US");
        final AWS4Signer sdkSigner = new AWS4Signer(new SdkClock.MockClock(date.getTime()));
        sdkSigner.setServiceName("bluefront");
        sdkSigner.setRegionName("global");
        sdkSigner.setOverrideDate(date);
        // The expiry is 900000 ms after the signing date, which is 900 seconds, the X-Amz-Expires
        // value asserted below for the URL under test.
        sdkSigner.presignRequest(request, new BasicAWSCredentials("AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY"),
                new Date(date.getTime() + 900_000));

        assertEquals("900", signed.getQueryParameter("X-Amz-Expires"));
        assertEquals(request.getParameters().get("X-Amz-Signature").get(0), signed.getQueryParameter("X-Amz-Signature"));
    }

    @Test
    public void contextRejectsExpiredAndSkewedRequests() throws Exception {
        final long now = System.currentTimeMillis();
        // A request signed 5 minutes ago must be accepted. Construction alone is where validation
        // happens, because nothing else is called on the context.
        context(now - 5 * 60_000);
        // 20 minutes back is past the 900-second expiry, and 10 minutes ahead is a future signing
        // time. Each rejection message must contain the given word.
        assertRejected(now - 20 * 60_000, "expired");
        assertRejected(now + 10 * 60_000, "skewed");
    }

    /**
     * Passes only if construction throws InvalidAuthArgumentException with the reason in its
     * message. If construction succeeds, fail throws an AssertionError, which this catch does not
     * intercept.
     */
    private static void assertRejected(final long time, final String reason) throws Exception {
        try {
            context(time);
            fail("accepted a request signed at " + new Date(time));
        } catch (final InvalidAuthArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }

    private static AWSV4AuthContext context(final long time) {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put(AWSV4AuthContext.X_AMZ_ALGORITHM, AWSV4AuthContext.AWS4_SIGNING_ALGORITHM);
        parameters.put(AWSV4AuthContext.X_AMZ_CREDENTIAL, "AKIDEXAMPLE/20260101/global/bluefront/aws4_request");
        // Only X-Amz-Date differs between calls, so the accept and reject outcomes come from the
        // signing time alone.
        parameters.put(AWSV4AuthContext.X_AMZ_DATE, format().format(new Date(time)));
        parameters.put(AWSV4AuthContext.X_AMZ_EXPIRES, "900");
        parameters.put(AWSV4AuthContext.X_AMZ_SIGNED_HEADER, "host");
        return new AWSV4AuthContext(parameters);
    }

    private static SimpleDateFormat format() {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state. The UTC
        // zone and the literal Z give the basic timestamp form SigV4 uses, and Locale.US keeps the
        // digits ASCII.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
