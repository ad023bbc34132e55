/*
 * Receives seek-completion events for a MyVideoView and ignores them; the view reference is stored
 * but never read.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;

// 视频跳转完成监听
final class SeekCompleteListener
  implements MediaPlayer.OnSeekCompleteListener
{
  final MyVideoView videoView;
  
  SeekCompleteListener(MyVideoView myvideoview)
  {
    videoView = myvideoview;
  }
  
  @Override
  public final void onSeekComplete(MediaPlayer mediaplayer)
  {
  }
}
