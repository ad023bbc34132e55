/*
 * On a playback error, logs what and extra under the view's tag, hides the controller and offers
 * the error to the view's own error listener.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;
import android.util.Log;

// 视频播放错误监听
final class ErrorListener
  implements MediaPlayer.OnErrorListener
{
  final MyVideoView videoView;
  
  ErrorListener(MyVideoView myvideoview)
  {
    videoView = myvideoview;
  }
  
  @Override
  public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
  {
    Log.d(videoView.TAG, (new StringBuilder("Error: ")).append(what).append(",").append(extra).toString());
    if (videoView.mediaController != null)
      videoView.mediaController.hide();
    // Both paths return true, so the error counts as handled whatever the view's listener answers,
    // and the player does not go on to call its completion listener.
    if ((videoView.errorListener == null) || (!videoView.errorListener.onError(videoView.mediaPlayer, what, extra)))
    {
      if (videoView.getWindowToken() != null)
        videoView.context.getResources();
      return true;
    }
    return true;
  }
}
