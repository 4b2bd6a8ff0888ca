package com.amazon.providers.langpackage.client;

/**
 * Stand-in for the error of a language-pack provider that went away.
 */
public class ProviderUnavailableException extends Exception {
    public ProviderUnavailableException(String message) {
        super(message);
    }
}
