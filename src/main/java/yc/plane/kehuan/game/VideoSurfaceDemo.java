/*
 * Full-screen activity that plays the raw welcome resource in a MyVideoView; CompletionListener
 * uses the static instance to finish it when the video ends.
 */
package yc.plane.kehuan.game;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class VideoSurfaceDemo extends Activity {

	public static VideoSurfaceDemo instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the first instance created is kept; later ones leave instance pointing at it.
		if(instance==null){
			instance=this;
		}
	
		/* 设置全屏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// The title bar is removed before any content is set, since requestWindowFeature must be
		// called before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);     	
		
		/* 取得视频UI */
		String uri = "android.resource://" + getPackageName() + "/raw/welcome";
		MyVideoView myVideoView = new MyVideoView(this);
		myVideoView.setVideoURI(Uri.parse(uri));
		// Playback is requested before setContentView attaches the view.
		myVideoView.start();
	
		/* 设置主画面为VideoView */
		setContentView(myVideoView);
	}
	
	
}
