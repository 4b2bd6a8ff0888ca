/*
 * Collects the headers and parameters for a SigningRequest in mutable HashMaps, with POST as the
 * default method. build adds the Host header and passes these same maps to the request without
 * copying them. Adding a name a second time overwrites its earlier value.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 *  SigningRequest builder. 
 */
public class SigningRequestBuilder
{

    private final Uri mEndpoint;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final String mResourcePath;
    private String mHttpMethod;

    /**
     * The exact key SigningRequest's constructor checks for; AWSV4AuthContext expects it
     * lowercased among the signed headers.
     */
    public static final String HOST = "Host";

    protected SigningRequestBuilder(Uri endpoint, String resourcePath)
    {
        Preconditions.checkNotNull(endpoint, "Endpoint cannot be null.");
        Preconditions.checkNotNull(resourcePath, "Resouce path cannot be null.");
        mEndpoint = endpoint;
        mResourcePath = resourcePath;
        mHeaders = new HashMap<String, String>();
        mParams = new HashMap<String, String>();
        mHttpMethod = "POST";

    }

    private void addHostHeader()
    {
        StringBuilder hostString = new StringBuilder(mEndpoint.getHost());
        // Android's Uri returns -1 when no port is given, so only an explicit port is appended, as
        // in "example.com:8443".
        if(mEndpoint.getPort() > 0)
        {
        	hostString.append(":");
        	hostString.append(mEndpoint.getPort());
        }

        mHeaders.put(HOST, hostString.toString());
    }

    public SigningRequestBuilder addHeaderToSign(String headerName, String value)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(headerName), "Header name cannot be null or empty.");
        Preconditions.checkNotNull(value, "Header value cannot be null or empty.");
        mHeaders.put(headerName, value);
        return this;
    }

    public SigningRequestBuilder addHeadersToSign(Map<String, String> headers)
    {
        Preconditions.checkNotNull(headers, "Headers cannot be null.");
        mHeaders.putAll(headers);
        return this;
    }

    public SigningRequestBuilder addParameterToSign(String paramName, String value)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(paramName),
                "Name of the parameter cannot be null or empty.");
        Preconditions.checkNotNull(value, "Value of the parameter cannot be null.");
        mParams.put(paramName, value);
        return this;
    }

    public SigningRequestBuilder addParametersToSign(Map<String, String> parameters)
    {
        Preconditions.checkNotNull(parameters, "Parameters cannot be null.");
        mParams.putAll(parameters);
        return this;
    }

    public SigningRequest build()
    {
        // This overwrites any Host header the caller added.
        addHostHeader();
        return new SigningRequest(mHttpMethod, mEndpoint, mResourcePath, mParams, mHeaders);
    }

    public SigningRequestBuilder httpMethod(String httpMethod)
    {
        Preconditions.checkNotNull(httpMethod, "Http method cannot be null.");
        mHttpMethod = httpMethod;
        return this;
    }
}
