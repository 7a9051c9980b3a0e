/*
 * Stand-in for the Facebook SDK's Response, a sign-in service that is not rebuilt here. Its text
 * names the response code, as the real one's does.
 */
package com.facebook;

public class Response {

	private final int responseCode;

	Response(int responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public String toString() {
		return "{Response:  responseCode: " + responseCode + "}";
	}
}
