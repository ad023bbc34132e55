/*
 * Starts a MIDlet inside an Android activity. onCreate connects the MIDP layer to Android: assets,
 * display back-end, exit and URL handling, record storage and window flags. It then builds the
 * MIDlet class named in the manifest meta-data and starts it. The later lifecycle calls pause,
 * restart or destroy the MIDlet. Hardware keys are turned into J2ME key codes before they reach
 * Display.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.Platform;
import javax.microedition.rms.RecordStore;

/**
 * Hosts the MIDlet named by the application meta-data "MIDlet-1": plugs Android into the MIDP
 * classes, starts the MIDlet, shows its canvas and forwards the lifecycle, keys and touches.
 */
public class JoyYiCaiLibActivity extends Activity {
	public static Activity hostActivity;

	/**
	 * Tied to the main looper, so work posted from other threads runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GameView view;

	private MIDlet midlet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		// Set first, because GameView.open and the MIDlet both read assets through it.
		ResourceLoader.instance = new ResourceLoader(getAssets());
		FrameworkCore.getInstance().setHost(this);
		view = new GameView(this);
		// The back-end must be in place before the MIDlet starts and begins drawing.
		Display.setBackend(view);
		MIDlet.setPlatform(new Platform() {
			public void exit() {
				// finish is posted to the UI thread because exit can be called from the game's
				// thread.
				handler.post(new Runnable() {
					public void run() {
						finish();
					}
				});
			}

			public void openUrl(String url) throws ConnectionNotFoundException {
				try {
					// NEW_TASK lets the viewer start as a separate task. A missing handler is
					// reported the MIDP way, as ConnectionNotFoundException.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					throw new ConnectionNotFoundException(url);
				}
			}
		});
		// Record stores are kept under the app's private files directory, in "rms".
		RecordStore.setDirectory(new File(getFilesDir(), "rms"));
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			String name = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("MIDlet-1");
			// Needs a public no-argument constructor. Any failure, including missing meta-data,
			// ends onCreate with a RuntimeException.
			midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MIDlet.start(midlet);
	}

	/** Shows the game's screen inside the layout's root view. */
	@Override
	public void setContentView(int layoutResID) {
		// Assumes the layout's root is a ViewGroup, and adds the game view as its last child.
		super.setContentView(layoutResID);
		((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Display is hidden before the MIDlet is paused; onResume shows it before starting it
		// again.
		Display.setShown(false);
		MIDlet.pause(midlet);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Display.setShown(true);
		MIDlet.start(midlet);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MIDlet.destroy(midlet);
	}

	/** J2ME codes: DPAD up, down, left, right -1..-4, centre -5, MENU -6, BACK -7, digits, * and #. */
	private static int midpKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digit keys map to their characters; for example, KEYCODE_7 becomes '7'.
			return keyCode - KeyEvent.KEYCODE_0 + '0';
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = midpKey(keyCode);
		if (code == 0) {
			// Returning 0 hands keys this mapping does not know, such as volume, to Android's
			// default handling.
			return super.onKeyDown(keyCode, event);
		}
		// Auto-repeat events are dropped, so a held key sends one press. Key-up is always
		// forwarded.
		if (event.getRepeatCount() == 0) {
			Display.key(true, code);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = midpKey(keyCode);
		if (code == 0) {
			return super.onKeyUp(keyCode, event);
		}
		Display.key(false, code);
		return true;
	}

	public Handler getHandler() {
		return handler;
	}

	public Activity getActivity() {
		return this;
	}
}
