package com.amazon.blueshift.blueplex.jsr356.client.auth;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Interface used to get the connection parameters to include when connecting
 * to a server.
 * 
 */
public interface WebSocketRequestSigner extends AuthenticationRequestSigner<WebSocketRequestSigner.WebSocketAuthContext, URI> {
    
    public static class WebSocketAuthContext {

        private final String mHost;
        private final EndpointSpec<?, ?, ?, ?> mEndpoint;
        private final Map<String, List<String>> mRequestHeaders;

        /**
         * Construct a new authentication context.
         *
         * @param host The host that is being authenticated against.
         * @param endpoint The endpoint being requested.
         * @param requestHeaders Any headers that are to be sent as part of the connection request.
         */
        public WebSocketAuthContext(String host, EndpointSpec<?, ?, ?, ?> endpoint, Map<String, List<String>> requestHeaders) {
            mHost = Preconditions.checkNotNull(host, "host cannot be null");
            mEndpoint = Preconditions.checkNotNull(endpoint, "endpoint cannot be null");
            mRequestHeaders = Preconditions.checkNotNull(requestHeaders, "requestHeaders cannot be null");
        }

        /**
         * @return The endpoint being connected to.
         */
        public EndpointSpec<?, ?, ?, ?> getEndpoint() {
            return mEndpoint;
        }

        /**
         * @return The host that is being authenticated against
         */
        public String getHost() {
            return mHost;
        }

        /**
         * @return The headers that will be sent as part of the connection request
         */
        public Map<String, List<String>> getRequestHeaders() {
            return mRequestHeaders;
        }
    }
}
