/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner, a sign-in service that is not rebuilt here:
 * FacebookLoginActivity only constructs it.
 */
package com.facebook.android;

public class AsyncFacebookRunner {

	/**
	 * The Facebook argument is dropped, while the SDK's runner keeps it for its requests.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
