/*
 * Stand-in for the Facebook SDK's Session, a sign-in service that is not rebuilt here: it holds
 * the access token that Facebook.authorize gives.
 */
package com.facebook;

public class Session {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
