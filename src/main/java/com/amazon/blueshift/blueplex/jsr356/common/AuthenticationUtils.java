package com.amazon.blueshift.blueplex.jsr356.common;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;

import java.security.Principal;

/**
 * Provides utility methods to convert JSR authentication information into
 * client or server configuration for blueplex authentication mechanisms.
 * 
 */
public final class AuthenticationUtils {

    private AuthenticationUtils() {
        /* Do not construct me! */
    }

    /**
     * Convert a JSR principal to an AuthenticatedIdentity
     * 
     * @param principal The Principal that should be converted
     * 
     * @return An absent value if the principal does not support name
     *           returning a value, or the name within an AuthenticatedIdentity
     */
    public static Optional<AuthenticatedIdentity> principalToIdentity(Principal principal) {
        if ((principal == null) || Strings.isNullOrEmpty(principal.getName())) {
            return Optional.absent();
        }
        
        return Optional.of(new AuthenticatedIdentity(principal.getName()));
    }
}
