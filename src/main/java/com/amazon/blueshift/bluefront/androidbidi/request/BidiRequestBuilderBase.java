/*
 * Gathers the settings of a streaming request through chained setters and turns them into the URI,
 * headers and service parameters that a subclass's build() uses. The self type B lets each setter
 * return the subclass, so a chain keeps the subclass's own methods. O is the output form class and
 * C an optional context. The request id starts as a fresh random UUID and the locale as the JVM
 * default, so an untouched builder still yields both. getHeaders and buildBaseParameters make new
 * objects on every call, so they can be read more than once.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.bluefront.api.common.Customer;
import com.amazon.bluefront.api.common.TranslateToObfuscatedCustomerIdFrom;
import com.amazon.bluefront.api.v2.DialogHint;
import com.amazon.bluefront.api.v2.ServiceParameters;
import com.amazon.blueshift.bluefront.androidbidi.common.AndroidDevice;
import com.amazon.blueshift.bluefront.androidbidi.common.RequestTimeouts;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Collects what a request needs; subclasses name the path and build the request.
 *
 * The host is the caller's: "host:port", or a URL's scheme and authority such as
 * "ws://127.0.0.1:8080" to choose the scheme too ({@link #DEFAULT_SCHEME} otherwise).
 */
public abstract class BidiRequestBuilderBase<B extends BidiRequestBuilderBase<B, O, C>, O, C> {

    public static final String DEFAULT_SCHEME = "wss";
    /** The request header that carries the account's access token. */
    public static final String ACCESS_TOKEN_HEADER = "x-amz-access-token";

    /**
     * Protected so subclasses can read and set them; no setter in this class touches the two
     * timeouts.
     */
    protected String mProfile;
    protected Long mRecognitionTimeoutMs;
    protected Long mNoSpeechTimeoutMs;

    private final Class<O> mOutputForm;
    private final C mContext;
    /**
     * Header name to its values; only mapAccessToken writes here, and it replaces any earlier list
     * for its header.
     */
    private final Map<String, List<String>> mHeaders = new HashMap<>();
    private String mHostname;
    /**
     * Each builder starts with its own random id unless requestId() replaces it.
     */
    private String mRequestId = UUID.randomUUID().toString();
    private Locale mLocale = Locale.getDefault();
    private Customer mCustomer;
    private AndroidDevice mDevice;
    private boolean mSaveRecords;
    private Map<String, Object> mMetadataMap = new HashMap<>();
    private boolean mPreviewResultNeeded;
    private DialogHint mDialogHint;

    protected BidiRequestBuilderBase(final Class<O> outputForm, final C context) {
        mOutputForm = Preconditions.checkNotNull(outputForm, "outputForm cannot be null");
        mContext = context;
    }

    /** @return the path of the endpoint on the host, with no leading "/" */
    protected abstract String getDefaultPath();

    public abstract BidiClientRequest<O> build();

    @SuppressWarnings("unchecked")
    private B self() {
        // The unchecked cast holds as long as every subclass names itself as B.
        return (B) this;
    }

    public B hostname(final String hostname) {
        mHostname = hostname;
        return self();
    }

    /**
     * Each call makes a new Customer, so the last call wins.
     */
    public B customer(final String identifier, final TranslateToObfuscatedCustomerIdFrom idType) {
        mCustomer = new Customer(identifier, idType);
        return self();
    }

    public B device(final AndroidDevice device) {
        mDevice = device;
        return self();
    }

    public B locale(final Locale locale) {
        mLocale = Preconditions.checkNotNull(locale, "locale cannot be null");
        return self();
    }

    public B requestId(final String requestId) {
        mRequestId = Preconditions.checkNotNull(requestId, "requestId cannot be null");
        return self();
    }

    public B saveRecords(final boolean saveRecords) {
        mSaveRecords = saveRecords;
        return self();
    }

    /**
     * The map is kept as given, not copied, so later changes to it show up in buildBaseParameters.
     */
    public B metadataMap(final Map<String, Object> metadataMap) {
        mMetadataMap = Preconditions.checkNotNull(metadataMap, "metadataMap cannot be null");
        return self();
    }

    public B isPreviewResultNeeded(final boolean previewResultNeeded) {
        mPreviewResultNeeded = previewResultNeeded;
        return self();
    }

    public B dialogHint(final DialogHint dialogHint) {
        mDialogHint = dialogHint;
        return self();
    }

    public B profile(final String profile) {
        mProfile = profile;
        return self();
    }

    /**
     * Stores a one-element list, so a second call overwrites the first token; a null token is kept
     * as a list holding null.
     */
    public B mapAccessToken(final String accessToken) {
        final List<String> values = new ArrayList<>();
        values.add(accessToken);
        mHeaders.put(ACCESS_TOKEN_HEADER, values);
        return self();
    }

    public String getRequestId() {
        return mRequestId;
    }

    /** @return the locale as the server's profiles name it, e.g. "en_US" */
    public String getLocaleString() {
        // A locale with only a language gives just "en", with no country part.
        return mLocale.toString();
    }

    public Optional<C> getContext() {
        return Optional.fromNullable(mContext);
    }

    public String getProfile() {
        return mProfile;
    }

    public Uri getCompleteUri() {
        Preconditions.checkNotNull(mHostname, "hostname cannot be null");
        // A hostname containing "://" is taken to carry its own scheme.
        final String base = mHostname.contains("://") ? mHostname : DEFAULT_SCHEME + "://" + mHostname;
        return Uri.parse(base + "/" + getDefaultPath());
    }

    public RequestTimeouts getTimeouts() {
        // Returns a new, empty RequestTimeouts on every call.
        return new RequestTimeouts();
    }

    public AndroidDevice getDevice() {
        return mDevice;
    }

    public Class<O> getOutputForm() {
        return mOutputForm;
    }

    /** @return a new map of new lists, for the request to add its own headers to */
    public Map<String, List<String>> getHeaders() {
        // Copies each list as well as the map, so values the request adds never reach the
        // builder's own lists.
        final Map<String, List<String>> headers = new HashMap<>();
        for (final Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
            headers.put(header.getKey(), new ArrayList<>(header.getValue()));
        }
        return headers;
    }

    public boolean isPreviewResultNeeded() {
        return mPreviewResultNeeded;
    }

    public DialogHint getDialogHint() {
        return mDialogHint;
    }

    /**
     * The service parameters every request sends. Metadata values are written as JSON with
     * {@link #getMetadataValueObjectMapper()}.
     */
    public ServiceParameters buildBaseParameters() {
        final Map<String, String> metadata = new HashMap<>();
        for (final Map.Entry<String, Object> entry : mMetadataMap.entrySet()) {
            try {
                // Each value becomes a JSON string; a String value x is sent with its quotes, as
                // "x".
                metadata.put(entry.getKey(), getMetadataValueObjectMapper().writeValueAsString(entry.getValue()));
            } catch (final JsonProcessingException e) {
                // A value the mapper cannot write fails the whole call, and the message names the
                // key.
                throw new IllegalArgumentException("Cannot write metadata " + entry.getKey(), e);
            }
        }
        final ServiceParameters parameters = new ServiceParameters();
        parameters.setRequestId(mRequestId);
        parameters.setCustomer(mCustomer);
        // The device is optional; without one the device id is sent as null.
        parameters.setDeviceId(mDevice == null ? null : mDevice.getDeviceId());
        parameters.setLocale(getLocaleString());
        parameters.setSaveRecords(mSaveRecords);
        parameters.setMetadata(metadata);
        return parameters;
    }

    /**
     * Subclasses may override this to write metadata values another way.
     */
    protected ObjectMapper getMetadataValueObjectMapper() {
        return BidiClientRequest.REQUEST_METADATA_VALUE_OBJECT_MAPPER;
    }
}
