/*
 * Read-only holder for a call id, a whole-number callLong and a double transferMoney.
 */
package com.sytavik.quickthefate.model2;

/**
 * 通话详情
 */
public class Call {

	private String callId;
	private int callLong;
	private double transferMoney;

	public String getCallId() {
		return callId;
	}

	public int getCallLong() {
		return callLong;
	}

	public double getTransferMoney() {
		return transferMoney;
	}
}
