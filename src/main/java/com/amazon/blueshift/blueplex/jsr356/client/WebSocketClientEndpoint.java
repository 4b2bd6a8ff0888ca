/*
 * Bridges the overridden callbacks of i onto a core Endpoint of ClientMessage and ServerMessage.
 * Each session is wrapped once in a WebSocketSession held in an atomic reference, and that same
 * wrapper goes to every later call on the endpoint. onOpen stores the wrapper, passes session.a
 * two objects whose onMessage forwards decoded ServerMessage values and raw ByteBuffer values, and
 * then notifies the endpoint. onClose ends by running the OnCloseCallback in a finally block, so
 * the callback runs even when the endpoint's onClose throws.
 */
package com.amazon.blueshift.blueplex.jsr356.client;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.jsr356.common.ClosureCodeUtils;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketSession;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.b.b;
import javax.b.i;
import javax.b.j;
import javax.b.l;
import javax.b.n;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for the implementing an {@link Endpoint} over a Websocket connection.
 */
class WebSocketClientEndpoint extends i {

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketClientEndpoint.class);

    private final Endpoint<ClientMessage, ServerMessage> mUnderlyingEndpoint;
    private final OnCloseCallback mOnCloseCallback;
    /**
     * Stays null until onOpen runs, or until onError arrives first; it is never reset to null
     * afterwards.
     */
    private final AtomicReference<WebSocketSession<ClientMessage, ServerMessage>> mWrappedSession;

    /**
     * Construct a new {@link WebSocketClientEndpoint} that wraps the underlyingEndpoint.
     *
     * @param underlyingEndpoint The end to wrap.
     * @param onCloseCallback Callback to fire when the client closes and the endpoint shuts done.
     */
    WebSocketClientEndpoint(final Endpoint<ClientMessage, ServerMessage> underlyingEndpoint,
                            final OnCloseCallback onCloseCallback) {
        mUnderlyingEndpoint = Preconditions.checkNotNull(underlyingEndpoint, "underlyingEndpoint cannot be null");
        mOnCloseCallback = Preconditions.checkNotNull(onCloseCallback, "onCloseCallback cannot be null");
        mWrappedSession = new AtomicReference<>();
    }

    @Override
    public void onClose(final n session, final b closeReason) {
        try {
            // If onClose comes with no wrapper stored, this throws IllegalStateException and the
            // endpoint is not told, but the finally block still runs the callback.
            Preconditions.checkState(mWrappedSession.get() != null, "onOpen not called yet!");
            mUnderlyingEndpoint.onClose(mWrappedSession.get(),
                    ClosureCodeUtils.fromCloseCode(closeReason.a()), closeReason.b());
        } finally {
            mOnCloseCallback.onClose();
        }
    }

    @Override
    public void onError(final n session, final Throwable throwable) {
        try {
            // compareAndSet keeps a wrapper made by onOpen and creates one only when the error
            // comes first, so the endpoint gets a non-null session; any exception from here on is
            // logged, not rethrown.
            mWrappedSession.compareAndSet(null, new WebSocketSession<>(session));
            mUnderlyingEndpoint.onError(mWrappedSession.get(), throwable);
        } catch (Exception e) {
            LOG.warn("Failure calling onError", e);
        }
    }

    @Override
    public void onOpen(final n session, final j config) {
        // Stored first, so the forwarders below and the endpoint's onOpen all see the same
        // wrapper.
        mWrappedSession.set(new WebSocketSession<>(session));

        session.a(new l.a<ServerMessage>() {
            @Override
            public void onMessage(final ServerMessage message) {
                // Both forwarders lock the same endpoint object, so a decoded message and a binary
                // message never reach it at the same time.
                synchronized (mUnderlyingEndpoint) {
                    Preconditions.checkState(mWrappedSession.get() != null, "onOpen not called yet!");
                    mUnderlyingEndpoint.onMessage(mWrappedSession.get(), message);
                }
            }
        });

        session.a(new l.a<ByteBuffer>() {
            @Override
            public void onMessage(final ByteBuffer message) {
                synchronized (mUnderlyingEndpoint) {
                    Preconditions.checkState(mWrappedSession.get() != null, "onOpen not called yet!");
                    mUnderlyingEndpoint.onBinaryMessage(mWrappedSession.get(), message);
                }
            }
        });

        mUnderlyingEndpoint.onOpen(mWrappedSession.get());
    }

    /**
     * Callback for when the endpoint closes and the resources it held can be freed.
     */
    static interface OnCloseCallback {

        /**
         * Callback fired when the endpoint closes.
         */
        void onClose();
    }
}
