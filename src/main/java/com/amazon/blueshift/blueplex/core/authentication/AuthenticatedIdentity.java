package com.amazon.blueshift.blueplex.core.authentication;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Holds one identity id that is fixed at construction; the constructor's message requires a
 * non-empty id.
 */
public class AuthenticatedIdentity {

	private final String mId;

	public AuthenticatedIdentity(String id) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "id cannot be null or empty");
		mId = id;
	}

	/**
	 * 
	 * @return the id string of the authenticated identity. never null or
	 *         empty string.
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return this object's {@link AuthenticatedIdentity#getId()}. Never null
	 *         or empty string.
	 */
	@Override
	public String toString() {
		return mId;
	}
}
