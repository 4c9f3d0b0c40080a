/*
 * On the SMS_RECEIVED broadcast, rebuilds each message from the pdus extra and joins their bodies
 * in order. If the text reaches 20 characters, one six-character slice goes to AppState.userTag
 * and another goes to the static listener.
 */
package com.sytavik.quickthefate.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.sytavik.quickthefate.AppState;

/**
 * 接收短信监听
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                "android.provider.Telephony.SMS_RECEIVED")) { // 如果是收到短信
            StringBuilder sb = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    byte[] pdu = (byte[]) pdus[i];
                    messages[i] = SmsMessage.createFromPdu(pdu);
                }
                for (SmsMessage message : messages) {
                    sb.append(message.getDisplayMessageBody());
                }
                // 短信过短时无法截取验证码
                if (sb.length() >= 20) {
                    AppState.userTag = sb.toString().substring(14, 20);
                    if (listener != null) {
                        listener.onSmsCode(sb.toString().substring(13, 19));
                    }
                }
            }
        }
    }

    /**
     * Static, so one listener is shared by every receiver instance; while it is null, only userTag
     * is updated.
     */
    public static SmsCodeListener listener;

    public interface SmsCodeListener {
        void onSmsCode(String code);
    }

}
