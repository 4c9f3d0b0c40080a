/*
 * Runs one HTTP request as a background task and turns the response into a ResponseResult.
 * StartRequest builds the request with createSendData and executes it. doInBackground then takes
 * one of three paths, canned, local or network, and for the network path fetches through
 * HttpFetcher and passes the stream to the parser from createParser. Fetch failures become
 * ResponseResults with a status and message rather than thrown exceptions. onPostExecute hands the
 * result to the listener, and progress updates go to the progress listener.
 */
package com.common.request;

import com.common.net.HttpFetcher;
import com.common.net.HttpRequest2;
import com.common.net.NetworkException;
import com.common.net.RequestTimeoutException;
import com.common.net.ServerException;
import com.common.util.StringUtils;
import com.sytavik.quickthefate.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public abstract class RequestTask extends BackgroundTask<HttpRequest2, Integer, ResponseResult> {
	public static final String preLocal = "local://";

	private static final int CORE_POOL_SIZE = 5;

	private static final int MAXIMUM_POOL_SIZE = 128;

	private static final int KEEP_ALIVE = 10;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(10);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + this.threadCounter.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue,
			sThreadFactory);

	public static boolean fakeTest = false;

	ResultCallback listener = null;

	ProgressListener progressListener;

	/**
	 * Content length of the latest response, cast to int. It stays -1 when unknown or before a
	 * fetch, and for gzip requests it is the compressed size.
	 */
	protected int length = -1;

	protected void onProgressUpdate(Integer[] values) {
		super.onProgressUpdate(values);
		// Only the first value is forwarded; doInBackground publishes a single 100 after parsing.
		if ((this.progressListener != null) && (values != null))
			this.progressListener.onProgress(values[0].intValue());
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	public boolean isRunning() {
		return true;
	}

	public void breakHttpTask() {
		// isRunning returns true, so this calls cancel(true) every time.
		if (isRunning())
			cancel(true);
	}

	public ProgressListener getProgressListener() {
		return this.progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	protected void onPostExecute(ResponseResult result) {
		super.onPostExecute(result);
		if (this.listener != null)
			this.listener.onResult(result);
	}

	protected ResponseResult doInBackground(HttpRequest2[] params) {
		ResponseResult result = null;
		ResultParser parser = createParser();
		// With fakeTest set, nothing goes over the network: after a one-second pause the parser
		// builds a result from a null URL.
		if (fakeTest) {
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = parser.parser(null);
		} else if (params[0].getUrl().startsWith(preLocal)) {
			result = parser.parser(params[0].getUrl());
		} else {
			// Each call builds a new fetcher, and with it a new client and connection manager.
			HttpFetcher fetcher = HttpFetcher.create(AppState.getInstance().getContext());
			try {
				com.common.Log.Logger.verbose("system.out", params[0].getUrl());
				InputStream stream = null;
				if (params[0].isGzip()) {
					// Constructing GZIPInputStream reads the gzip header. If that throws an
					// IOException, stream stays null and the parser receives null.
					try {
						stream = new GZIPInputStream(fetcher.openStream(params[0]));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					stream = fetcher.openStream(params[0]);
				}
				this.length = (int) fetcher.getContentLength2();
				result = parser.parse(stream);
				publishProgress(new Integer[] { Integer.valueOf(100) });
			} catch (RequestTimeoutException e) {
				// A timeout sets only a message; no status is set here.
				e.printStackTrace();
				result = new ResponseResult();
				result.setMsg("网络请求超时");
			} catch (NetworkException e) {
				e.printStackTrace();
				result = new ResponseResult();
				result.setStatus(5000);
				result.setMsg("网络错误");
			} catch (ServerException e) {
				e.printStackTrace();
				result = new ResponseResult();
				// The exception is attached only when the server sent an error body, so callers
				// can read that body from the result.
				if (!StringUtils.isEmpty(e.getDescription())) {
					result.setException(e);
				}
				result.setStatus(5002);
				result.setMsg("连接服务器错误");
			}
		}
		return result;
	}

	public void StartRequest(ResultCallback listener) {
		this.listener = listener;
		StartRequest();
	}

	public void StartRequest() {
		// If createSendData returns null, nothing is executed and no callback fires.
		HttpRequest2[] params = new HttpRequest2[] { createSendData() };
		try {
			if (params[0] != null) {
				execute(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract ResultParser createParser();

	protected abstract HttpRequest2 createSendData();

}
