package com.yc.framework.plugin.sms.util;

import android.telephony.gsm.SmsMessage;

/**
 * Told of each incoming SMS by SmsReceiverService.
 */
public interface SmsReceiveListener
{
	/**
	 * Called once per PDU, so a message sent in parts gives several calls.
	 */
	void onSmsReceived(SmsMessage message);
}
