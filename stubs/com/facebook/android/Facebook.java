/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service that is not rebuilt here. It
 * has only the members that FacebookLoginActivity calls: authorize signs in at once with a local
 * token that expires, and the session carries that token to Request.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private final Session session = new Session();
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	/**
	 * Succeeds at once with a made-up token and ignores its arguments, where the SDK opens a
	 * sign-in dialog that can also fail or be cancelled.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		setAccessToken("local-" + System.nanoTime());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME);
		Bundle values = new Bundle();
		values.putString("access_token", getAccessToken());
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return getAccessToken() != null && System.currentTimeMillis() < accessExpires;
	}

	public String getAccessToken() {
		return session.getAccessToken();
	}

	public void setAccessToken(String token) {
		session.setAccessToken(token);
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public Session getSession() {
		return session;
	}
}
