/*
 * Runs on the given looper's thread and processes each queued Intent for SmsReceiverService. An
 * SMS_RECEIVED action is passed to handleSmsReceived. Each message, whatever its action, is then
 * reported done through finishHandling with the start ID carried in arg1.
 */
package com.yc.framework.plugin.sms.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class SmsHandler
  extends Handler
{
  final SmsReceiverService service;
  
  public SmsHandler(SmsReceiverService smsreceiverservice, Looper looper)
  {
    super(looper);
    service = smsreceiverservice;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    Log.v("SMSRecv", "SMSReceiverService: handleMessage()");
    int startId = message.arg1;
    Intent intent = (Intent)message.obj;
    String action = intent.getAction();
    intent.getType();
    if ("android.provider.Telephony.SMS_RECEIVED".equals(action))
      SmsReceiverService.handleSmsReceived(intent);
    // Runs for every action, so each start ID is finished even when the intent is ignored.
    SmsReceiverService.finishHandling(service, startId);
  }
}
