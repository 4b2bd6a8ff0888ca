/*
 * Describes one endpoint with its three message classes, a protocol-type value and a path. The
 * constructor checks its inputs before assigning the final fields, so a built spec has non-null
 * classes and protocol info and a path starting with '/'. The getters return the stored values
 * unchanged.
 */
package com.amazon.blueshift.blueplex.core.protocol.spec;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;

/*
 * Specifies the message types of an endpoint as well as its path and
 * protocol information.
 */
public class EndpointSpec<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage, T extends ProtocolType>
        implements EndpointClassInformation<P, C, S> {
    private final Class<P> mParameterCls;
    private final Class<C> mClientDataCls;
    private final Class<S> mServerDataCls;
    private final T mProtocolInfo;
    private final String mEndpointPath;

    public EndpointSpec(Class<P> parameterCls, Class<C> clientDataCls,
            Class<S> serverDataCls, T protocolInfo, String path) {
        // These three class checks carry no message, so a failure reports a bare
        // NullPointerException.
        Preconditions.checkNotNull(parameterCls);
        Preconditions.checkNotNull(clientDataCls);
        Preconditions.checkNotNull(serverDataCls);
        Preconditions.checkNotNull(protocolInfo, "protocolInfo cannot be null");
        // A null path fails with NullPointerException from startsWith rather than with this
        // message; "/query" passes, while "query" throws IllegalArgumentException.
        Preconditions.checkArgument(path.startsWith("/"), "path must begin with /");
        mParameterCls = parameterCls;
        mClientDataCls = clientDataCls;
        mServerDataCls = serverDataCls;
        mProtocolInfo = protocolInfo;
        mEndpointPath = path;
    }

    @Override
    public Class<C> getClientDataMessageType() {
        return mClientDataCls;
    }

    public String getEndpointPath() {
        return mEndpointPath;
    }

    @Override
    public Class<P> getParameterMessageType() {
        return mParameterCls;
    }

    public T getProtocolType() {
        return mProtocolInfo;
    }

    @Override
    public Class<S> getServerDataMessageType() {
        return mServerDataCls;
    }
}
