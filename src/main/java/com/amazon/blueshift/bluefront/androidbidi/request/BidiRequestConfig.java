/*
 * Immutable holder of what a request sends: its id, its parameters, its locale string and its
 * profile, all set once in the constructor. None of them is checked for null, so each getter
 * returns exactly what the constructor was given.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

/**
 * What a request sends to the server: its id, its parameters, its locale and its recognition
 * profile.
 */
public class BidiRequestConfig {

    private final String mRequestId;
    /**
     * Wildcards, since the config never uses the parameters' type arguments.
     */
    private final BidiRequestParameters<?, ?> mRequestParameters;
    private final String mLocale;
    private final String mProfile;

    public BidiRequestConfig(final String requestId, final BidiRequestParameters<?, ?> requestParameters,
            final String locale, final String profile) {
        mRequestId = requestId;
        mRequestParameters = requestParameters;
        mLocale = locale;
        mProfile = profile;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public BidiRequestParameters<?, ?> getRequestParameters() {
        return mRequestParameters;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getProfile() {
        return mProfile;
    }
}
