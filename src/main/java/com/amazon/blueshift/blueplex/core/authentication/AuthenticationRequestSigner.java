package com.amazon.blueshift.blueplex.core.authentication;

/**
 * This interface defines the logic required to create a signed authentication
 * request.
 */
public interface AuthenticationRequestSigner<CONTEXT, SIGNED> {

	/**
	 * Signs the given request.
	 * 
	 * @param requestContext
	 *            the request to be signed
	 * @return a signed request
	 */
	public SIGNED signRequest(CONTEXT requestContext);
}
