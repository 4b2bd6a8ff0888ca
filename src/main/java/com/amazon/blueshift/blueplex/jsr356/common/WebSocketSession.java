package com.amazon.blueshift.blueplex.jsr356.common;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.channel.Session;

import java.nio.ByteBuffer;

import javax.b.b;
import javax.b.n;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Provides an implementation of the session protocol that uses a JSR 356
 * Web Socket Session to dispatch low level network sending.
 * 
 * @param <LOCAL> The object type that is being sent locally by this implementation.
 * @param <REMOTE> The object type that is received remotely by this implementation.
 *
 */
public class WebSocketSession<LOCAL,REMOTE> implements Session<LOCAL,REMOTE> {

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketSession.class);
    private static final int MAX_LEN_CLOSE_REASON = 30;
    
    private final n mRawSession;

    /**
     * Construct a new session, use the provided raw JSR 356 socket session.
     * 
     * @param rawSession The raw JSR356 socket session.
     */
    public WebSocketSession(n rawSession) {
        mRawSession = rawSession;
    }

    @Override
    public synchronized void close(final ClosureCode code, final String reason) {
        if (mRawSession.a()) {
            LOG.trace("Closing session {}, open? {}", mRawSession.c(), mRawSession.a());
            mRawSession.a(new b(ClosureCodeUtils.toCloseCode(code), StringUtils.abbreviate(reason, MAX_LEN_CLOSE_REASON)));
            LOG.trace("Closed session {}, open? {}", mRawSession.c(), mRawSession.a());
        }
    }

    @Override
    public String getId() {
        return mRawSession.c();
    }

    @Override
    public Optional<AuthenticatedIdentity> getIdentity() {
        return AuthenticationUtils.principalToIdentity(mRawSession.d());
    }

    @Override
    public synchronized boolean isOpen() {
        return mRawSession.a();
    }

    @Override
    public synchronized void sendBytes(ByteBuffer data) {
        Preconditions.checkArgument(mRawSession.a(), "Session not open!");
        mRawSession.b().a(data);
    }

    @Override
    public synchronized void sendObject(LOCAL object) throws EncodeException {
        Preconditions.checkArgument(mRawSession.a(), "Session not open!");
        try {
            mRawSession.b().a(object);
        } catch (javax.b.g e) {
            throw new EncodeException("Error encoding message", e);
        }        
    }
}
