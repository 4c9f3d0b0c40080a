/*
 * Handles push SDK broadcasts. For a payload it reads the JSON "msgtype", records a count for that
 * type through PushMsgCountHelper and rebroadcasts the type on Constant.PUST_ACTION. Client-id
 * broadcasts are read and dropped. The intent built at the start of onReceive is the one
 * sendPushBroadcast sends, so extras added in the switch travel with it.
 */
package com.sytavik.quickthefate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.Log.Logger;
import com.sytavik.quickthefate.model2.Constant;
import com.sytavik.quickthefate.model2.PushMsgCountHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是个广播的子类，用来接收个推推送的命令，处理透传消息和ClientID
 */
public class PushReceiver extends BroadcastReceiver {

	private Intent pushIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		pushIntent = new Intent();
		// Action 10001 carries a payload, and 10002 carries the client id.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传(payload)数据
			int msgType = -1;
			bundle.getString("taskid");
			bundle.getString("messageid");
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// 服务端推送回来的消息
				int totalFlower = 0;
				String data = new String(payload);
				Logger.infoCaller("---------------------------in push receiver-----------" + data);
				JSONObject json = null;
				try {
					json = new JSONObject(data);
					msgType = (Integer) json.get("msgtype");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (String.valueOf(msgType)) {
				case "101":

					break;
				case "102":

					break;
				case "103": // 收花
					try {
						JSONObject jsonData = json.getJSONObject("data");
						totalFlower = jsonData.getInt("flower");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Placed on the shared intent so the flower total reaches the rebroadcast's
					// receivers.
					pushIntent.putExtra("flower.count", totalFlower);
					break;
				case "105":
					break;
				case "106":
					break;
				case "107":
					break;
				case "108":
					break;
				case "201":

					break;
				case "202":

					break;
				default:
					break;
				}
				// A flower push records its total; for example, data {"flower":5} records 5. Every
				// other type records 1.
				if (msgType == 103)
					PushMsgCountHelper.setMsgData(context, msgType, totalFlower);
				else
					PushMsgCountHelper.setMsgData(context, msgType, 1);
				sendPushBroadcast(context, msgType);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");

			break;
		default:
			break;
		}
	}

	private void sendPushBroadcast(Context context, int msgType) {
		pushIntent.setAction(Constant.PUST_ACTION);
		pushIntent.putExtra(Constant.PUST_MSG_TYPE, msgType);
		context.sendBroadcast(pushIntent);
	}

}
