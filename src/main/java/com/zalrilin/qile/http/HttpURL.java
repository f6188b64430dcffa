/*
 * Holds the server base URL, read from the qile.server system property once, when the class loads.
 */
package com.zalrilin.qile.http;

public class HttpURL {
	/** The game server's address, set by the system property qile.server. */
	public static final String BASE_URL = System.getProperty("qile.server", "http://localhost:8080");
}
