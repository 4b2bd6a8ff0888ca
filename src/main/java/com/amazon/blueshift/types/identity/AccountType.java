package com.amazon.blueshift.types.identity;

/**
 * An Account can have different types that determines the
 * level of permissions and access the account will held
 * against a resource.
 *
 * As a convenience, there is a {@code UNKNOWN} type that can be used
 * to define a default type for an account has not been determined.
 */
public enum AccountType {
    ACTIVE_ACCOUNT,
    REGISTERED_ACCOUNT,
    CHILD_ACCOUNT,
    ROAMER_ACCOUNT,
    /**
     * Placeholder for an account whose type is not yet known.
     */
    UNKNOWN;
}
