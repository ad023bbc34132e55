package com.yc.framework.plugin.gcf;

/**
 * Answers the activation that AndroidMessageConnection.send waits for: it refuses (state 2), so
 * the send throws InterruptedIOException and nothing is sent.
 */
final class Activator implements Runnable
{
	private final AndroidMessageConnection connection;

	Activator(AndroidMessageConnection connection)
	{
		this.connection = connection;
	}

	public void run()
	{
		// Written under the connection's lock so the waiting send sees the new state.
		synchronized (connection)
		{
			AndroidMessageConnection.activityState = 2;
		}
	}
}
