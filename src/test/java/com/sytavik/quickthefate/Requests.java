package com.sytavik.quickthefate;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.request.RequestTask;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.server.Server;

import java.net.URI;

/** 测试辅助：在 quickthefate.server 所指的端口启动服务器替身，并同步地跑完一个请求。 */
public class Requests {

	public static final int PORT = URI.create(System.getProperty("quickthefate.server", "http://127.0.0.1:18088")).getPort();

	public static void startServer() throws Exception {
		Server.start(PORT);
	}

	/** 发出请求，让主线程 Looper 运转直到回调收到结果（最多 20 秒） */
	public static ResponseResult run(RequestTask task) throws InterruptedException {
		final ResponseResult[] out = new ResponseResult[1];
		task.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				out[0] = result;
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (out[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull("请求没有回调", out[0]);
		return out[0];
	}
}
