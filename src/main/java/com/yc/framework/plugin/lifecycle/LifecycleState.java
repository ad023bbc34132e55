/*
 * Keeps a started flag, an enabled flag and a numeric state for the plugin; the static initialize,
 * destroy and resume hooks have empty bodies, so calling them has no effect.
 */
package com.yc.framework.plugin.lifecycle;

import android.app.Activity;

/**
 * 插件运行状态
 */
public final class LifecycleState
{
	
	
	/**
	 * Never assigned; every method works on its own fields or does
	 * nothing.
	 */
	private static LifecycleState instance = null;
	
    public static Activity activity = null;
    
    
	private boolean started, enabled;
	private int state;

	public static void initialize()
	{
	}
	
	public static void destroy()
	{
	}
	
	public static void resume()
	{
	}

	/**
	 * Sets started and always returns true; nothing in this class clears started again.
	 */
	public final boolean start()
	{
		started = true;
		return true;
	}

	public final boolean isStarted()
	{
		return started;
	}

	public final boolean isReady()
	{
		return state == 5001;
	}

	/**
	 * No method in this class sets enabled to true, so isEnabled reports false both before and
	 * after this call.
	 */
	public final void disable()
	{
		enabled = false;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}
}
