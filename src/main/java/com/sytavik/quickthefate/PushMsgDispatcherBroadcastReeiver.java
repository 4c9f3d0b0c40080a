package com.sytavik.quickthefate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMsgDispatcherBroadcastReeiver extends BroadcastReceiver {

	private MessageDispatcher dispatcher;

	@Override
	public void onReceive(Context context, Intent intent) {
		// dispatcher is never assigned in this class, so this call needs it set elsewhere or it
		// throws.
		dispatcher.dispatch(22, 33);
	}

}
