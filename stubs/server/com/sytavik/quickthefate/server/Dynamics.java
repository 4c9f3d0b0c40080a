/*
 * 替身（stand-in）：代替后端服务器的动态接口（原服务器无法获得）：动态列表、发布、详情、点赞、评论、删除和动态消息。
 * 动态存在 Store.trends，评论和点赞存在本文件的两张表里。见 Server。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dynamics {

	/** 评论：id, belongid（动态）, userid, username, content, receiveuserid, receiveusername, createtime */
	static final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	/** 点赞：id, belongid（动态）, userid, username, createtime */
	static final List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();

	private static final String T = APP + "xluserTrends!";

	static void register() {
		Server.on(T + "queryTrendsPage.do", Dynamics::page);
		Server.on(T + "saveXluserTrends.do", r -> {
			Map<String, Object> u = Store.user(r.get("userid"));
			if (r.get("content").trim().isEmpty() && r.get("imageurls").isEmpty()) {
				throw new Fail("动态内容不能为空");
			}
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("trendsid", Store.nextId());
			t.put("userid", u.get("userid"));
			for (String key : new String[] { "content", "imageurls", "trendslocal", "latitude", "longitude" }) {
				t.put(key, r.get(key));
			}
			t.put("createtime", Store.now());
			Store.trends.add(t);
			return null;
		});
		Server.on(T + "getTrendsDetail.do", r -> {
			Map<String, Object> t = trend(r.get("trendsid"));
			Map<String, Object> vo = vo(t, r.get("userid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> reply : replies) {
				if (t.get("trendsid").equals(reply.get("belongid"))) {
					list.add(person(reply));
				}
			}
			vo.put("replieslist", list);
			list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> praise : praises) {
				if (t.get("trendsid").equals(praise.get("belongid"))) {
					list.add(person(praise));
				}
			}
			vo.put("bestlist", list);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("trendsvo", vo);
			return data;
		});
		// 点赞与取消：已赞过的再点一次即取消，回复新的状态 isClick
		Server.on(T + "updateTrendsBest.do", r -> {
			Map<String, Object> t = trend(r.get("belongid"));
			Map<String, Object> u = Store.user(r.get("userid"));
			Map<String, Object> mine = praiseOf(t, r.get("userid"));
			if (mine != null) {
				praises.remove(mine);
			} else {
				mine = new LinkedHashMap<String, Object>();
				mine.put("id", Store.nextId());
				mine.put("belongid", t.get("trendsid"));
				mine.put("userid", u.get("userid"));
				mine.put("username", u.get("username"));
				mine.put("createtime", Store.now());
				praises.add(mine);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("isClick", praiseOf(t, r.get("userid")) == null ? 0 : 1);
			return data;
		});
		Server.on(T + "saveTrendsReplis.do", r -> {
			Map<String, Object> t = trend(r.get("belongid"));
			Map<String, Object> u = Store.user(r.get("userid"));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("id", Store.nextId());
			reply.put("belongid", t.get("trendsid"));
			reply.put("userid", u.get("userid"));
			reply.put("username", u.get("username"));
			reply.put("content", r.need("content", "评论内容不能为空"));
			reply.put("receiveuserid", r.get("receiveuserid"));
			reply.put("receiveusername", r.get("receiveusername"));
			reply.put("createtime", Store.now());
			replies.add(reply);
			return null;
		});
		Server.on(T + "deleteTrends.do", r -> {
			Map<String, Object> t = trend(r.get("trendsid"));
			Store.trends.remove(t);
			removeOf(replies, t);
			removeOf(praises, t);
			return null;
		});
		// 动态消息：别人对我的动态的评论和点赞，新的在前；按 pageno 分页，每页 20 条
		Server.on(T + "getTrendsInfoList.do", r -> {
			String me = Store.user(r.get("userid")).get("userid").toString();
			List<Map<String, Object>> events = new ArrayList<Map<String, Object>>(replies);
			events.addAll(praises);
			Collections.sort(events, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Integer.parseInt(b.get("id").toString()) - Integer.parseInt(a.get("id").toString());
				}
			});
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			int from = (number(r.get("pageno"), 1) - 1) * 20, count = 0;
			for (Map<String, Object> e : events) {
				Map<String, Object> t = find(e.get("belongid").toString());
				if (t != null && me.equals(t.get("userid")) && !me.equals(e.get("userid"))) {
					if (count++ >= from && list.size() < 20) {
						Map<String, Object> m = person(e);
						m.put("belongid", e.get("belongid"));
						list.add(m);
					}
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("hasMore", count > from + 20);
			data.put("list", list);
			return data;
		});
	}

	/** flag "1" 本人的动态，"3" otherid 的动态，其余为全部；新的在前，按 pageno、pageSize 分页 */
	private static Object page(Req r) throws Fail {
		String me = r.get("userid");
		String flag = r.get("flag");
		String owner = "1".equals(flag) ? me : "3".equals(flag) ? r.get("otherid") : null;
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int i = Store.trends.size() - 1; i >= 0; i--) {
			Map<String, Object> t = Store.trends.get(i);
			if (owner == null || owner.equals(t.get("userid"))) {
				all.add(t);
			}
		}
		int size = number(r.get("pageSize"), 20);
		int from = (number(r.get("pageno"), 1) - 1) * size;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
			list.add(vo(all.get(i), me));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hasMore", from + size < all.size());
		data.put("list", list);
		return data;
	}

	/** 一条动态连同发布者资料和计数（DynamicVo 的键；sex 为数字） */
	private static Map<String, Object> vo(Map<String, Object> t, String me) {
		Map<String, Object> vo = person(t);
		Map<String, Object> u = Store.users.get(t.get("userid"));
		vo.put("sex", u == null ? 0 : number(String.valueOf(u.get("sex")), 0));
		vo.put("age", u == null ? "" : Store.age(String.valueOf(u.get("birthday"))));
		vo.put("feelingsstatus", u == null ? "" : u.get("feelingsstatus"));
		vo.put("selflabel", u == null ? "" : u.get("selflabel"));
		for (String key : new String[] { "trendsid", "content", "trendslocal", "imageurls" }) {
			vo.put(key, t.get(key));
		}
		int best = 0;
		for (Map<String, Object> praise : praises) {
			if (t.get("trendsid").equals(praise.get("belongid"))) {
				best++;
			}
		}
		int total = 0;
		for (Map<String, Object> reply : replies) {
			if (t.get("trendsid").equals(reply.get("belongid"))) {
				total++;
			}
		}
		vo.put("besttotal", best);
		vo.put("trendstotal", total);
		vo.put("isClick", praiseOf(t, me) == null ? 0 : 1);
		return vo;
	}

	/** 一行的做事人（userid 的当前昵称、头像）、内容和时间；timeoffset 为 createtime 距今的秒数（字符串） */
	private static Map<String, Object> person(Map<String, Object> row) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		Map<String, Object> u = Store.users.get(row.get("userid"));
		p.put("userid", row.get("userid"));
		p.put("username", u == null ? row.get("username") : u.get("username"));
		p.put("headimage", u == null ? "" : u.get("headimage"));
		p.put("headerimagestatus", u == null ? "0" : u.get("headerimagestatus"));
		for (String key : new String[] { "content", "receiveuserid", "receiveusername" }) {
			p.put(key, row.containsKey(key) ? row.get(key) : "");
		}
		String createtime = row.get("createtime").toString();
		p.put("createtime", createtime);
		long seconds = 0;
		try {
			seconds = (System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createtime).getTime()) / 1000;
		} catch (java.text.ParseException e) {
			// 时间总由 Store.now() 写入
		}
		p.put("timeoffset", String.valueOf(Math.max(seconds, 0)));
		return p;
	}

	private static Map<String, Object> find(String trendsid) {
		for (Map<String, Object> t : Store.trends) {
			if (trendsid.equals(t.get("trendsid"))) {
				return t;
			}
		}
		return null;
	}

	private static Map<String, Object> trend(String trendsid) throws Fail {
		Map<String, Object> t = find(trendsid);
		if (t == null) {
			throw new Fail("该动态不存在或已删除");
		}
		return t;
	}

	private static Map<String, Object> praiseOf(Map<String, Object> t, String userid) {
		for (Map<String, Object> praise : praises) {
			if (t.get("trendsid").equals(praise.get("belongid")) && userid.equals(praise.get("userid"))) {
				return praise;
			}
		}
		return null;
	}

	private static void removeOf(List<Map<String, Object>> rows, Map<String, Object> t) {
		for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
			if (t.get("trendsid").equals(it.next().get("belongid"))) {
				it.remove();
			}
		}
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
