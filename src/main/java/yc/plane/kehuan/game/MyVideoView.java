/*
 * A SurfaceView that plays one video through a MediaPlayer it owns. setVideoURI stores the URI and
 * calls openVideo, which builds and asynchronously prepares a player only once both the URI and
 * the surface holder exist, releasing any earlier player first. Requests made before preparation
 * finishes are kept as flags: start sets startWhenPrepared, and the package-level listener classes
 * update that state through markPrepared, markStarted and the clear helpers. The queries return
 * false or 0 until a player is prepared.
 */
package yc.plane.kehuan.game;

import java.io.IOException;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * 视频播放视图: a SurfaceView that plays one video the way the platform VideoView does; the
 * player callbacks are the package-level listener classes.
 */
public class MyVideoView extends SurfaceView {

    /** Told after every video size change, before the size is checked. */
    interface SizeChangedCallback {
        void sizeChanged();
    }

    final String TAG = "VideoView";
    final Context context;
    private Uri uri;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    SizeChangedCallback sizeChangedCallback;
    SurfaceHolder surfaceHolder;
    int videoWidth, videoHeight, surfaceWidth, surfaceHeight, bufferPercent, seekWhenPrepared;
    boolean startWhenPrepared, isPrepared;

    public MyVideoView(Context context) {
        super(context);
        this.context = context;
        getHolder().addCallback(new SurfaceCallback(this));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new URI discards any start or seek still pending from the previous video.
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        // Returns early while surfaceHolder is still null, so the player is only built once the
        // surface holder has been set.
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Opens the player once both the URI and the surface exist; errors go to ErrorListener. */
    void openVideo() {
        if (uri == null || surfaceHolder == null)
            return;
        // The old player is reset and released before a new one is made, so at most one player
        // holds the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            // Cleared for the new player so that start, isPlaying and getCurrentPosition hold back
            // until markPrepared sets it again.
            isPrepared = false;
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; preparation completes later through the prepared
            // listener.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            // Failures while setting up are reported the same way as playback errors, through a
            // fresh ErrorListener with MEDIA_ERROR_UNKNOWN.
            new ErrorListener(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        // Before preparation the request is remembered in startWhenPrepared rather than dropped.
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
            startWhenPrepared = false;
        } else {
            startWhenPrepared = true;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 while there is no prepared player.
        return mediaPlayer != null && isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    final void markPrepared() {
        isPrepared = true;
    }

    final void markStarted() {
        startWhenPrepared = false;
    }

    final void clearSeekWhenPrepared() {
        seekWhenPrepared = 0;
    }

    static void clearSeekWhenPrepared(MyVideoView view) {
        view.seekWhenPrepared = 0;
    }

    /**
     * Forgets the player reference, so the next openVideo has no earlier player to reset and
     * release.
     */
    static void clearMediaPlayer(MyVideoView view) {
        view.mediaPlayer = null;
    }
}
