/*
 * Keeps the view's recorded video size in step with the player, notifies the view's size callback
 * and resizes the surface holder.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;

final class VideoSizeListener
  implements MediaPlayer.OnVideoSizeChangedListener
{
  final MyVideoView videoView;
  
  VideoSizeListener(MyVideoView myvideoview)
  {
    videoView = myvideoview;
  }
  
  @Override
  public final void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
  {
    // Sizes are read from the player instead of from width and height.
    videoView.videoWidth = mediaplayer.getVideoWidth();
    videoView.videoHeight = mediaplayer.getVideoHeight();
    // The callback runs before the zero check, so it also fires while the size is still unknown.
    if (videoView.sizeChangedCallback != null)
    	videoView.sizeChangedCallback.sizeChanged();
    // A zero width or height leaves the holder size as it was.
    if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0))
      videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
  }
}
