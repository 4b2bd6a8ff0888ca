package com.amazon.bluefront.api.common;

/**
 * The customer a speech request is made for: an id and the kind of id it is.
 */
public class Customer {
    private String mIdentifier;
    private TranslateToObfuscatedCustomerIdFrom mTranslateToObfuscatedCustomerIdFrom;

    /**
     * Leaves both fields null. Outside this package nothing can fill them afterwards, since the
     * setters are package-private.
     */
    public Customer() {
    }

    /**
     * Stores both arguments as given, with no null checks.
     */
    public Customer(final String identifier, final TranslateToObfuscatedCustomerIdFrom translateFrom) {
        mIdentifier = identifier;
        mTranslateToObfuscatedCustomerIdFrom = translateFrom;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public TranslateToObfuscatedCustomerIdFrom getTranslateToObfuscatedCustomerIdFrom() {
        return mTranslateToObfuscatedCustomerIdFrom;
    }

    void setIdentifier(final String identifier) {
        mIdentifier = identifier;
    }

    void setTranslateToObfuscatedCustomerIdFrom(final TranslateToObfuscatedCustomerIdFrom translateFrom) {
        mTranslateToObfuscatedCustomerIdFrom = translateFrom;
    }
}
