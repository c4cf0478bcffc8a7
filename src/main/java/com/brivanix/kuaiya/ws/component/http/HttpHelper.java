package com.brivanix.kuaiya.ws.component.http;

import android.util.Log;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.c.e;
import cz.msebera.android.httpclient.client.c.f;
import cz.msebera.android.httpclient.client.c.h;
import cz.msebera.android.httpclient.client.c.i;
import cz.msebera.android.httpclient.conn.a.c;
import cz.msebera.android.httpclient.conn.b.d;
import cz.msebera.android.httpclient.entity.k;
import cz.msebera.android.httpclient.impl.client.j;
import cz.msebera.android.httpclient.impl.conn.a.g;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.q;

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
	 * Built once when the class loads and shared by every request. It stays null if construction
	 * threw, because createHttpClient catches the failure.
	 */
	private static cz.msebera.android.httpclient.impl.client.a httpClient = createHttpClient();

	public static HttpResponse get(String uri, Map<String, String> params) throws Exception {
		f httpGet = new f(uri);

		addParams(httpGet, params);
		return readResponse(httpClient.a(httpGet));
	}

	public static HttpResponse post(String uri, Map<String, String> params, JSONObject json) throws Exception {
		// A null body sends nothing and returns null, so callers must check for null as well as
		// for a stored exception.
		if (json == null) {
			return null;
		}
		h httpPost = new h(uri);

		addParams(httpPost, params);
		setJsonBody(httpPost, json);
		return readResponse(httpClient.a(httpPost));
	}

	private static void addParams(i httpRequest, Map<String, String> params) {
		// A null request or a null map adds nothing.
		if (httpRequest == null || params == null) {
			return;
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			httpRequest.a(entry.getKey(), entry.getValue());
		}
	}

	private static void setJsonBody(e httpRequest, JSONObject json) {
		try {
			k entity = new k(json.toString());
			entity.a("application/json");
			httpRequest.a(entity);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
		}
	}

	private static cz.msebera.android.httpclient.impl.client.a createHttpClient() {
		cz.msebera.android.httpclient.impl.client.a client = null;
		try {
			cz.msebera.android.httpclient.conn.b.i schemeRegistry = new cz.msebera.android.httpclient.conn.b.i();
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			schemeRegistry.a(new cz.msebera.android.httpclient.conn.b.e("http", d.b(), 80));
			TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(trustStore);
			schemeRegistry.a(new cz.msebera.android.httpclient.conn.b.e("https", tlsSocketFactory, 443));
			BasicHttpParams params = new BasicHttpParams();
			params.a("http.protocol.version", HttpVersion.c);
			// Both the connect and the read time out after 5000 ms.
			params.a("http.connection.timeout", Integer.valueOf(5000));
			params.a("http.socket.timeout", Integer.valueOf(5000));
			cz.msebera.android.httpclient.params.e.a(params, false);
			cz.msebera.android.httpclient.conn.a.a.a(params, new c(32));
			cz.msebera.android.httpclient.conn.a.a.a(params, 64);
			g cm = new g(params, schemeRegistry);
			client = new j(cm, params);
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return client;
	}

	private static final class TlsSocketFactory extends cz.msebera.android.httpclient.conn.ssl.h {
		/**
		 * This runs after super(truststore) returns, so the context exists before the constructor
		 * body calls init.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// system default trust managers check the server's certificate chain
			sslContext.init(null, null, null);
		}

		/**
		 * Layers TLS over an already open socket; autoClose decides whether closing the TLS socket
		 * also closes that one.
		 */
		@Override
		public Socket a(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket a() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	private static HttpResponse readResponse(q httpResponse) {
		HttpResponse response = new HttpResponse();
		// Status and headers are taken before the body, so they stay set even when reading the
		// body fails.
		response.statusCode = httpResponse.a().b();
		response.headers = httpResponse.d();

		BufferedReader reader = null;
		try {
			InputStream instream = httpResponse.b().f();
			// No charset is given, so the platform default decodes the body.
			reader = new BufferedReader(new InputStreamReader(instream));

			StringBuilder builder = new StringBuilder();
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				builder.append(line);
			}

			response.body = builder.toString();
		} catch (Exception e) {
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
