/*
 * An Android service that handles each start request on its own HandlerThread. onCreate starts the
 * thread and builds an SmsHandler on its looper, onStartCommand queues the intent and start id as
 * one message to that handler, and onDestroy quits the thread. handleSmsReceived turns the
 * intent's "pdus" extra into SmsMessage objects and gives each to every listener the framework
 * core returns, doing nothing when the extra is absent. finishHandling stops the service only if
 * the given start id is the most recent one.
 */
package com.yc.framework.plugin.sms.util;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.gsm.SmsMessage;

import com.yc.framework.core.FrameworkCore;

/**
 * 短信接收服务: each start hands its intent to an SmsHandler on a worker thread.
 */
public class SmsReceiverService extends Service
{
	private HandlerThread thread;

	private SmsHandler handler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		thread = new HandlerThread("SmsReceiverService");
		thread.start();
		handler = new SmsHandler(this, thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Message msg = handler.obtainMessage();
		// The start id travels with the intent so that finishHandling can later pass it to
		// stopSelfResult.
		msg.arg1 = startId;
		msg.obj = intent;
		handler.sendMessage(msg);
		// Not sticky: if the process is killed, the service is not restarted just to receive a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Turns the intent's "pdus" into messages and hands each to the registered listeners.
	 */
	static void handleSmsReceived(Intent intent)
	{
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null)
			return;
		for (Object pdu : pdus)
		{
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			for (SmsReceiveListener listener : FrameworkCore.getInstance().getSmsReceiveListeners())
				listener.onSmsReceived(message);
		}
	}

	static void finishHandling(SmsReceiverService service, int startId)
	{
		service.stopSelfResult(startId);
	}
}
