/*
 * Sends one GET or POST, described by an HttpRequest2, through an Apache HttpClient and returns
 * the response body as a stream. Each instance builds its own client in createClient, with
 * timeouts, an optional proxy, redirects turned off and an https scheme backed by
 * TlsSocketFactory. openStream adds headers and runs the request. On a 200 it records the content
 * length and any session cookie, the cookie going into static state that all requests share; any
 * other status becomes an exception. Call getContentLength2 only after openStream, because it
 * reports the most recent 200 response.
 */
package com.common.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.common.Log.Logger;
import com.common.util.NetworkHelper;
import com.common.util.StringUtils;

@SuppressWarnings("deprecation")
public class HttpFetcher {
	private static final String TAG = HttpFetcher.class.getName();
	private HashMap<String, String> headers = new HashMap<String, String>();

	/**
	 * Set from the latest 200 response. It is -1 before that and also when the server sends no
	 * length.
	 */
	long contentLength = -1L;
	private int timeout = 10000;

	private HttpClient client;

	private HttpFetcher(Context context) {
		this.client = createClient(context);
	}

	public long getContentLength2() {
		return this.contentLength;
	}

	public static HttpFetcher create(Context context) {
		return new HttpFetcher(context);
	}

	public InputStream openStream(HttpRequest2 request) throws RequestTimeoutException, NetworkException, ServerException {
		InputStream response = null;
		// A null or blank URL returns null without sending anything.
		if ((request.getUrl() == null) || (request.getUrl().trim().length() == 0)) {
			return response;
		}
		try {
			Logger.verboseCaller("request url is：" + request.getUrl());
			request.getUrl().startsWith("https");
			NetworkHelper.getInstance();

			HttpRequestBase uriRequest = request.isGet() ? new HttpGet(request.getUrl()) : new HttpPost(request.getUrl());

			// The user agent and gzip headers go only to app URLs; other requests get just the
			// instance header map.
			if (request.isAppUrl()) {
				if (HttpRequest2.userAgent != null) {
					uriRequest.setHeader("User-Agent", HttpRequest2.userAgent);
				}
				if (request.isGzip()) {
					uriRequest.setHeader("Accept-Encoding", "gzip");
				}
			}
			byte[] data = request.getData();
			// A body is attached only to a POST, and its content type is set to text/html whatever
			// the bytes contain.
			if ((!request.isGet()) && (data != null)) {
				ByteArrayEntity httpEntity = new ByteArrayEntity(data);
				httpEntity.setContentType("text/html");
				((HttpPost) uriRequest).setEntity(httpEntity);
			}
			for (Map.Entry entry : this.headers.entrySet()) {
				uriRequest.addHeader((String) entry.getKey(), (String) entry.getValue());
			}

			/* 请求发往服务器 */
			HttpResponse httpRES = this.client.execute(uriRequest);

			/* 检测其状态 */
			StatusLine status = httpRES.getStatusLine();

			switch (status.getStatusCode()) {
			case 200:

				if (httpRES != null) {
					// The stream is returned still open, and the pooled connection stays held
					// until the caller reads it to the end or closes it.
					response = httpRES.getEntity().getContent();
					this.contentLength = httpRES.getEntity().getContentLength();
					Header[] cookie = httpRES.getHeaders("Set-Cookie");
					String sessionCookie = "";
					// Takes the first Set-Cookie value that starts with PHPSESSID and stores it in
					// the static HttpRequest2.cookie. If none matches, the earlier cookie is kept.
					for (int i = 0; i < cookie.length; i++) {
						sessionCookie = cookie[i].getValue();

						if (sessionCookie.startsWith("PHPSESSID")) {
							HttpRequest2.cookie = sessionCookie;
							break;
						}
					}
				}
				break;
			case 302:
			case 301:
				// redirects are disabled on the client, so they are reported as errors
				if (httpRES.getEntity() != null) {
					// Consuming the body hands the connection back to the manager before the
					// throw.
					httpRES.getEntity().consumeContent();
				}
				// This RequestTimeoutException is caught by the catch-all below, so callers
				// receive it as a NetworkException.
				throw new RequestTimeoutException("net work error");
			default:
				Logger.verbose(TAG, "Got response: HTTP Code: " + status.getStatusCode());
				String message = "";
				if (httpRES != null) {
					/* 如果请求出错，则将服务器返回的错误信息打印到错误流中 */
					ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
					InputStream err = null;
					try {
						err = httpRES.getEntity().getContent();
					} catch (Exception e1) {
					}

					// message is assigned only on reaching end of stream, in the platform default
					// charset. Any failure while reading, including a missing entity, leaves it
					// empty.
					try {
						while (true) {
							int ch = err.read();
							if (ch == -1) {
								byte[] bytes = errorOut.toByteArray();
								message = new String(bytes);
								Logger.verbose(TAG, "Error Description: " + message);
								break;
							}
							errorOut.write(ch);
						}
					} catch (Exception e) {
					}

					Logger.verbose(TAG, "StatusLine: " + httpRES.getStatusLine().toString());
					httpRES.getEntity().consumeContent();
					/* 断开连接，释放资源，否则连接期间无法提交服务器访问 */
				}
				// With no body the exception carries no description, and RequestTask checks the
				// description to decide whether to attach the exception to its result.
				if (StringUtils.isEmpty(message))
					throw new ServerException("network error with error code " + status.getStatusCode());
				throw new ServerException("network error with error code " + status.getStatusCode()).setDescription(message);
			}
		} catch (ConnectTimeoutException e) {
			// Connect and read timeouts, from the limits in createParams, become
			// RequestTimeoutException with the stack trace appended.
			throw new RequestTimeoutException(e.getMessage() + "\n" + StringUtils.getStackTraceString(e));
		} catch (SocketTimeoutException e) {
			throw new RequestTimeoutException(e.getMessage() + "\n" + StringUtils.getStackTraceString(e));
		} catch (ServerException e) {
			// Rethrown unchanged so the catch-all below does not wrap it in a NetworkException.
			throw e;
		} catch (Exception e) {
			throw new NetworkException(e.getMessage() + "\n" + StringUtils.getStackTraceString(e));
		}

		return response;
	}

	private static final HttpParams createParams(Context context) {
		HttpParams params = new BasicHttpParams();
		// Limits are in milliseconds: 10 s to connect, 40 s to wait for data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		NetworkHelper helper = NetworkHelper.getInstance();

		if (helper.useProxy(context)) {
			ProxyHost proxy = helper.getRequestInfo(context).getProxy();

			// A proxy with no host is ignored. A missing or unparsable port falls back to 80
			// through ProxyHost.getPort.
			if (!StringUtils.isEmpty(proxy.getHost())) {
				int port = proxy.getPort().intValue();
				params.setParameter("http.route.default-proxy", new HttpHost(proxy.getHost(), port, "http"));
			}
		}
		return params;
	}

	public static final DefaultHttpClient createClient(Context context) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SSLSocketFactory factory = null;

		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream gives an empty keystore, which is passed to the
			// SSLSocketFactory constructor.
			keystore.load(null, null);
			factory = new HttpFetcher.TlsSocketFactory(keystore);
		} catch (Exception e) {
			Logger.verboseThrowable(TAG, e.getMessage(), e);
		}
		// If TlsSocketFactory cannot be built, the library's default factory is used instead.
		if (factory == null) {
			factory = SSLSocketFactory.getSocketFactory();
		}
		factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", factory, 443));
		// Sets the process-wide default verifier for every HttpsURLConnection, not only for this
		// client.
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		PlainSocketFactory plainFactory = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", plainFactory, 80));
		HttpParams params = createParams(context);
		// Redirects are not followed, so 301 and 302 responses reach the status switch in
		// openStream.
		HttpClientParams.setRedirecting(params, false);
		// The thread-safe manager lets this one client run requests concurrently.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Creates TLS sockets from its own SSLContext rather than the parent's, and checks the
	 * hostname after layering.
	 */
	private static class TlsSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, KeyManagementException, NoSuchAlgorithmException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// null trust managers select the platform's default certificate checks
			this.sslContext.init(null, null, null);
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over a socket that is already connected, such as one through a proxy. A
			// port of -1 becomes the https default of 443.
			SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port == -1 ? 443 : port, autoClose);
			// The hostname is checked on this layered path; a mismatch makes verify throw an
			// IOException before the socket is returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		public Socket createSocket() throws IOException {
			// Returns an unconnected socket made from the TLS context.
			return this.sslContext.getSocketFactory().createSocket();
		}

		public boolean isSecure(Socket socket) throws IllegalArgumentException {
			return true;
		}
	}
}
