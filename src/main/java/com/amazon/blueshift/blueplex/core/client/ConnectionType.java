package com.amazon.blueshift.blueplex.core.client;

/**
 * Connection Type
 * Client -> Server communication can be secured or unsecured.
 *
 */
public enum ConnectionType {
	/**
	 * Passed to ConnectionManager.connectToServer as the connectionType.
	 */
	SECURE,
	INSECURE,
}
