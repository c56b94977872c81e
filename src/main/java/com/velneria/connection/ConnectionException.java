/*
 * Keeps only the numeric code, which the message shows as ConnectionException: followed by the
 * code; no cause is attached.
 */
package com.velneria.connection;

/**
 * A failed request, with ConnectionMgr's numeric code: 2 a status other than 200, 3 an I/O
 * error, 4 a parse error with a message, 5 any other error.
 */
public class ConnectionException extends Exception {
	public ConnectionException(int code) {
		super("ConnectionException:" + code);
	}
}
