/*
 * 替身（stand-in）：代替后端服务器的数据库（原服务器无法获得），全部数据存在内存中，见 Server。
 * 各接口在 Server 持有的锁（Store.class）内读写这些表。
 */
package com.sytavik.quickthefate.server;

import com.sytavik.quickthefate.server.Server.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Store {

	/** 用户：userid → 字段，键即 Xluservo 的 JSON 键；另有 mobile 和 password，不外传密码 */
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/** 登录令牌 → userid */
	static final Map<String, String> tokens = new HashMap<String, String>();
	/** 已发出、尚未用掉的短信验证码：手机号 → 验证码 */
	static final Map<String, String> codes = new HashMap<String, String>();
	/** 上传的文件：路径（如 /picDir/a.jpg）→ 内容 */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 上传的图片记录：imageid, imageurl, filename, userid, type（1 相册，2 动态）, belongid */
	static final List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();

	/*
	 * 各功能共用的表，每行一个 Map（键用客户端模型的 JSON 键），谁写谁读见注释。
	 * userid 总是做事的人，otherid / receiveuserid 是对方。
	 */
	/** 关注：userid 关注了 otherid，createtime */
	static final List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>();
	/** 拉黑：userid 拉黑了 otherid */
	static final List<Map<String, Object>> blacks = new ArrayList<Map<String, Object>>();
	/** 送花：userid 送给 receiveuserid 的 count 朵，createtime */
	static final List<Map<String, Object>> flowers = new ArrayList<Map<String, Object>>();
	/** 勾搭：userid 勾搭了 receiveuserid，createtime */
	static final List<Map<String, Object>> hookups = new ArrayList<Map<String, Object>>();
	/** 通话申请：userid 向 receiveuserid 申请通话，createtime */
	static final List<Map<String, Object>> callApplies = new ArrayList<Map<String, Object>>();
	/** 快捷通话：callId, userid（主叫）, counselorid（被叫）, callLong, transferMoney */
	static final List<Map<String, Object>> calls = new ArrayList<Map<String, Object>>();
	/** 举报：userid 举报 otherid，content */
	static final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** 魅力评价：userid 给 otherid 评的 charmlabel（"a,b"），createtime */
	static final List<Map<String, Object>> charms = new ArrayList<Map<String, Object>>();
	/** 看过：userid 看过 otherid 的资料，createtime */
	static final List<Map<String, Object>> looks = new ArrayList<Map<String, Object>>();
	/** 动态：trendsid, userid, content, imageurls, trendslocal, latitude, longitude, createtime */
	static final List<Map<String, Object>> trends = new ArrayList<Map<String, Object>>();
	/** 账目：userid, type（"1" 收入 "2" 充值 "3" 支出）, value, balance, time, orderid, rmrk, subtype */
	static final List<Map<String, Object>> pays = new ArrayList<Map<String, Object>>();
	/** 系统消息：userid, content, createtime */
	static final List<Map<String, Object>> sysmsgs = new ArrayList<Map<String, Object>>();
	/** 充值订单：orderid → orderid, userid, totalfee（BigDecimal）, paid（是否已入账）, createtime */
	static final Map<String, Map<String, Object>> orders = new HashMap<String, Map<String, Object>>();

	private static int seq;

	static String nextId() {
		return String.valueOf(++seq);
	}

	static Map<String, Object> user(String userid) throws Fail {
		Map<String, Object> u = users.get(userid);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	/** 按某个字段找用户，找不到为 null */
	static Map<String, Object> userBy(String key, String value) {
		for (Map<String, Object> u : users.values()) {
			if (value.equals(u.get(key))) {
				return u;
			}
		}
		return null;
	}

	/** 用户资料：本人看到除密码外的全部；他人还看不到令牌、手机号、支付密码和余额。年龄由生日算出 */
	static Map<String, Object> view(Map<String, Object> u, boolean own) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(u);
		v.remove("password");
		if (!own) {
			v.remove("token");
			v.remove("mobile");
			v.remove("paypassword");
			v.remove("amount");
		}
		v.put("age", age(String.valueOf(u.get("birthday"))));
		return v;
	}

	static String age(String birthday) {
		try {
			Calendar born = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return String.valueOf(age);
		} catch (Exception e) {
			return "";
		}
	}

	/** 客户端的时间格式，如 createtime */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** ISO-8601（UTC），Gson 可读入 java.util.Date 字段（如 updatedate） */
	static String isoNow() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** 文件内容；缩略图（路径带 _snapshot）没有单独存放时给原图 */
	static synchronized byte[] file(String path) {
		byte[] f = files.get(path);
		return f != null ? f : files.get(path.replace("_snapshot", ""));
	}
}
