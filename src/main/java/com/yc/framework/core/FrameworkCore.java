/*
 * Keeps one process-wide instance that records the host activity and a list of SMS receive
 * listeners. The activity registers itself as host in onCreate, and other code reads it back
 * through getHost.
 */
package com.yc.framework.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.yc.framework.plugin.sms.util.SmsReceiveListener;

/**
 * Holds the host activity and the listeners that received SMS are handed to.
 */
public final class FrameworkCore {
	private static final FrameworkCore instance = new FrameworkCore();

	/**
	 * Each add copies the backing array, so a listener can be added while another thread iterates.
	 * Duplicates are kept, and no method removes a listener.
	 */
	private final List<SmsReceiveListener> smsReceiveListeners = new CopyOnWriteArrayList<SmsReceiveListener>();

	private JoyYiCaiLibActivity host;

	private FrameworkCore() {
	}

	public static FrameworkCore getInstance() {
		return instance;
	}

	public void registerSmsReceiveListener(SmsReceiveListener listener) {
		smsReceiveListeners.add(listener);
	}

	public List<SmsReceiveListener> getSmsReceiveListeners() {
		return smsReceiveListeners;
	}

	public JoyYiCaiLibActivity getHost() {
		return host;
	}

	/**
	 * Package-private, so only this package can change the host; getHost returns null until it is
	 * called.
	 */
	void setHost(JoyYiCaiLibActivity host) {
		this.host = host;
	}
}
