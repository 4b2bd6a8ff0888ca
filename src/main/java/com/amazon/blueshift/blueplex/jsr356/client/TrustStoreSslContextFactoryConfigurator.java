/*
 * Supplies a Jetty SslContextFactory with one store path and password, held from construction and
 * applied when configure is called. The same path and password are set as both the key store and
 * the trust store, so that one file has to serve both roles.
 */
package com.amazon.blueshift.blueplex.jsr356.client;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.jsr356.common.SslContextFactoryConfigurator;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Implementation of {@link SslContextFactoryConfigurator} that uses an SSL trust store.
 */
public class TrustStoreSslContextFactoryConfigurator implements SslContextFactoryConfigurator {

    private final String mTrustStorePath;
    private final String mTrustStorePassword;

    public TrustStoreSslContextFactoryConfigurator(String trustStorePath, String trustStorePassword) {
        // Both arguments are checked here, so a null fails at construction with a
        // NullPointerException rather than later inside configure.
        mTrustStorePath = Preconditions.checkNotNull(trustStorePath, "trust store path must not be null");
        mTrustStorePassword = Preconditions.checkNotNull(trustStorePassword, "trust store password must not be null");
    }

    @Override
    public void configure(SslContextFactory sslContextFactory) {
        sslContextFactory.setKeyStorePath(mTrustStorePath);
        sslContextFactory.setKeyStorePassword(mTrustStorePassword);
        sslContextFactory.setTrustStorePath(mTrustStorePath);
        sslContextFactory.setTrustStorePassword(mTrustStorePassword);
    }
}
