package com.amazon.bluefront.api.common;

/**
 * Which kind of customer id a {@link Customer} carries, so the server knows how to turn it into its own id.
 */
public enum TranslateToObfuscatedCustomerIdFrom {
    DIRECTED_ID
}
