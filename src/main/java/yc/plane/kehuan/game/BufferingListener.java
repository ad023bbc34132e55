/*
 * Copies the media player's latest buffering percentage into the video view's bufferPercent field
 * each time an update arrives.
 */
package yc.plane.kehuan.game;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    BufferingListener(MyVideoView view) {
        this.videoView = view;
    }

    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.bufferPercent = percent;
    }

    final MyVideoView videoView;
}
