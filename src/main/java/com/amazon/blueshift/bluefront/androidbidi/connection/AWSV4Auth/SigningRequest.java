/*
 * Holds the method, endpoint, resource path, parameters and headers that AWSV4Signer signs;
 * instances come from SigningRequestBuilder.build. The constructor requires the exact key "Host",
 * which build always adds. The getters return read-only views of the builder's own maps, so later
 * changes through that builder still show up here.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;

/**
 *         container including all the necessary information for calculating the signatures.
 */
public class SigningRequest
{
	
    private final String mHttpMethod;
    private final Uri mEndpoint;
    private final String mResourcePath;
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;

    protected SigningRequest(
            final String httpMethod,
            final Uri endpoint,
            final String resourcePath,
            final Map<String, String> params,
            final Map<String, String> headers) {
        Preconditions.checkArgument(headers
                .containsKey(SigningRequestBuilder.HOST),
                "Host header is mandatory.");
        mHttpMethod = httpMethod;
        mEndpoint = endpoint;
        mResourcePath = resourcePath;
        mParams = params;
        mHeaders = headers;
    }

    public static SigningRequestBuilder builder(Uri endpoint,
            String resourcePath) {
        return new SigningRequestBuilder(endpoint, resourcePath);
    }

    public Uri getEndpoint() {
        return mEndpoint;
    }

    public Map<String, String> getHeadersToSign() {
        return Collections.unmodifiableMap(mHeaders);
    }

    public String getHttpMethod() {
        return mHttpMethod;
    }

    public Map<String, String> getParametersToSign() {
        return Collections.unmodifiableMap(mParams);
    }

    public String getResourcePath() {
        return mResourcePath;
    }
}
