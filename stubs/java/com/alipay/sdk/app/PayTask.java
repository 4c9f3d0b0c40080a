/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which no registry serves. It takes no
 * payment and talks to nothing: pay() answers "unpaid" (resultStatus 6001) unless a test's own call
 * to setResultStatus() has said otherwise. Nothing in the app calls setResultStatus().
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() calls answer with ("9000" = paid). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/** Answers in the form resultStatus={..};memo={..};result={..}, echoing the order it was given. */
	public String pay(String orderInfo, boolean showPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
