/*
 * 替身（stand-in）：代替后端服务器的“发现”接口（原服务器无法获得）：按条件分页查用户、上报自己的位置、地图上的附近的人。
 * 距离由查看者与各用户存下的经纬度算出（公里）。见 Server。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Found {

	static void register() {
		Server.on(APP + "xluserAndroid!queryXluserPage.do", Found::page);
		Server.on(APP + "xluserAndroid!updateUserLatitudinal.do", r -> {
			Map<String, Object> u = Store.user(r.get("userid"));
			Double lat, lng;
			try {
				lat = Double.valueOf(r.get("latitude"));
				lng = Double.valueOf(r.get("longitude"));
			} catch (NumberFormatException e) {
				throw new Fail("位置信息不正确");
			}
			u.put("latitude", lat);
			u.put("longitude", lng);
			u.put("updatedate", Store.isoNow());
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("msg", "位置已更新");
			return data;
		});
		Server.on(APP + "xluserAndroid!queryMapUserList.do", Found::map);
	}

	/**
	 * pageno/pageSize 分页；usercode 按用户编号查找，否则按筛选条件查除本人外的用户，按 orderfile 排序
	 * （updatedate、createdate 新的在前，distance 近的在前）。本人当天的第一次查询送他 10 朵鲜花，
	 * hasSendFlower 答 0（客户端据此弹出送花提醒）；当天其余的查询答 1。
	 */
	private static Object page(Req r) throws Fail {
		final Map<String, Object> me = r.get("userid").isEmpty() ? null : Store.user(r.get("userid"));
		int pageno = number(r.get("pageno"), 1), size = number(r.get("pageSize"), 20);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String usercode = r.get("usercode");
		for (Map<String, Object> u : Store.users.values()) {
			if (usercode.isEmpty() ? u != me && matches(u, r) : usercode.equals(u.get("usercode"))) {
				found.add(u);
			}
		}
		if ("distance".equals(r.get("orderfile"))) {
			Collections.sort(found, Comparator.comparing(u -> km(me, u), Comparator.nullsLast(Comparator.<Double>naturalOrder())));
		} else {
			// 时间相同时后注册的在前
			String key = "createdate".equals(r.get("orderfile")) ? "createtime" : "updatedate";
			Collections.sort(found, Comparator.comparing((Map<String, Object> u) -> String.valueOf(u.get(key)))
					.thenComparing(u -> Integer.valueOf((String) u.get("userid"))).reversed());
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = (pageno - 1) * size; i >= 0 && i < Math.min(found.size(), pageno * size); i++) {
			Map<String, Object> v = Store.view(found.get(i), false);
			v.put("distance", distance(me, found.get(i)));
			list.add(v);
		}
		String today = Store.now().substring(0, 10);
		boolean gift = me != null && !today.equals(me.get("flowergiftday"));
		if (gift) {
			me.put("flowergiftday", today);
			me.put("flowerstotal", (Integer) me.get("flowerstotal") + 10);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hasMore", pageno * size < found.size());
		data.put("list", list);
		data.put("lastTime", Store.now());
		data.put("hasSendFlower", gift ? 0 : 1);
		return data;
	}

	/** 地图：有位置且合条件的其他用户，近的在前；地图中心为本人的位置 */
	private static Object map(Req r) throws Fail {
		final Map<String, Object> me = Store.user(r.get("userid"));
		List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : Store.users.values()) {
			if (u != me && u.get("latitude") != null && matches(u, r)) {
				near.add(u);
			}
		}
		Collections.sort(near, Comparator.comparing(u -> km(me, u), Comparator.nullsLast(Comparator.<Double>naturalOrder())));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : near) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String key : Arrays.asList("userid", "username", "headimage", "sex", "latitude", "longitude")) {
				m.put(key, u.get(key));
			}
			m.put("distance", distance(me, u));
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("latitude", me.get("latitude") == null ? 0 : me.get("latitude"));
		data.put("longitude", me.get("longitude") == null ? 0 : me.get("longitude"));
		data.put("hasMore", false);
		data.put("list", list);
		data.put("zoom", 14);
		return data;
	}

	/** 筛选：isonline、headerimagestatus 为 "1" 时只要该项为 "1" 的；sex、feelingsstatus 相等；年龄在 age1–age2 内；selflabel 中任一标签 */
	private static boolean matches(Map<String, Object> u, Req r) throws Fail {
		for (String key : Arrays.asList("isonline", "headerimagestatus", "sex", "feelingsstatus")) {
			if (!r.get(key).isEmpty() && !r.get(key).equals(u.get(key))) {
				return false;
			}
		}
		int age = number(Store.age(String.valueOf(u.get("birthday"))), -1);
		if (!r.get("age1").isEmpty() && (age < 0 || age < number(r.get("age1"), 0))
				|| !r.get("age2").isEmpty() && (age < 0 || age > number(r.get("age2"), 0))) {
			return false;
		}
		if (r.get("selflabel").isEmpty()) {
			return true;
		}
		List<String> own = Arrays.asList(String.valueOf(u.get("selflabel")).split(","));
		for (String label : r.get("selflabel").split(",")) {
			if (own.contains(label)) {
				return true;
			}
		}
		return false;
	}

	private static int number(String s, int empty) throws Fail {
		try {
			return s.isEmpty() ? empty : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数不正确：" + s);
		}
	}

	/** 给客户端的距离文字（公里，两位小数），不知道时为空串 */
	static String distance(Map<String, Object> a, Map<String, Object> b) {
		Double km = km(a, b);
		return km == null ? "" : String.format(Locale.US, "%.2f", km);
	}

	/** 两人所存位置之间的大圆距离（公里），任一方没有位置时为 null */
	private static Double km(Map<String, Object> a, Map<String, Object> b) {
		if (a == null || a.get("latitude") == null || b.get("latitude") == null) {
			return null;
		}
		double lat1 = Math.toRadians((Double) a.get("latitude")), lat2 = Math.toRadians((Double) b.get("latitude"));
		double dLng = Math.toRadians((Double) b.get("longitude") - (Double) a.get("longitude"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}
}
