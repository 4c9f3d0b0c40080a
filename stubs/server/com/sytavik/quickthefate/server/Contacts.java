/*
 * 替身（stand-in）：代替后端服务器的联系人与消息接口（原服务器无法获得）：看过我的、我关注的、关注我的、联系过我的、
 * 魅力评价、黑名单、通话申请、收到的鲜花和勾搭、系统消息。见 Server。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Contacts {

	static void register() {
		Server.on(APP + "xluserBaseInfo!queryLookHasMeList.do", r -> toMe(r, Store.looks, "otherid", true));
		Server.on(APP + "xluserTrends!queryMeAttentionPeopleList.do", r -> mine(r, Store.follows, "otherid"));
		Server.on(APP + "xluserTrends!queryAttentionMeList.do", r -> toMe(r, Store.follows, "otherid", true));
		Server.on(APP + "xluserTrends!queryContactedList.do", Contacts::contacted);
		Server.on(APP + "xluserCharmEval!queryOtherCharmEvalList.do", r -> {
			Map<String, Object> row = charm(r.get("userid"), r.get("otherid"));
			return row == null ? "" : row.get("charmlabel");
		});
		Server.on(APP + "xluserCharmEval!saveCharmEval.do", Contacts::saveCharm);
		Server.on(APP + "xluserTrends!queryPullBlackList.do", r -> mine(r, Store.blacks, "otherid"));
		Server.on(APP + "xluserBaseInfo!queryReceiveCallAuditList.do",
				r -> toMe(r, Store.callApplies, "receiveuserid", true));
		Server.on(APP + "xluserBaseInfo!querySendCallAuditList.do", r -> mine(r, Store.callApplies, "receiveuserid"));
		Server.on(APP + "xluserBaseInfo!queryReceiveFlowersList.do", Contacts::flowers);
		Server.on(APP + "xluserTrends!queryHookedUpList.do", r -> toMe(r, Store.hookups, "receiveuserid", true));
		Server.on(APP + "xluserSystemNotification!querySysMsg.do", Contacts::sysMsgs);
	}

	/** 打开他人资料时记一次“看过” */
	static void look(String userid, String otherid) {
		if (Store.users.containsKey(userid) && !userid.equals(otherid)) {
			row(Store.looks, userid, "otherid", otherid);
		}
	}

	/** 资料页的魅力评价：每个标签被评的次数，按评价的先后排列 */
	static List<Map<String, Object>> charmlist(String otherid) {
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> row : Store.charms) {
			if (otherid.equals(row.get("otherid"))) {
				for (String label : ((String) row.get("charmlabel")).split(",")) {
					totals.merge(label, 1, Integer::sum);
				}
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : totals.entrySet()) {
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("charmlabel", e.getKey());
			info.put("total", e.getValue());
			list.add(info);
		}
		return list;
	}

	/** 系统消息（后台发出；没有客户端接口，测试和运维由此发送） */
	public static void sendSysMsg(String userid, String content) {
		synchronized (Store.class) {
			Map<String, Object> msg = new LinkedHashMap<String, Object>();
			msg.put("userid", userid);
			msg.put("content", content);
			msg.put("createtime", Store.now());
			Store.sysmsgs.add(msg);
		}
	}

	/** 我对别人做的事（关注、拉黑、申请通话）：列出对方，新的在前 */
	private static Object mine(Req r, List<Map<String, Object>> table, String otherKey) throws Fail {
		String me = r.get("userid");
		Store.user(me);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = table.size() - 1; i >= 0; i--) {
			Map<String, Object> row = table.get(i);
			if (me.equals(row.get("userid"))) {
				list.add(entry(me, row, (String) row.get(otherKey), (String) row.get(otherKey)));
			}
		}
		return page(list);
	}

	/** 别人对我做的事：列出做事的人，新的在前；distinct 时每人只列最近一次 */
	private static Object toMe(Req r, List<Map<String, Object>> table, String otherKey, boolean distinct)
			throws Fail {
		String me = r.get("userid");
		Store.user(me);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Set<Object> seen = new HashSet<Object>();
		for (int i = table.size() - 1; i >= 0; i--) {
			Map<String, Object> row = table.get(i);
			if (me.equals(row.get(otherKey)) && (seen.add(row.get("userid")) || !distinct)) {
				list.add(entry(me, row, (String) row.get("userid"), me));
			}
		}
		return page(list);
	}

	/** 收到的鲜花：每次赠送一行，flowercount 为这次的朵数，flowerstotal 为此人共送的朵数 */
	private static Object flowers(Req r) throws Fail {
		Map<String, Object> data = (Map<String, Object>) toMe(r, Store.flowers, "receiveuserid", false);
		for (Object o : (List<?>) data.get("list")) {
			Map<String, Object> e = (Map<String, Object>) o;
			int total = 0;
			for (Map<String, Object> row : Store.flowers) {
				if (e.get("userid").equals(row.get("userid")) && r.get("userid").equals(row.get("receiveuserid"))) {
					total += count(row);
				}
			}
			e.put("flowerstotal", total);
		}
		return data;
	}

	/** 联系过我的人：给我打过电话或申请过通话的人，每人一行，isevaluate 为我是否评价过他 */
	private static Object contacted(Req r) throws Fail {
		String me = r.get("userid");
		Store.user(me);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> call : Store.calls) {
			if (me.equals(call.get("counselorid"))) {
				rows.add(call);
			}
		}
		for (Map<String, Object> apply : Store.callApplies) {
			if (me.equals(apply.get("receiveuserid"))) {
				rows.add(apply);
			}
		}
		rows.sort((a, b) -> String.valueOf(b.get("createtime")).compareTo(String.valueOf(a.get("createtime"))));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Set<Object> seen = new HashSet<Object>();
		for (Map<String, Object> row : rows) {
			String other = (String) row.get("userid");
			if (seen.add(other)) {
				Map<String, Object> e = entry(me, row, other, me);
				e.put("isevaluate", charm(me, other) == null ? "0" : "1");
				list.add(e);
			}
		}
		return page(list);
	}

	/** 评价对方的魅力：一到三个标签，再评时替换上次的评价 */
	private static Object saveCharm(Req r) throws Fail {
		String me = r.get("userid");
		String other = r.get("otherid");
		Store.user(me);
		Store.user(other);
		if (me.equals(other)) {
			throw new Fail("不能评价自己");
		}
		String labels = r.need("charmlabel", "请至少选择一个标签");
		if (labels.split(",").length > 3) {
			throw new Fail("最多只能选3个标签");
		}
		Map<String, Object> row = charm(me, other);
		if (row == null) {
			row = row(Store.charms, me, "otherid", other);
		}
		row.put("charmlabel", labels);
		row.put("createtime", Store.now());
		return null;
	}

	/** 系统消息：发给我的和发给所有人的（userid 为空），新的在前，page 从 1 起 */
	private static Object sysMsgs(Req r) throws Fail {
		String me = r.get("userid");
		Store.user(me);
		int page = number(r.get("page"), 1);
		int size = number(r.get("pagesize"), 20);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int i = Store.sysmsgs.size() - 1; i >= 0; i--) {
			Map<String, Object> msg = Store.sysmsgs.get(i);
			if (me.equals(msg.get("userid")) || "".equals(msg.get("userid"))) {
				all.add(msg);
			}
		}
		int from = Math.min(all.size(), (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hasMore", to < all.size());
		data.put("list", new ArrayList<Map<String, Object>>(all.subList(from, to)));
		return data;
	}

	private static int number(String s, int dflt) throws Fail {
		if (s.isEmpty()) {
			return dflt;
		}
		try {
			int n = Integer.parseInt(s);
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			// 下面报错
		}
		throw new Fail("分页参数有误");
	}

	/** 列表的一项：对方的公开资料，带这件事的时间和对方与查看者 me 的距离，receiveuserid/receiveusername 为这件事的对象 */
	private static Map<String, Object> entry(String me, Map<String, Object> row, String otherid, String targetid) throws Fail {
		Map<String, Object> e = Accounts.profile(otherid, false);
		e.put("distance", Found.distance(Store.user(me), Store.user(otherid)));
		e.put("receiveuserid", targetid);
		e.put("receiveusername", Store.user(targetid).get("username"));
		e.put("createtime", row.get("createtime"));
		e.put("timeoffset", secondsSince(String.valueOf(row.get("createtime"))));
		if (row.containsKey("count")) {
			e.put("flowercount", String.valueOf(count(row)));
		}
		return e;
	}

	private static String secondsSince(String time) {
		try {
			long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
			return String.valueOf(Math.max(0, (System.currentTimeMillis() - t) / 1000));
		} catch (Exception e) {
			return "0";
		}
	}

	private static int count(Map<String, Object> row) {
		return Integer.parseInt(String.valueOf(row.get("count")));
	}

	private static Map<String, Object> charm(String userid, String otherid) {
		for (Map<String, Object> row : Store.charms) {
			if (userid.equals(row.get("userid")) && otherid.equals(row.get("otherid"))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> row(List<Map<String, Object>> table, String userid, String otherKey,
			String otherid) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userid", userid);
		row.put(otherKey, otherid);
		row.put("createtime", Store.now());
		table.add(row);
		return row;
	}

	private static Map<String, Object> page(List<Map<String, Object>> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hasMore", false);
		data.put("list", list);
		data.put("lastTime", Store.now());
		return data;
	}
}
