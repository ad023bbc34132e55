/*
 * Once the player is prepared, marks the view prepared, forwards the event to the view's own
 * prepared listener, enables the controller and copies the video size into the view. A pending
 * seek and a pending start are then applied at once when the size is unknown, or only when the
 * surface already matches the video size.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;

final class PreparedListener
  implements MediaPlayer.OnPreparedListener
{
  final MyVideoView videoView;
  
  PreparedListener(MyVideoView myvideoview)
  {
    videoView = myvideoview;
  }
  
  @Override
  public final void onPrepared(MediaPlayer mediaplayer)
  {
    videoView.markPrepared();
    if (videoView.preparedListener != null)
      videoView.preparedListener.onPrepared(videoView.mediaPlayer);
    if (videoView.mediaController != null)
      videoView.mediaController.setEnabled(true);
    videoView.videoWidth = mediaplayer.getVideoWidth();
    videoView.videoHeight = mediaplayer.getVideoHeight();
    // A zero width or height means the size is not known yet, so the else branch seeks and starts
    // without resizing.
    if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0))
    {
      // Resizes the surface; if it does not already match, neither the seek nor the start happens
      // in this call.
      videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
      // 只有在界面尺寸与视频尺寸一致时才开始播放
      if ((videoView.surfaceWidth == videoView.videoWidth) && (videoView.surfaceHeight == videoView.videoHeight))
      {
        // The seek comes before the start, and the pending position is cleared so it is applied
        // only once.
        if (videoView.seekWhenPrepared != 0)
        {
          videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
          videoView.clearSeekWhenPrepared();
        }
        if (videoView.startWhenPrepared)
        {
          videoView.mediaPlayer.start();
          videoView.markStarted();
          if (videoView.mediaController != null)
            videoView.mediaController.show();
        }
        else if (!videoView.isPlaying() && ((videoView.seekWhenPrepared != 0) || (videoView.getCurrentPosition() > 0)) && videoView.mediaController != null)
        {
          // show(0) keeps the controller on screen with no timeout while playback is paused away
          // from the start.
          videoView.mediaController.show(0);
        }
      }
    }
    else
    {
      if (videoView.seekWhenPrepared != 0)
      {
        videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
        videoView.clearSeekWhenPrepared();
      }
      if (videoView.startWhenPrepared)
      {
        videoView.mediaPlayer.start();
        videoView.markStarted();
      }
    }
  }
}
