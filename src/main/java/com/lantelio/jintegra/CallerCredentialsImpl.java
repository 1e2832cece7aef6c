/*
 * Keeps a caller's domain, user and authenticated flag, set once in the constructor, and returns
 * them through the CallerCredentials getters.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * The caller of a connection as its auth3 PDU named it.
 */
class CallerCredentialsImpl implements CallerCredentials {

	private String domain;
	private String user;
	/**
	 * Reported separately, so domain and user come back even when this is false.
	 */
	private boolean authenticated;

	CallerCredentialsImpl(String domain, String user, boolean authenticated) {
		this.domain = domain;
		this.user = user;
		this.authenticated = authenticated;
	}

	public String getCallerDomain() {
		return domain;
	}

	public String getCallerUser() {
		return user;
	}

	public boolean isCallerAuthenticated() {
		return authenticated;
	}
}
