/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships and no served
 * jar holds. It has only the members that DownloadService calls and hands each request on to
 * Apache httpclient's DefaultHttpClient, as ContentManager does (the newer client builder needs
 * SSL classes that the Android jar holds in older forms).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		// Only the user agent is set; Android's client also sets 60-second timeouts and stops
		// following redirects.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
