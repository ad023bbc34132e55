package com.yc.framework.plugin.core;

/**
 * Receives game events for the plugins; none is installed, so it does nothing.
 */
public final class PluginHost
{
	/**
	 * Returns at once with no effect, whatever the caller's state.
	 */
	public static void notifyEvent()
	{
	}
}
