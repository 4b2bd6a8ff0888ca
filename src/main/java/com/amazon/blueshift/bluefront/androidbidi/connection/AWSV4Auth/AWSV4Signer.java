/*
 * Produces presigned HTTPS URIs by signing a SigningRequest in the AWS Signature Version 4 style.
 * sign stamps the current time and fills in the X-Amz-* query parameters. It wraps them in an
 * AWSV4AuthContext, which validates them. calculateSignature then builds the canonical request and
 * hashes it into a string to sign. It derives a key for the date and region through chained
 * HMAC-SHA256 and hex-encodes the final HMAC. The resulting URI carries exactly the signed
 * parameters, with X-Amz-Signature appended last. One query map is shared by sign, the context and
 * createCanonicalRequest, and the last of these removes the signature entry from it.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class AWSV4Signer implements Signer
{
	
    public static final String AWS4_TERMINATOR = "aws4_request";
    public static final String DEFAULT_REGION_NAME = "global";
    public static final String DEFAULT_SERVICE_NAME = "bluefront";
    /**
     * 60 * 15 = 900 seconds, well below AWSV4AuthContext's seven-day limit.
     */
    public static final long PRESIGN_URL_EXPIRATION_SECONDS = 60 * 15;
    private static final String CHAR_NEW_LINE = "\n";



    /**
     * Produces two lowercase hex digits per byte, so the output is twice the input length. For
     * example, bytes {10, -1} give "0aff".
     */
    public static String byteArrayToHexString(byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        for (byte element : b)
        {
            // The mask turns a signed byte into 0..255, so -1 becomes 255, not a negative hex
            // string.
            int v = element & 0xff;
            // Values below 16 would give a single digit, so a leading zero keeps each byte at two
            // characters.
            if (v < 16)
                sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private byte[] computeSignature(final String stringToSign, final byte[] key, final String algorithm)
    {
        Preconditions.checkNotNull(stringToSign, "String to sign cannot be null.");
        return SignerUtils.macSign(stringToSign.getBytes(Charsets.UTF_8), key, algorithm);
    }

    /**
     * Joins four lines with no trailing newline: the algorithm, the timestamp, the scope, and 64
     * hex characters of the canonical request's SHA-256.
     */
    private String createStringToSign(final String timeStamp, final String scope, final String canonicalRequest)
    {
        return Joiner.on(CHAR_NEW_LINE).join(AWSV4AuthContext.AWS4_SIGNING_ALGORITHM, timeStamp, scope, byteArrayToHexString(SignerUtils.hash(canonicalRequest)));
    }

    /**
     * Each HMAC output becomes the key for the next step: date, then region, then service, then
     * terminator. The first key is "AWS4" prepended to credential.getAccessKey(). The service step
     * always uses DEFAULT_SERVICE_NAME, whatever the scope string says.
     */
    private byte[] deriveSigningKey(final BluefrontCredential credential, final String dateStamp, final String regionName, final String signingAlgorithm) {
        Preconditions.checkNotNull(credential, "Credentials cannot be null.");
        Preconditions.checkNotNull(credential.getAccessKey(), "The secret key cannot be null.");


        byte[] signedDateStamp = SignerUtils.macSign(dateStamp, ("AWS4" + credential.getAccessKey()).getBytes(Charsets.UTF_8), signingAlgorithm);
        byte[] signedRegionName = SignerUtils.macSign(regionName, signedDateStamp, signingAlgorithm);
        byte[] signedServiceName = SignerUtils.macSign(DEFAULT_SERVICE_NAME, signedRegionName, signingAlgorithm);
        byte[] signedTerminator = SignerUtils.macSign(AWS4_TERMINATOR, signedServiceName, signingAlgorithm);
        return signedTerminator;

    }

    /**
     * For example, dateStamp D and region R give "D/R/bluefront/aws4_request".
     */
    public static String getScope(String dateStamp, String regionName){
        return Joiner.on(SignerUtils.FORWARD_SLASH).join(dateStamp, regionName, DEFAULT_SERVICE_NAME, AWS4_TERMINATOR);
    }

    /**
     * This relies on the context's five-part scope. For example, "ID/D/R/bluefront/aws4_request"
     * yields the scope "D/R/bluefront/aws4_request", the dateStamp D and the region R. The key is
     * therefore built from the same date and region the scope declares.
     */
    public String calculateSignature(SigningRequest signingRequest, BluefrontCredential credential, AWSV4AuthContext context)
    {
        Preconditions.checkNotNull(signingRequest, "Signing request cannot be null.");
        Preconditions.checkNotNull(credential, "Credentials cannot be null.");
        Preconditions.checkNotNull(context, "Authentication context cannot be null.");

        // Generate the signature
        List<String> contextComponents =
                Splitter.on(SignerUtils.FORWARD_SLASH).omitEmptyStrings()
                        .splitToList(context.getCredentialScope());
        String contextScope = Joiner.on(SignerUtils.FORWARD_SLASH)
                .join(contextComponents.subList(1, contextComponents.size()));
        String dateStamp = contextComponents.get(1);
        String regionName = contextComponents.get(2);

        String canonicalString = createCanonicalRequest(signingRequest, context.getParameters());
        // Newlines are replaced with '?' so that each logged string fits on one line.
        Log.i("Testing", "Canonical String is : " + canonicalString.replace('\n', '?'));

        String stringToSign = createStringToSign(context.getTimeStamp(), contextScope, canonicalString);
        Log.i("Testing", "String to sign is : " + stringToSign.replace('\n', '?'));


        byte[] key = deriveSigningKey(credential, dateStamp, regionName, "HmacSHA256");

        // A failure here reaches the caller as InvalidAuthArgumentException, including one that
        // SignerUtils has already wrapped.
        try
        {
            byte[] signature = computeSignature(stringToSign, key, "HmacSHA256");
            return byteArrayToHexString(signature);
        }
        catch (Exception e)
        {
            throw new InvalidAuthArgumentException("Failed to build the signed URI", e);
        }
    }


    /**
     * The signature parameter is dropped because it cannot cover itself. It is removed from the
     * passed map itself, which here is the context's map. The joined parts are method, path,
     * query, headers, signed header names and the hash of the (empty) payload.
     */
    protected String createCanonicalRequest(final SigningRequest signingRequest, Map<String, String> signatureContextParams) {
        Preconditions.checkNotNull(signingRequest, "Signing request cannot be null.");
        Preconditions.checkNotNull(signatureContextParams, "Query parameters cannot be null.");

        Map<String, String> parameters = signatureContextParams;
        parameters.remove(AWSV4AuthContext.X_AMZ_SIGNATURE);

        return Joiner.on(CHAR_NEW_LINE).join(signingRequest.getHttpMethod().toString(), SignerUtils.getCanonicalizedResourcePath(signingRequest.getResourcePath()),
                SignerUtils.getCanonicalizedQueryString(parameters),
                SignerUtils.getCanonicalizedHeaderString(signingRequest.getHeadersToSign()),
                getSignedHeadersString(signingRequest.getHeadersToSign()),
                byteArrayToHexString(SignerUtils.hash("")));

    }

    /**
     * Lowercases the names with Locale.US, then dedups and sorts them through the TreeSet. For
     * example, {"X-Foo", "Host"} gives "host;x-foo". The same function fills X-Amz-SignedHeaders
     * and the matching line of the canonical request, so the two always agree.
     */
    protected String getSignedHeadersString(final Map<String, String> headers) {
        Preconditions.checkNotNull(headers, "Headers cannot be null.");
        Function<String, String> lowerCase = new Function<String, String>() {
            public String apply(String header) {
                return header == null ? null : header.toLowerCase(Locale.US);
            }
        };

        final SortedSet<String> sortedHeaders = new TreeSet<>(
                Collections2.transform(headers.keySet(), lowerCase));

        return Joiner.on(";").join(sortedHeaders);
    }
    
    @Override
    public Uri sign (SigningRequest signingRequest, BluefrontCredential credential) {
    	return sign(signingRequest, credential, DEFAULT_REGION_NAME);
    }

    /**
     * Each call uses the current time, so two calls generally give different timestamps and
     * signatures.
     */
    public Uri sign(SigningRequest signingRequest, BluefrontCredential credential, String regionName) {

        Preconditions.checkNotNull(signingRequest, "Signing request cannot be null.");
        Preconditions.checkNotNull(credential, "Credentials cannot be null.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(regionName), "Region name cannot be null or empty.");

        Date signingDate = new Date();
        String dateStamp = AuthDateUtils.getDateStamp(signingDate);
        String timeStamp = AuthDateUtils.getTimeStamp(signingDate);

        // The TreeMap copy is mutable and sorted by raw key; the puts below overwrite any caller
        // value under the same X-Amz-* names.
        SortedMap<String, String> queryParams =  new TreeMap<String, String>(signingRequest.getParametersToSign());

        queryParams.put(AWSV4AuthContext.X_AMZ_ALGORITHM, AWSV4AuthContext.AWS4_SIGNING_ALGORITHM);
        queryParams.put(AWSV4AuthContext.X_AMZ_DATE, timeStamp);
        queryParams.put(AWSV4AuthContext.X_AMZ_SIGNED_HEADER, getSignedHeadersString(signingRequest.getHeadersToSign()));
        queryParams.put(AWSV4AuthContext.X_AMZ_EXPIRES, Long.toString(PRESIGN_URL_EXPIRATION_SECONDS));

        final String contextScope = getScope(dateStamp, regionName);

        // An empty access id, or one containing '/', changes the count of scope parts, so the
        // context rejects it.
        queryParams.put(AWSV4AuthContext.X_AMZ_CREDENTIAL,
                credential.getAccessId() + SignerUtils.FORWARD_SLASH
                        + contextScope);


        // The context constructor validates the map built above; a fresh timestamp with 900 s
        // passes the time checks. After this call, queryParams has no X-Amz-Signature entry, so
        // the loop below can't emit a second one.
        String signature = calculateSignature(signingRequest, credential, new AWSV4AuthContext(queryParams));

        try {

            Uri.Builder builder = new Uri.Builder();

            builder.encodedAuthority(signingRequest.getEndpoint().getAuthority());
            builder.scheme("https");
            // The resource path goes in as given, with no further encoding.
            builder.appendEncodedPath(signingRequest.getResourcePath());

            // The parameters are appended in TreeMap key order, the same set that was signed.
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            builder.appendQueryParameter(AWSV4AuthContext.X_AMZ_SIGNATURE, signature);

            return builder.build();
        }
        catch(Exception e)
        {
            throw new InvalidAuthArgumentException("Failed to build the signed URI", e);
        }
    }
}
