/*
 * Main activity: on creation it shows the layer_v layout, and on destroy and resume it calls the
 * matching LifecycleState hooks.
 */
package yc.plane.kehuan.game;

import android.content.Intent;
import android.os.Bundle;

import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.plugin.lifecycle.LifecycleState;

public class TruthXPlane extends JoyYiCaiLibActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layer_v);
	}

	/**
	 * Results from launched activities are ignored, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LifecycleState.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception from resume is swallowed, so the activity carries on resuming.
		try {
			
			LifecycleState.resume();
		} catch (Exception e) {

		}

	}
}
