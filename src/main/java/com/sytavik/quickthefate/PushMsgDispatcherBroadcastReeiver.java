package com.sytavik.quickthefate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMsgDispatcherBroadcastReeiver extends BroadcastReceiver {

	private MessageDispatcher dispatcher;

	@Override
	public void onReceive(Context context, Intent intent) {
		// dispatcher is never assigned in this class; without one the broadcast is ignored.
		if (dispatcher != null) {
			dispatcher.dispatch(22, 33);
		}
	}

}
