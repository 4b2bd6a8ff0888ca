/*
 * Describes one streaming speech request by bundling its config, endpoint URI, timeouts, device,
 * expected output class and headers. The static factories hand out a SpeechToTextRequestBuilder,
 * whose build() calls the constructor here. Locale, profile and request id are not stored
 * separately: their getters read through to the BidiRequestConfig. After construction, only the
 * header map can change, through addHeaders. The class also owns a shared Jackson mapper that
 * builders use for metadata values.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.bluefront.androidbidi.common.AndroidDevice;
import com.amazon.blueshift.bluefront.androidbidi.common.RequestTimeouts;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;
import java.util.Map;

public class BidiClientRequest<OUTPUT> {

    /**
     * Omits null fields, ignores unknown properties when reading, allows empty beans and
     * pretty-prints. It writes a type property for non-final types so polymorphic values can be
     * read back, and binds fields of any visibility while ignoring getters and is-getters.
     */
    public static final ObjectMapper REQUEST_METADATA_VALUE_OBJECT_MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).configure(
            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).configure(SerializationFeature.INDENT_OUTPUT,
            true).enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY).setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY
    ).setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE).setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);

    private final AndroidDevice mDevice;
    private final Map<String, List<String>> mHeaders;
    /**
     * Not final, but it is assigned only in the constructor.
     */
    private Class<OUTPUT> mOutputType;
    private final BidiRequestConfig mRequestConfig;
    private final Uri mRequestUri;
    private final RequestTimeouts mTimeouts;

    /**
     * Uses SIRF.class as the output type and a null context, so the context type parameter is left
     * as a wildcard.
     */
    public static SpeechToTextRequestBuilder<SIRF, ?> speechToTextRequestBuilder() {
        return speechToTextRequestBuilder(SIRF.class, null);
    }

    public static <OUTPUT, CONTEXT> SpeechToTextRequestBuilder<OUTPUT, CONTEXT> speechToTextRequestBuilder(Class<OUTPUT> cls, CONTEXT context) {
        return new SpeechToTextRequestBuilder<>(cls, context);
    }

    public BidiClientRequest(BidiRequestConfig bidiRequestConfig,
                             Uri uri,
                             RequestTimeouts requestTimeouts,
                             AndroidDevice androidDevice,
                             Class<OUTPUT> cls,
                             Map<String, List<String>> map) {
        // Every argument must be non-null, otherwise a NullPointerException is thrown carrying the
        // given message.
        Preconditions.checkNotNull(bidiRequestConfig, "requestConfig cannot be null");
        Preconditions.checkNotNull(uri, "request endpoint cannot be null");
        Preconditions.checkNotNull(requestTimeouts, "timeouts cannot be null");
        Preconditions.checkNotNull(androidDevice, "device cannot be null");
        Preconditions.checkNotNull(cls, "outputType cannot be null");
        Preconditions.checkNotNull(map, "headers cannot be null");
        this.mRequestConfig = bidiRequestConfig;
        this.mRequestUri = uri;
        this.mTimeouts = requestTimeouts;
        this.mDevice = androidDevice;
        this.mOutputType = cls;
        // The header map is stored by reference, not copied, so getHeaders callers and addHeaders
        // change the caller's own map, and that map must be mutable.
        this.mHeaders = map;
    }

    public AndroidDevice getDevice() {
        return this.mDevice;
    }

    public Map<String, List<String>> getHeaders() {
        return this.mHeaders;
    }

    public String getLocale() {
        return this.mRequestConfig.getLocale();
    }

    public Class<OUTPUT> getOutputType() {
        return this.mOutputType;
    }

    public String getProfile() {
        return this.mRequestConfig.getProfile();
    }

    public BidiRequestConfig getRequestConfig() {
        return this.mRequestConfig;
    }

    public String getRequestId() {
        return this.mRequestConfig.getRequestId();
    }

    public Uri getRequestUri() {
        return this.mRequestUri;
    }

    public RequestTimeouts getTimeouts() {
        return this.mTimeouts;
    }

    /**
     * Merges headers key by key. A key that is absent, or that maps to null, takes the incoming
     * list object itself; otherwise the incoming values are appended to the existing list.
     * Example: existing {A:[1]} merged with {A:[2,3], B:[x]} gives {A:[1,2,3], B:[x]}. Duplicates
     * are kept, and any existing list must support add.
     */
    public void addHeaders(Map<String, List<String>> map) {
        for (Map.Entry<String, List<String>> next : map.entrySet()) {
            if (this.mHeaders.get(next.getKey()) == null) {
                this.mHeaders.put(next.getKey(), next.getValue());
            } else {
                for (int i = 0; i < next.getValue().size(); i++) {
                    this.mHeaders.get(next.getKey()).add(next.getValue().get(i));
                }
            }
        }
    }
}
