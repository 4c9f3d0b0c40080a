/*
 * 替身（stand-in）：代替后端服务器的设置类接口（原服务器无法获得）：“看过我的人”提醒的开关，以及“关于”页“更新版本”
 * 下载的安装包（替身里只是一个小文件，不是真的安装包）。见 Server。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import java.nio.charset.StandardCharsets;

public class Settings {

	/** 最新安装包的下载路径（AboutsLayoutActivity 交给 DownloadService 下载） */
	static final String APK = "/download/QuickTheFate.apk";

	static void register() {
		// 看过我的人提醒：isreminded "1" 开，"0" 关
		Server.on(APP + "xluserTrends!isRemindedClose.do", r -> {
			Store.user(r.get("userid")).put("isreminded", r.need("isreminded", "提醒设置不能为空"));
			return null;
		});
		Store.files.put(APK, "QuickTheFate 安装包（替身）".getBytes(StandardCharsets.UTF_8));
	}
}
