package com.amazon.blueshift.blueplex.core.authentication;

import com.google.common.base.Optional;

/**
 * 
 * This interface defines the logic responsible for validating/identifying and
 * authenticating the caller (client) of a protocol endpoint.
 */
public interface AuthenticationRequestValidator<CONTEXT> {

	/**
	 * Authenticates a request, determining the originator of the request
	 * 
	 * @param requestContext
	 *            authentication token to be validated.
	 * @return the authenticated identity if the authentication token is
	 *         valid, otherwise an absent value
	 */
	public Optional<AuthenticatedIdentity> validate(CONTEXT requestContext);
}
