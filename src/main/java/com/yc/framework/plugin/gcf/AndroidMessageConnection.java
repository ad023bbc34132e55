package com.yc.framework.plugin.gcf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import com.yc.framework.core.FrameworkCore;
import com.yc.framework.plugin.sms.util.BinarySmsMessage;
import com.yc.framework.plugin.sms.util.SmsReceiveListener;
import com.yc.framework.plugin.sms.util.TextSmsMessage;

/**
* 短信发送类
*/
public class AndroidMessageConnection extends BroadcastReceiver implements SmsReceiveListener,MessageConnection
{

	private String address;

	private PendingIntent sentIntent;


	private SmsMessage receivedMessage;

	private MessageListener messageListener;

	/**
	 * When set, send first posts an Activator and blocks until activityState leaves 0; only 1 lets
	 * the send go on.
	 */
	public static boolean waitingForActivity = false;

	public static int activityState = 0;

	private volatile int sendResult = 0;

	public AndroidMessageConnection(String address)
	{
		// Registers with the framework core so incoming messages reach onSmsReceived until close.
		FrameworkCore.getInstance().registerSmsReceiveListener(this);
		this.address = address;
	}

	/**
	 * The same sent intent goes with every part, so the first part's result ends the wait in send.
	 */
	private static void sendTextSms(String destinationAddress, String text,
			PendingIntent sendIntent)
	{
		SmsManager mngr = SmsManager.getDefault();

		/*
		 * 按标准短信长度分条发送
		 */
		ArrayList<String> smsArray = mngr.divideMessage(text);
		
		/*
		 * 下面的sendTextMessage就是发送短信的核心代码
		 */
		for (String smsText : smsArray)
		{
			mngr.sendTextMessage(destinationAddress, null, smsText, sendIntent,
					null);
			Log.d("WMA", "Send " + smsText + " to " + destinationAddress);
		}
	}

	
	/**
	 * 收到短信时通知监听者并保存该短信
	 */
	@Override
	public final void onSmsReceived(SmsMessage message)
	{
		receivedMessage = message;

		if (messageListener != null)
			messageListener.notifyIncomingMessage(this);
	}

	@Override
	public void close() throws IOException
	{
		// Incoming messages no longer reach this connection.
		FrameworkCore.getInstance().getSmsReceiveListeners().remove(this);
	}

	
	@Override
	public Message newMessage(String messageType)
	{
		
		// Passes a null address, so only this connection's own address can be set.
		return newMessage(messageType, null);
	}

	
	@Override
	public Message newMessage(String messageType, String address)
	{
		Message msg;
		if (messageType.equals(MessageConnection.TEXT_MESSAGE))
		{
			msg = new TextSmsMessage();
		}
		else if(messageType.equals(MessageConnection.BINARY_MESSAGE))
		{
			msg = new BinarySmsMessage();
		}
		else
		{
			throw new IllegalArgumentException(messageType);
		}
		
		if (address != null)
		{
			msg.setAddress(address);
		}		
		// This connection's address is applied only when no address is given.
		if (address == null && this.address != null)
			msg.setAddress(this.address);
		
		return msg;
	}

	
	@Override
	public int numberOfSegments(Message msg)
	{
		// Always reports one segment, even though long text is split into several parts when sent.
		return 1;
	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{

		// is this the right action?
		if (intent.getAction().equals("SMS_SENT"))
		{
			if (getResultCode() == Activity.RESULT_OK)
			{
				// 1 means the platform reported RESULT_OK, 2 any other code; send waits while this
				// stays 0.
				sendResult = 1;
				Log.d("WMA", "Send success.");

			}
			else
			{
				sendResult = 2;
				Log.d("WMA", "Send fail code " + getResultCode());
			}
		}
	}

	
	@Override
	public Message receive() throws java.io.IOException,
			java.io.InterruptedIOException
	{
		return getReceivedMessage();
	}

	/**
	 * Returns null until a message has arrived, and a new copy of the last one each time after
	 * that.
	 */
	private TextSmsMessage getReceivedMessage()
	{
		TextSmsMessage message = null;
		
		
			if (receivedMessage != null)
			{
				message = new TextSmsMessage();
				message.setAddress(receivedMessage.getDisplayOriginatingAddress());
				message.setPayloadText(receivedMessage.getDisplayMessageBody());
			}
		
		
		return message;
	}

	
	@Override
	public void send(Message msg) throws IOException, InterruptedIOException
	{
		// checking activation state
		if (waitingForActivity)
		{
			synchronized (this)
			{
				// Waits in 200 ms steps; an interrupt is printed and the loop keeps waiting.
				FrameworkCore.getInstance().getHost().getHandler().post(new Activator(this));

				while (activityState == 0)
				{					
					try
					{
						wait(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				if (activityState != 1)
					throw new InterruptedIOException();
			}

		}

		Activity activity = FrameworkCore.getInstance().getHost().getActivity();

		// Cleared before registering the receiver so that a result left from an earlier send
		// cannot end this wait.
		sendResult = 0;

		sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(
				"SMS_SENT"), 0);

		// The result arrives on a thread of its own, so a send made on the main thread can see it.
		HandlerThread sentThread = new HandlerThread("SMS_SENT");
		sentThread.start();
		activity.registerReceiver(this, new IntentFilter("SMS_SENT"), null,
				new Handler(sentThread.getLooper()));

		if (msg != null && msg.getAddress().startsWith("sms://"))
		{
			String address = msg.getAddress().substring("sms://".length());
			msg.setAddress(address);
		}
		else
		{
			Log.w("WMA", "Send invalid sms "+msg.getAddress()+" .");
		}
		if (msg instanceof TextSmsMessage)
		{
			TextMessage sms = (TextMessage) msg;
			sendTextSms(sms.getAddress(), sms.getPayloadText(), sentIntent);
		}
		else if(msg instanceof BinarySmsMessage)
		{
			BinaryMessage sms = (BinaryMessage) msg;
			int port = 0;
			String address = sms.getAddress();
			// A port follows the first colon, for example "5554:16001" gives number 5554 and port
			// 16001; text that is not a number throws NumberFormatException, and a port above 32767
			// goes as the same 16 bits in the short.
			int indexOfColon = address.indexOf(":");
			
			if (indexOfColon != -1)
			{
				port = Integer.parseInt(address.substring(indexOfColon + 1));
			}
			// The number before the colon is the destination.
			String destination = indexOfColon != -1 ? address.substring(0, indexOfColon) : address;
			byte[] data = sms.getPayloadData();
			
			SmsManager mngr = SmsManager.getDefault();
			mngr.sendDataMessage(destination, null, (short) port, data, sentIntent, null);
			Log.d("WMA", "Send "+ data + " to "+destination);
		}
		else
		{
			// Neither type can be sent: reported as a failed send.
			sendResult = 2;
		}
		
		// wait until sent
		synchronized (this)
		{
			// Blocks until onReceive records a result or the thread is interrupted; without an
			// interrupt this never ends if no SMS_SENT broadcast arrives.
			while (sendResult == 0)
			{				
				try
				{
					wait(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// An interrupt ends the wait as a failed send.
					sendResult = 2;
				}
			}
		}
		activity.unregisterReceiver(this);
		sentThread.quit();
		
		// A failed or interrupted send is reported as InterruptedIOException, the same as a refused
		// activation.
		if (sendResult == 2)
			throw new InterruptedIOException();
		
	}

	@Override
	public void setMessageListener(MessageListener messageListener)
			throws IOException
	{
		this.messageListener = messageListener;
	}

}
