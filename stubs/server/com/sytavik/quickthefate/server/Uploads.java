/*
 * 替身（stand-in）：代替后端服务器的文件上传（原服务器无法获得）。收 multipart/form-data 中名为 filelist 的文件，
 * 存在内存中，回复其路径 /picDir/<picName>；Server 按该路径把内容发回。见 Server。
 */
package com.sytavik.quickthefate.server;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Uploads {

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	static void register() {
		Server.on("/fileUpload!uploadImages.do", Uploads::upload);
	}

	/** 查询参数：picName（存放的文件名），以及 userid、type（1 相册，2 动态）、belongid */
	private static Object upload(Req r) throws Fail {
		byte[] bytes = r.files.get("filelist");
		if (bytes == null) {
			throw new Fail("没有收到上传的文件");
		}
		String name = r.get("picName");
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (name.isEmpty()) {
			name = UUID.randomUUID() + ".jpg";
		}
		String path = "/picDir/" + name;
		Store.files.put(path, bytes);
		if (!r.get("type").isEmpty()) {
			int dot = name.lastIndexOf('.');
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("imageid", Store.nextId());
			image.put("imageurl", dot > 0 ? "/picDir/" + name.substring(0, dot) + "_snapshot" + name.substring(dot)
					: path + "_snapshot");
			image.put("filename", name);
			image.put("userid", r.get("userid"));
			image.put("type", r.get("type"));
			image.put("belongid", r.get("belongid"));
			Store.images.add(image);
		}
		return path;
	}

	/** 拆开 multipart 正文：文件部分放进 files，其余作为参数 */
	static void parseMultipart(byte[] body, String contentType, Req req) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// 正文以 "--boundary" 开头，前面补 CRLF 后每个分隔符都是同一形式
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(data, delim, start);
			int headEnd = indexOf(data, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher m = NAME.matcher(head);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			if (m.find()) {
				if (head.contains("filename=")) {
					req.files.put(m.group(1), content);
				} else {
					req.p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
