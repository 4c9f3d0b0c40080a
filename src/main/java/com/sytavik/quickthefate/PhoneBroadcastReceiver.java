/*
 * Logs telephony events. An outgoing-call broadcast logs the dialed number. Any other broadcast
 * reads the current call state and logs ringing with the caller's number, an accepted call, or
 * idle.
 */
package com.sytavik.quickthefate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

	// 设置两个静态变量用于判断
	private static String incomingNumber = null;
	/**
	 * Like incomingNumber, this is static so its value survives between broadcasts, each of which
	 * may reach a new receiver instance.
	 */
	private static boolean callAccepted = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 如果是去电（拨出）
			callAccepted = false;
			String outNum = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			Log.i("message", "call OUT:" + outNum);

		} else {
			// 非去电即来电
			switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电响铃时，输出来电号码
				incomingNumber = intent.getStringExtra("incoming_number");
				Log.i("message", "RINGING :" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 只有标记为已接听时才输出
				if (callAccepted == true) {
					Log.i("message", "incoming ACCEPT :" + incomingNumber);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// 电话未响或挂机状态
				Log.i("message", "incoming IDLE");
				break;
			}
		}
	}

}
