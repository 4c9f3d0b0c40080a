// Stand-in for xUtils 2.x HttpUtils (com.lidroid.xutils), which no registry serves: the app uses it only
// for file uploads. send() does a real multipart/form-data request with HttpURLConnection on a worker
// thread and calls the callback on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class HttpUtils {
	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/**
	 * This send returns nothing, whereas xUtils 2.x returns an HttpHandler that the caller can use
	 * to cancel the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				try {
					upload(method, url, params == null ? new RequestParams() : params, callBack);
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void upload(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String[] p : params.getQueryParams()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		String boundary = UUID.randomUUID().toString();
		byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		byte[][] heads = new byte[params.getFiles().size()][];
		long length = end.length;
		for (int i = 0; i < heads.length; i++) {
			Object[] part = params.getFiles().get(i);
			File file = (File) part[1];
			if (!file.isFile() || !file.canRead()) {
				throw new FileNotFoundException(file.getPath());
			}
			heads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8");
			length += heads[i].length + file.length() + 2;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int i = 0; i < heads.length; i++) {
				out.write(heads[i]);
				InputStream in = new FileInputStream((File) params.getFiles().get(i)[1]);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(end);
			out.close();
			final int status = conn.getResponseCode();
			final String reason = conn.getResponseMessage();
			if (status < 300) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(body.toByteArray(), "UTF-8"));
				handler.post(new Runnable() {
					public void run() {
						callBack.onSuccess(info);
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(status, reason), reason);
					}
				});
			}
		} finally {
			conn.disconnect();
		}
	}
}
