/*
 * 替身（stand-in）：代替应用的后端服务器（原服务器无法获得）。基于 JDK 的 com.sun.net.httpserver，数据存在内存中，
 * 只为测试和本机运行而编译，不随应用发布。协议：POST 的表单正文（Content-Type 为 text/html）与查询串合并为参数，
 * 回复 {status, msg, data}：成功 status 为 0，失败为非 0 并带可读的 msg；用户由 userid 参数指明。
 */
package com.sytavik.quickthefate.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Server {

	public static final int DEFAULT_PORT = 18088;
	/** 大多数接口的路径前缀（QuickTheFateRequestData.URL_BASE） */
	public static final String APP = "/app/android/";

	/** 一次请求：合并后的参数，以及 multipart 中的文件部分 */
	public static class Req {
		public final Map<String, String> p = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		/** 参数值，缺少时为空串 */
		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		/** 必填参数，缺少或为空时失败 */
		public String need(String key, String msg) throws Fail {
			String v = get(key).trim();
			if (v.length() == 0) {
				throw new Fail(msg);
			}
			return v;
		}
	}

	/** 一个接口：返回 data（Map 或字符串，null 表示空对象），失败时抛出 Fail */
	public interface Handler {
		Object handle(Req r) throws Fail;
	}

	/** 接口失败：回复非 0 的 status 和 msg，不带 data（带 data 对象时客户端会把 status 当作 0） */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** 成功并带给客户端一句话：回复的 msg，data 为空对象 */
	public static class Said {
		final String msg;

		public Said(String msg) {
			this.msg = msg;
		}
	}

	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static HttpServer http;

	static {
		Accounts.register();
		Uploads.register();
		Dynamics.register();
		Personal.register();
		Contacts.register();
		Found.register();
		Settings.register();
		Profiles.register();
	}

	/** 登记一个接口，path 为完整路径，如 APP + "xluserAndroid!loginXlUser.do" */
	public static void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static synchronized HttpServer start(int port) throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			http.createContext("/", Server::serve);
			http.start();
		}
		return http;
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("服务器替身已启动: http://127.0.0.1:" + port);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Handler handler = routes.get(path);
			if (handler == null) {
				byte[] file = Store.file(path);
				if (file == null) {
					send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					String type = URLConnection.guessContentTypeFromName(path);
					send(ex, 200, type == null ? "application/octet-stream" : type, file);
				}
				return;
			}
			Req req = new Req();
			parseForm(ex.getRequestURI().getRawQuery(), req.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Uploads.parseMultipart(body, type, req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req.p);
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			try {
				Object data;
				synchronized (Store.class) {
					data = handler.handle(req);
				}
				reply.put("status", 0);
				reply.put("msg", data instanceof Said ? ((Said) data).msg : "");
				reply.put("data", data == null || data instanceof Said ? new HashMap<String, Object>() : data);
			} catch (Fail f) {
				reply.put("status", 1);
				reply.put("msg", f.getMessage());
			}
			send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 解析 k=v&k=v（UTF-8 URL 编码） */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
