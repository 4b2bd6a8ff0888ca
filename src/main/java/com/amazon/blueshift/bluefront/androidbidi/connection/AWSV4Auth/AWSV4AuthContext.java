/*
 * Parses and checks the query parameters of a presigned URL for the AWS4-HMAC-SHA256 scheme. The
 * constructor copies the algorithm, credential scope, timestamp, expiry and signed-headers values
 * out of the map and validates them at once, so an instance exists only if every check passed. Any
 * failure throws InvalidAuthArgumentException, except the case noted on the expiry parse.
 * AWSV4Signer.sign builds one from its fresh query map, and calculateSignature then reads the
 * scope, the timestamp and that same map back. The map is held by reference, so changes made
 * through getParameters reach the caller's map.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AWSV4AuthContext implements AuthContext
{
    public static final String AWS4_SIGNING_ALGORITHM = "AWS4-HMAC-SHA256";
    public static final String X_AMZ_ALGORITHM = "X-Amz-Algorithm";
    public static final String X_AMZ_CREDENTIAL = "X-Amz-Credential";
    public static final String X_AMZ_DATE = "X-Amz-Date";
    public static final String X_AMZ_EXPIRES = "X-Amz-Expires";
    public static final String X_AMZ_SIGNATURE = "X-Amz-Signature";
    public static final String X_AMZ_SIGNED_HEADER = "X-Amz-SignedHeaders";
    /**
     * 60*60*24*7 = 604800 seconds, or seven days; validate rejects any X-Amz-Expires above this.
     */
    public static final long PRESIGN_URL_MAX_EXPIRATION_SECONDS = 60 * 60 * 24 * 7;
    /**
     * The expected scope is <access id>/<date>/<region>/<service>/aws4_request, which is what
     * AWSV4Signer.sign writes.
     */
    public static final int NUM_OF_COMPONENTS_IN_CREDENTIAL_SCOPE = 5;

    public static final String FORWARD_SLASH = "/";

    public static final String SEMI_COLON = ";";
    private final Map<String, String> mParameters;
    private final String mAlgorithm;
    private final String mCredentialScope;
    private final String mTimeStamp;
    private final String mExpiresInSecs;
    private final String mSignedHeaders;

    /**
     * A missing key leaves its field null, and validate then rejects it.
     */
    public AWSV4AuthContext(Map<String, String> parameters)
    {
        Preconditions.checkNotNull(parameters, "The query parameters cannot be null.");

        mParameters = parameters;
        mAlgorithm = parameters.get(X_AMZ_ALGORITHM);
        mCredentialScope = parameters.get(X_AMZ_CREDENTIAL);

        mTimeStamp = parameters.get(X_AMZ_DATE);
        mExpiresInSecs = parameters.get(X_AMZ_EXPIRES);

        mSignedHeaders = parameters.get(X_AMZ_SIGNED_HEADER);

        validate();
    }

    private void validate()
    {
        // The match is exact and case-sensitive; a null algorithm fails here too.
        if (mAlgorithm == null || !mAlgorithm.equals(AWS4_SIGNING_ALGORITHM)) {
            String message = String.format("Algorithm [%s] is not supported.(Only [%s] is supported)", mAlgorithm, AWS4_SIGNING_ALGORITHM);
            throw new InvalidAuthArgumentException(message);
        }

        if (Strings.isNullOrEmpty(mCredentialScope)) {
            throw new InvalidAuthArgumentException(
                    "Credential scope is null or empty");
        }

        // omitEmptyStrings means doubled, leading or trailing slashes add no component, so
        // "a//b/c/d/e" still gives five parts.
        List<String> scopeValues =
                Splitter.on(FORWARD_SLASH).omitEmptyStrings().splitToList(
                        getCredentialScope());
        // Exactly five parts are required; six fails here as well, although the message speaks
        // only of too few.
        if (scopeValues.size() != NUM_OF_COMPONENTS_IN_CREDENTIAL_SCOPE) {
            String message = String.format("Credential scope [%s] doesn't have enough components", mCredentialScope);
            throw new InvalidAuthArgumentException(message);
        }
        
        /*
         * Verify x-amz-date
         */
        if (Strings.isNullOrEmpty(mTimeStamp)) {
            throw new InvalidAuthArgumentException(
                    "Timestamp cannot be null or empty");
        }

        Date reqTimeStampDate;
        try {
            // The timestamp is parsed as UTC in compact form, such as yyyyMMdd plus 'T', HHmmss
            // and 'Z'; a parse error is wrapped with its cause.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            reqTimeStampDate = sdf.parse(mTimeStamp);
        } catch (Exception e) {
            throw new InvalidAuthArgumentException(
                    "Time stamp is not in valid format", e);
        }

        if (Strings.isNullOrEmpty(mExpiresInSecs)) {
            throw new InvalidAuthArgumentException(
                    "Expires cannot be null or empty");
        }

        // Text that isn't a number, or that falls outside the int range, makes Integer.parseInt
        // throw NumberFormatException, which is not converted.
        int expiresInSeconds = Integer.parseInt(mExpiresInSecs);
        long convertedSeconds = (long) expiresInSeconds;

        // For example, 900 passes and 604801 fails.
        if (convertedSeconds > PRESIGN_URL_MAX_EXPIRATION_SECONDS) {
            String errMsg = String.format(
                    "Expires [%s] exceed the max length [%s]", expiresInSeconds,
                    PRESIGN_URL_MAX_EXPIRATION_SECONDS);
            throw new InvalidAuthArgumentException(errMsg);
        }

        // Time to expire
        Date expirationDate = new Date();
        // The multiply happens in long, so a timestamp plus 900 s adds 900000 ms without int
        // overflow.
        expirationDate.setTime(reqTimeStampDate.getTime() + convertedSeconds * 1000);

        Date now = new Date();

        // The long division truncates toward zero, so this fires only once a full second has
        // passed since expiry; -999 ms / 1000 gives 0.
        if ((expirationDate.getTime() - now.getTime()) / 1000 < 0) {
            String errMsg = String
                    .format("Request expired at [%s], current time is [%s].",
                            AuthDateUtils.getTimeStamp(expirationDate), AuthDateUtils.getTimeStamp(now));
            throw new InvalidAuthArgumentException(errMsg);
        }

        // With expiration no earlier than now, this compares (expiration - now) against the
        // window, which rejects timestamps set in the future. With expires 900 and a timestamp 10
        // s ahead, 910 > 900 and the request is rejected; with a timestamp 10 s ago, 890 is
        // accepted.
        if ((long) Math.abs((expirationDate.getTime() - now.getTime()) / 1000) > convertedSeconds) {
            String errMsg = String.format(
                    "Request timestamp [%s] is too skewed", mTimeStamp);
            throw new InvalidAuthArgumentException(errMsg);
        }
        
        
        /*
         * Validate signed headers
         */
        if (Strings.isNullOrEmpty(mSignedHeaders)) {
            throw new InvalidAuthArgumentException(
                    "Signed headers cannot be null or empty");
        }
        List<String> signedHeaderList =
                Splitter.on(SEMI_COLON).omitEmptyStrings().splitToList(mSignedHeaders);
        // Only the lowercase name "host" matches, because entries are compared exactly.
        // AWSV4Signer lowercases header names, so its own output passes.
        if (!signedHeaderList.contains(SigningRequestBuilder.HOST.toLowerCase())) {
            String errMsg = String
                    .format("Missing required header [%s]", SigningRequestBuilder.HOST);
            throw new InvalidAuthArgumentException(errMsg);
        }
    }

    public String getAlgorithm()
    {
        return mAlgorithm;
    }

    public String getCredentialScope()
    {
        return mCredentialScope;
    }

    public String getExpiresInSecs()
    {
        return mExpiresInSecs;
    }

    /**
     * Returns the live map; createCanonicalRequest removes X-Amz-Signature from it.
     */
    public Map<String, String> getParameters()
    {
        return mParameters;
    }

    public String getSignedHeaders()
    {
        return mSignedHeaders;
    }

    public String getTimeStamp()
    {
        return mTimeStamp;
    }

}
