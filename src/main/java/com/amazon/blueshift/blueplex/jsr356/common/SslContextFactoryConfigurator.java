package com.amazon.blueshift.blueplex.jsr356.common;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Interface that allows for custom configuration of the underlying
 * Jetty SslContextFactory, used for configuring ssl information when
 * connecting.
 * 
 */
public interface SslContextFactoryConfigurator {

    /**
     * Configure the given SslContextFactory. 
     * 
     * @param sslContextFactory The SSL context factory to configure.
     */
    void configure(SslContextFactory sslContextFactory);
}
