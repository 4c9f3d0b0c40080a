/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which no registry serves. It takes no
 * payment and talks to nothing: pay() answers "unpaid" (resultStatus 6001) unless a test's own call
 * to setResultStatus() has said otherwise. Nothing in the app calls setResultStatus(). The orders it
 * answered "paid" for are kept, so that the server stand-in can ask, as a merchant server asks Alipay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	private static String resultStatus = "6001";
	private static final Set<String> paidOrders = new HashSet<String>();

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() calls answer with ("9000" = paid). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/** Answers in the form resultStatus={..};memo={..};result={..}, echoing the order it was given. */
	public String pay(String orderInfo, boolean showPayLoading) {
		// Unlike the real SDK, which blocks while its payment screen is shown, this returns at
		// once.
		Matcher order = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
		if ("9000".equals(resultStatus) && order.find()) {
			synchronized (paidOrders) {
				paidOrders.add(order.group(1));
			}
		}
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}

	/** The trade query: whether pay() answered "paid" for this order. */
	public static boolean isPaid(String orderid) {
		synchronized (paidOrders) {
			return paidOrders.contains(orderid);
		}
	}
}
