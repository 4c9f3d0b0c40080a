/*
 * 替身（stand-in）：代替后端服务器的个人中心接口（原服务器无法获得）：我的相册、删除图片、账户明细、充值订单。见 Server。
 * 充值只经 createUserOrder 建单、updatePayOrder 入账；入账前向支付宝的替身 PayTask 查询该单是否已付（默认未支付）。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.alipay.sdk.app.PayTask;
import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Personal {

	static void register() {
		Server.on(APP + "xluserAndroid!queryMyPhotoList.do", Personal::photos);
		Server.on("/fileUpload!deleteImage.do", Personal::deleteImage);
		Server.on(APP + "xluserAliPay!queryMyPayList.do", Personal::payList);
		Server.on(APP + "xluserAliPay!createUserOrder.do", Personal::createOrder);
		Server.on(APP + "xluserAliPay!updatePayOrder.do", Personal::payOrder);
	}

	/** belongid 的某类（type）图片，新传的在后 */
	private static Object photos(Req r) throws Fail {
		String belongid = r.need("belongid", "用户不能为空");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : Store.images) {
			if (belongid.equals(image.get("belongid")) && r.get("type").equals(image.get("type"))) {
				list.add(image);
			}
		}
		return page(list);
	}

	/** 只能删自己传的图片，文件一并删去 */
	private static Object deleteImage(Req r) throws Fail {
		for (Iterator<Map<String, Object>> it = Store.images.iterator(); it.hasNext();) {
			Map<String, Object> image = it.next();
			if (image.get("imageid").equals(r.get("imageid"))) {
				if (!image.get("userid").equals(r.get("userid"))) {
					throw new Fail("不能删除别人的图片");
				}
				it.remove();
				Store.files.remove("/picDir/" + image.get("filename"));
				return null;
			}
		}
		throw new Fail("图片不存在");
	}

	/** 账目：type "1" 收入、"2" 充值、"3" 支出，新的在前 */
	private static Object payList(Req r) throws Fail {
		Store.user(r.get("userid"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Store.pays) {
			if (r.get("userid").equals(row.get("userid")) && r.get("type").equals(row.get("type"))) {
				list.add(0, row);
			}
		}
		return page(list);
	}

	/** 建一张未支付的充值订单，金额为正、最多两位小数 */
	private static Object createOrder(Req r) throws Fail {
		Store.user(r.get("userid"));
		BigDecimal fee;
		try {
			fee = new BigDecimal(r.get("totalfee"));
		} catch (NumberFormatException e) {
			throw new Fail("充值金额有误");
		}
		if (fee.signum() <= 0 || fee.scale() > 2) {
			throw new Fail("充值金额有误");
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		String orderid = "CZ" + Store.nextId();
		order.put("orderid", orderid);
		order.put("userid", r.get("userid"));
		order.put("totalfee", fee.setScale(2));
		order.put("paid", false);
		order.put("createtime", Store.now());
		Store.orders.put(orderid, order);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("orderid", orderid);
		return data;
	}

	/** 支付完成后入账：订单须存在且尚未入账；下单人的余额增加并记一笔充值 */
	private static Object payOrder(Req r) throws Fail {
		Map<String, Object> order = Store.orders.get(r.get("orderid"));
		if (order == null) {
			throw new Fail("订单不存在");
		}
		if (Boolean.TRUE.equals(order.get("paid"))) {
			throw new Fail("订单已入账");
		}
		// 向支付宝（其替身 PayTask）查询这笔交易，未支付的订单不入账
		if (!PayTask.isPaid(String.valueOf(order.get("orderid")))) {
			throw new Fail("订单尚未支付");
		}
		Map<String, Object> u = Store.user((String) order.get("userid"));
		BigDecimal fee = (BigDecimal) order.get("totalfee");
		BigDecimal balance = new BigDecimal(String.valueOf(u.get("amount"))).add(fee).setScale(2, RoundingMode.HALF_UP);
		u.put("amount", balance.toPlainString());
		order.put("paid", true);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("dealid", Store.nextId());
		row.put("userid", order.get("userid"));
		row.put("type", "2");
		row.put("value", fee);
		row.put("balance", balance);
		row.put("time", Store.now());
		row.put("orderid", order.get("orderid"));
		row.put("czstatus", "1");
		row.put("rmrk", "支付宝充值");
		Store.pays.add(row);
		return null;
	}

	private static Map<String, Object> page(List<Map<String, Object>> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hasMore", false);
		data.put("list", list);
		data.put("lastTime", "");
		return data;
	}
}
