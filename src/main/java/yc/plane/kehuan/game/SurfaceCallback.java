/*
 * Ties the video view's media player to the lifetime of its drawing surface. Surface creation
 * stores the holder and asks the view to open the video. A size change records the new dimensions
 * and starts playback once the player is prepared and the sizes match the video. Destruction
 * clears the holder, hides the controller and releases the player.
 */
package yc.plane.kehuan.game;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

    SurfaceCallback(MyVideoView view) {
        this.videoView = view;
    }

    public final void surfaceChanged(SurfaceHolder holder, int format,
            int w, int h) {
        // Dimensions are recorded even when playback does not start here.
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;
        // Start playback only once the surface matches the prepared video size
        if (videoView.mediaPlayer != null && videoView.isPrepared &&
                videoView.videoWidth == w && videoView.videoHeight == h) {
            // A pending position of zero means no seek is needed before starting.
            if (videoView.seekWhenPrepared != 0) {
                videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
                MyVideoView.clearSeekWhenPrepared(videoView);
            }
            videoView.mediaPlayer.start();
            if (videoView.mediaController != null) {
                videoView.mediaController.show();
            }
        }
    }

    final public void surfaceCreated(SurfaceHolder holder) {
        videoView.surfaceHolder = holder;
        videoView.openVideo();
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        videoView.surfaceHolder = null;
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }
        if (videoView.mediaPlayer != null) {
            videoView.mediaPlayer.reset();
            videoView.mediaPlayer.release();
            MyVideoView.clearMediaPlayer(videoView);
        }
    }

    final MyVideoView videoView;
}
