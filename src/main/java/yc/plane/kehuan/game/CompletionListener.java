/*
 * When the video finishes, hides the view's media controller if it has one and forwards the event
 * to the view's own completion listener. It then closes VideoSurfaceDemo.instance and starts the
 * title music.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;

import com.app.audio.MusicManager;

final class CompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final MyVideoView videoView;
  
  CompletionListener(MyVideoView myvideoview)
  {
    videoView = myvideoview;
  }
  
  @Override
  public final void onCompletion(MediaPlayer mediaplayer)
  {
	  if (videoView.mediaController != null)  
    videoView.mediaController.hide();
	  
    if (videoView.completionListener != null)
    	videoView.completionListener.onCompletion(videoView.mediaPlayer);
    // Relies on VideoSurfaceDemo.instance having been set in its onCreate.
    VideoSurfaceDemo.instance.finish();
    
   MusicManager.playTitleMusic();
  }
}
