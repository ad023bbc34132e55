/*
 * Holds a binary message's address and payload bytes; each getter returns exactly what its setter
 * last stored, the same array rather than a copy, or null before any set.
 */
package com.yc.framework.plugin.sms.util;

import javax.wireless.messaging.BinaryMessage;

/**
 * 二进制短信
 */
public class BinarySmsMessage implements BinaryMessage
{
	private String address;

	private byte[] payloadData;

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public byte[] getPayloadData()
	{
		return payloadData;
	}

	public void setPayloadData(byte[] payloadData)
	{
		this.payloadData = payloadData;
	}
}
