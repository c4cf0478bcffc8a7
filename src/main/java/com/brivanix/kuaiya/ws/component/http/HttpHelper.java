/*
 * Sends HTTP GET and JSON POST requests through one shared client built when the class loads, and
 * turns each reply into an app-side HttpResponse holding the status code, headers and body text.
 * The request methods put the given map into request headers, run on the calling thread and read
 * the whole body before they return. The client handles plain http on port 80 and TLS on port 443,
 * using a socket factory that takes its sockets from a TLS SSLContext.
 */
package com.brivanix.kuaiya.ws.component.http;

import android.util.Log;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.conn.params.ConnPerRouteBean;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpHelper {
	private static final String TAG = "b";
	/**
	 * Built once in the static initializer; if building fails, the error is printed and the field
	 * stays null.
	 */
	private static cz.msebera.android.httpclient.impl.client.AbstractHttpClient httpClient = createHttpClient();

	public static HttpResponse get(String uri, Map<String, String> params) throws Exception {
		HttpGet httpGet = new HttpGet(uri);

		addParams(httpGet, params);
		// Blocks until the reply has been read. Errors from execute propagate to the caller, while
		// errors during reading of the body are stored in the result.
		return readResponse(httpClient.execute(httpGet));
	}

	public static HttpResponse post(String uri, Map<String, String> params, JSONObject json) throws Exception {
		// A null JSON body sends nothing and returns null.
		if (json == null) {
			return null;
		}
		HttpPost httpPost = new HttpPost(uri);

		addParams(httpPost, params);
		setJsonBody(httpPost, json);
		return readResponse(httpClient.execute(httpPost));
	}

	private static void addParams(HttpRequestBase httpRequest, Map<String, String> params) {
		if (httpRequest == null || params == null) {
			return;
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each map entry becomes a header, not a query parameter; addHeader keeps any earlier
			// headers of the same name.
			httpRequest.addHeader(entry.getKey(), entry.getValue());
		}
	}

	private static void setJsonBody(HttpEntityEnclosingRequestBase httpRequest, JSONObject json) {
		try {
			// The body is the JSON text encoded as UTF-8 with content type application/json. If
			// that encoding is unsupported, the error is logged and the request is sent without a
			// body.
			StringEntity entity = new StringEntity(json.toString(), "application/json", "UTF-8");
			entity.setContentType("application/json");
			httpRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
		}
	}

	private static cz.msebera.android.httpclient.impl.client.AbstractHttpClient createHttpClient() {
		cz.msebera.android.httpclient.impl.client.AbstractHttpClient client = null;
		try {
			cz.msebera.android.httpclient.conn.scheme.SchemeRegistry schemeRegistry = new cz.msebera.android.httpclient.conn.scheme.SchemeRegistry();
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			schemeRegistry.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// The trust store is passed to the superclass, while the sockets themselves come from
			// sslContext below.
			TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(trustStore);
			schemeRegistry.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("https", tlsSocketFactory, 443));
			BasicHttpParams params = new BasicHttpParams();
			// Connect and read timeouts are both 5000 ms, and stale checking is off. The pool
			// allows 32 connections per route and 64 in total, shared across threads by the
			// thread-safe manager.
			params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			params.setParameter("http.connection.timeout", Integer.valueOf(5000));
			params.setParameter("http.socket.timeout", Integer.valueOf(5000));
			cz.msebera.android.httpclient.params.HttpConnectionParams.setStaleCheckingEnabled(params, false);
			cz.msebera.android.httpclient.conn.params.ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
			cz.msebera.android.httpclient.conn.params.ConnManagerParams.setMaxTotalConnections(params, 64);
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return client;
	}

	private static final class TlsSocketFactory extends cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// system default trust managers check the server's certificate chain
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			// Wraps an already open socket in TLS for the given host and port.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected TLS socket for the client to connect.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	private static HttpResponse readResponse(cz.msebera.android.httpclient.HttpResponse httpResponse) {
		HttpResponse response = new HttpResponse();
		// Status and headers are filled in before the body, so they are present even when reading
		// the body fails.
		response.statusCode = httpResponse.getStatusLine().getStatusCode();
		response.headers = httpResponse.getAllHeaders();

		BufferedReader reader = null;
		try {
			InputStream instream = httpResponse.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(instream));

			StringBuilder builder = new StringBuilder();
			// readLine strips line endings and the lines are joined with nothing between them, so
			// a body of the two lines a and b becomes ab.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				builder.append(line);
			}

			response.body = builder.toString();
		} catch (Exception e) {
			// Any failure here, including an entity with no content, is stored in exception, and
			// body is not assigned.
			response.exception = e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
}
