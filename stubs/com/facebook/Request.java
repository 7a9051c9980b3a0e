/*
 * Stand-in for the Facebook SDK's Request, a sign-in service that is not rebuilt here. Nothing is
 * sent: executeAsync answers on the main thread with 200 when the session has a token and a
 * "source" Bitmap was given, 400 without the bitmap and 401 without the token.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final Bundle parameters;
	private final Callback callback;

	/**
	 * graphPath and httpMethod are ignored here, while the SDK's Request keeps them to build its
	 * call.
	 */
	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.parameters = parameters;
		this.callback = callback;
	}

	public void executeAsync() {
		final int code;
		if (session == null || session.getAccessToken() == null) {
			code = 401;
		} else if (!(parameters.getParcelable("source") instanceof Bitmap)) {
			code = 400;
		} else {
			code = 200;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(new Response(code));
			}
		});
	}
}
