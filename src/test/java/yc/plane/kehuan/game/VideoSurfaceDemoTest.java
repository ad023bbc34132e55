/*
 * Drives the welcome video activity by hand: it fires the surface callbacks the platform would,
 * waits for the video view's player to start, then fires that player's completion and checks that
 * the activity finishes and MusicManager starts the menu music.
 */
package yc.plane.kehuan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.app.audio.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The welcome video plays once its surface exists, then closes and the title music starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class VideoSurfaceDemoTest {
   @Test
   public void playsWelcomeThenStartsTitleMusic() {
      // Play.start also installs the media-info provider that ShadowMediaPlayer needs for each
      // data source, the welcome video included.
      Play p = Play.start();
      VideoSurfaceDemo demo = Robolectric.buildActivity(VideoSurfaceDemo.class).setup().get();
      MyVideoView view = (MyVideoView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
      assertNull("no surface yet, no player", view.mediaPlayer);

      // The platform creates the surface and reports its size.
      SurfaceHolder holder = view.getHolder();
      // Created and then changed at 384x640, the order the platform uses; until this runs the view
      // has no player.
      for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
         cb.surfaceCreated(holder);
         cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 384, 640);
      }
      assertTrue(p.until(() -> view.isPlaying(), 5000));
      ShadowMediaPlayer player = shadowOf(view.mediaPlayer);
      assertEquals("android.resource://" + demo.getPackageName() + "/raw/welcome", player.getSourceUri().toString());

      // Cleared so the check below can only pass with a title player made by the completion
      // listener.
      MusicManager.titlePlayer = null;
      player.invokeCompletionListener();
      assertTrue(demo.isFinishing());
      assertEquals(R.raw.menu, shadowOf(MusicManager.titlePlayer).getSourceResId());
      assertTrue(MusicManager.titlePlayer.isPlaying());
      assertFalse(view.isPlaying());
   }
}
