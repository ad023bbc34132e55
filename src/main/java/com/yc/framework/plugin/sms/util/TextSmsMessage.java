/*
 * Holds a text message's address and payload text; each getter returns exactly what its setter
 * last stored, or null before any set.
 */
package com.yc.framework.plugin.sms.util;

import javax.wireless.messaging.TextMessage;

/**
 * 文本短信
 */
public class TextSmsMessage implements TextMessage
{
	private String address;

	private String payloadText;

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getPayloadText()
	{
		return payloadText;
	}

	public void setPayloadText(String payloadText)
	{
		this.payloadText = payloadText;
	}
}
