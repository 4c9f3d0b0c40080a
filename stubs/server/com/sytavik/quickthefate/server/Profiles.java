/*
 * 替身（stand-in）：代替后端服务器在个人主页上用到的接口（原服务器无法获得）：关注、拉黑、举报、勾搭、送花、买花、
 * 通话申请和快捷通话，以及资料里收到的鲜花。见 Server。
 * 快捷通话的电话桥也是替身：发起时只记下通话，主叫查询结果时按开始至今的分钟数（不足一分钟按一分钟，
 * 以主叫余额够付的分钟为限）和被叫的每分钟价格结算，钱从主叫转给被叫。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;
import com.sytavik.quickthefate.server.Server.Said;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Profiles {

	/** 一朵鲜花的价格（ClickBuyLayoutActivity 按 0.2 元一朵算合计） */
	private static final BigDecimal FLOWER_PRICE = new BigDecimal("0.20");

	static void register() {
		// type：2 关注，21 取消关注
		Server.on(APP + "xluserTrends!meAttentionPeople.do", r -> relation(r, Store.follows, "2", "21", "关注"));
		// type：3 拉黑，31 取消拉黑
		Server.on(APP + "xluserTrends!pullBlack.do", r -> relation(r, Store.blacks, "3", "31", "拉黑"));
		Server.on(APP + "xluserBaseInfo!getControlStatus.do", r -> {
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("isreplies", find(Store.follows, r.get("userid"), r.get("othersid")) != null ? "1" : "0");
			vo.put("ispullback", find(Store.blacks, r.get("userid"), r.get("othersid")) != null ? "1" : "0");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("controlstatusvo", vo);
			return data;
		});
		Server.on(APP + "xluserTrends!sharingOthers.do", r -> {
			Map<String, Object> row = pair(r, "otherid");
			row.put("content", r.need("content", "请填写举报原因"));
			Store.reports.add(row);
			return null;
		});
		Server.on(APP + "xluserTrends!hookedUp.do", Profiles::hookUp);
		Server.on(APP + "xluserBaseInfo!updateFlowers.do", Profiles::sendFlowers);
		Server.on(APP + "xluserBaseInfo!buyflowers.do", Profiles::buyFlowers);
		Server.on(APP + "xluserBaseInfo!applyForCall.do", r -> {
			Store.callApplies.add(pair(r, "receiveuserid"));
			return null;
		});
		Server.on("/app/makecall/makeCall!saveCallRecord.do", Profiles::makeCall);
		Server.on("/app/makecall/makeCall!getMakeCallDetail.do", Profiles::callDetail);
	}

	/** 一行“userid 对 receiveuserid 做了某事”：两人都须存在且不是同一人 */
	private static Map<String, Object> pair(Req r, String otherKey) throws Fail {
		String me = r.get("userid"), other = r.get("receiveuserid");
		Store.user(me);
		Store.user(other);
		if (me.equals(other)) {
			throw new Fail("不能对自己这样做");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userid", me);
		row.put(otherKey, other);
		row.put("createtime", Store.now());
		return row;
	}

	private static Map<String, Object> find(List<Map<String, Object>> table, String userid, String otherid) {
		for (Map<String, Object> row : table) {
			if (userid.equals(row.get("userid")) && otherid.equals(row.get("otherid"))) {
				return row;
			}
		}
		return null;
	}

	/** 关注或拉黑（on），及其取消（off）；回复的 msg 说做成了什么 */
	private static Object relation(Req r, List<Map<String, Object>> table, String on, String off, String name) throws Fail {
		Map<String, Object> row = pair(r, "otherid");
		Map<String, Object> old = find(table, r.get("userid"), r.get("receiveuserid"));
		if (on.equals(r.get("type"))) {
			if (old != null) {
				throw new Fail("已经" + name + "过了");
			}
			table.add(row);
		} else if (off.equals(r.get("type"))) {
			if (old == null) {
				throw new Fail("还没有" + name);
			}
			table.remove(old);
			return new Said("取消" + name + "成功");
		} else {
			throw new Fail("未知的操作");
		}
		return new Said(name + "成功");
	}

	/** 勾搭用掉一次勾搭机会（receivewithtotal），用完为止 */
	private static Object hookUp(Req r) throws Fail {
		Map<String, Object> row = pair(r, "receiveuserid");
		Map<String, Object> me = Store.user(r.get("userid"));
		int left = Integer.parseInt(String.valueOf(me.get("receivewithtotal")));
		if (left < 1) {
			throw new Fail("勾搭次数已用完");
		}
		me.put("receivewithtotal", String.valueOf(left - 1));
		Store.hookups.add(row);
		return null;
	}

	/** 数量参数须是正整数 */
	private static int count(Req r, String key) throws Fail {
		try {
			int n = Integer.parseInt(r.get(key).trim());
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
		}
		throw new Fail("请输入正确的鲜花数");
	}

	/** 送出自己拥有的鲜花，对方收到的数量随之增加 */
	private static Object sendFlowers(Req r) throws Fail {
		Map<String, Object> row = pair(r, "receiveuserid");
		int n = count(r, "flowerstotal");
		Map<String, Object> me = Store.user(r.get("userid"));
		Map<String, Object> other = Store.user(r.get("receiveuserid"));
		if ((Integer) me.get("flowerstotal") < n) {
			throw new Fail("鲜花不够，请先购买");
		}
		me.put("flowerstotal", (Integer) me.get("flowerstotal") - n);
		other.put("receiveflowertotal", (Integer) other.get("receiveflowertotal") + n);
		row.put("count", n);
		Store.flowers.add(row);
		return null;
	}

	/** 用余额买花，余额不够时不买 */
	private static Object buyFlowers(Req r) throws Fail {
		Map<String, Object> me = Store.user(r.get("userid"));
		int n = count(r, "flowerstotal");
		pay(me, FLOWER_PRICE.multiply(new BigDecimal(n)), "3", "购买鲜花" + n + "朵");
		me.put("flowerstotal", (Integer) me.get("flowerstotal") + n);
		return null;
	}

	/** 记一笔账并改余额：type "3" 支出（余额不够时失败），"1" 收入 */
	private static void pay(Map<String, Object> u, BigDecimal value, String type, String rmrk) throws Fail {
		BigDecimal balance = new BigDecimal(String.valueOf(u.get("amount")));
		balance = "3".equals(type) ? balance.subtract(value) : balance.add(value);
		if (balance.signum() < 0) {
			throw new Fail("余额不足，请先充值");
		}
		u.put("amount", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("dealid", Store.nextId());
		row.put("userid", u.get("userid"));
		row.put("type", type);
		row.put("value", value.setScale(2, RoundingMode.HALF_UP));
		row.put("balance", balance.setScale(2, RoundingMode.HALF_UP));
		row.put("time", Store.now());
		row.put("orderid", "");
		row.put("czstatus", "1");
		row.put("rmrk", rmrk);
		Store.pays.add(row);
	}

	/** 被叫每分钟的价格（元），没设时为 0 */
	private static BigDecimal price(Map<String, Object> u) {
		try {
			return new BigDecimal(String.valueOf(u.get("price")));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** 发起快捷通话（userId 主叫，counselorId 被叫）：主叫的余额须够付一分钟，被叫开着免打扰时只能申请 */
	private static Object makeCall(Req r) throws Fail {
		Map<String, Object> me = Store.user(r.get("userId"));
		Map<String, Object> other = Store.user(r.get("counselorId"));
		if (me == other) {
			throw new Fail("自己不能给自己打电话");
		}
		if ("1".equals(other.get("isharass"))) {
			throw new Fail("对方已开启免打扰，请先申请通话");
		}
		if (new BigDecimal(String.valueOf(me.get("amount"))).compareTo(price(other)) < 0) {
			throw new Fail("你的账户余额不够本次通话，请充值后再拨打电话");
		}
		Map<String, Object> call = new LinkedHashMap<String, Object>();
		call.put("callId", "C" + Store.nextId());
		call.put("userid", me.get("userid"));
		call.put("counselorid", other.get("userid"));
		call.put("start", System.currentTimeMillis());
		call.put("createtime", Store.now());
		Store.calls.add(call);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("callId", call.get("callId"));
		return data;
	}

	/** 通话结果；第一次查询时挂断并结算 */
	private static Object callDetail(Req r) throws Fail {
		Map<String, Object> call = null;
		for (Map<String, Object> c : Store.calls) {
			if (c.get("callId").equals(r.get("callId"))) {
				call = c;
			}
		}
		if (call == null) {
			throw new Fail("没有这次通话");
		}
		if (call.get("callLong") == null) {
			Map<String, Object> me = Store.user((String) call.get("userid"));
			Map<String, Object> other = Store.user((String) call.get("counselorid"));
			BigDecimal price = price(other);
			long minutes = Math.max(1, (System.currentTimeMillis() - (Long) call.get("start") + 59999) / 60000);
			if (price.signum() > 0) {
				minutes = Math.min(minutes, new BigDecimal(String.valueOf(me.get("amount")))
						.divide(price, 0, RoundingMode.DOWN).longValue());
			}
			BigDecimal cost = price.multiply(new BigDecimal(minutes));
			if (cost.signum() > 0) {
				pay(me, cost, "3", "快捷通话");
				pay(other, cost, "1", "快捷通话");
			}
			call.put("callLong", (int) minutes);
			call.put("transferMoney", cost);
		}
		Map<String, Object> vo = new LinkedHashMap<String, Object>();
		vo.put("callId", call.get("callId"));
		vo.put("callLong", call.get("callLong"));
		vo.put("transferMoney", call.get("transferMoney"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("xluservo", vo);
		return data;
	}

	/** 资料里收到的鲜花：每次送花一条，新的在前，带送花人的头像 */
	static List<Map<String, Object>> flowslist(String userid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : Store.flowers) {
			Map<String, Object> sender = Store.users.get(f.get("userid"));
			if (userid.equals(f.get("receiveuserid")) && sender != null) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userid", f.get("userid"));
				m.put("headimage", sender.get("headimage"));
				list.add(0, m);
			}
		}
		return list;
	}
}
