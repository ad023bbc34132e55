/*
 * Plays from the title through the menu and the level picker into battle, then pauses and resumes
 * the activity through the Robolectric controller. The checks require that pausing stops the scene
 * music at once, and that resuming leaves the game paused and silent, in the same state, with a
 * black screen and white text, until a tap. pixel reads the screen bitmap at a point given in the
 * game's 384 x 640 layout.
 */
package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.audio.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** Leaving the activity in battle pauses the game and its music; back, it waits for a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class PauseTest {
   /**
    * Scales by the smaller of width/384 and height/640 so the whole layout fits, then centres it
    * in the spare width or height; for a 768 x 1400 bitmap s is 2 and 60 pixels are added to y, so
    * (10, 10) reads pixel (20, 80).
    */
   private static int pixel(Bitmap b, int x, int y) {
      float s = Math.min(b.getWidth() / 384f, b.getHeight() / 640f);
      return b.getPixel((int) ((b.getWidth() - 384 * s) / 2 + x * s), (int) ((b.getHeight() - 640 * s) / 2 + y * s));
   }


   @Test
   public void pauseAndResumeInBattle() {
      Play p = Play.start();
      assertTrue(p.until(() -> GameState.titleSubStep == 1, 20000));
      p.tap(192, 320);
      assertTrue(p.until(() -> GameState.menuPage == 0 && !ScreenManager.fadeActive, 20000));
      // Item 3 is tapped twice before the picker is awaited; the wait then needs state 11 with no
      // fade running.
      p.tapItem(0, 3);
      p.tapItem(0, 3);
      assertTrue(p.until(() -> GameState.gameState == 11 && !ScreenManager.fadeActive, 20000));
      p.tapItem(15, 8);
      // Loading the level takes longer than the menus, so this wait allows 60 s.
      assertTrue("battle", p.until(() -> GameState.gameState == 3 && !ScreenManager.fadeActive, 60000));
      assertTrue(MusicManager.scenePlayer.isPlaying());

      // pause() must set gamePaused and stop the scene player before it returns, since both are
      // asserted with no wait.
      p.controller.pause();
      assertTrue(GameState.gamePaused);
      assertFalse("music stopped", MusicManager.scenePlayer.isPlaying());
      p.idle(500);
      p.controller.resume();
      // The state is taken after resume, so the check shows that nothing advanced during the idle
      // second that follows.
      byte state = GameState.gameState;
      p.idle(1000);
      assertTrue("still paused until a tap", GameState.gamePaused);
      assertEquals(state, GameState.gameState);
      assertFalse(MusicManager.scenePlayer.isPlaying());
      Bitmap s = p.screen();
      // The top-left corner must be opaque black on the paused screen.
      assertEquals("the paused screen", 0xFF000000, pixel(s, 10, 10));
      int text = 0;
      // Counts pure white pixels in the 104 x 40 layout box at (140, 300), which holds 4160
      // points; more than 50 count as text being drawn.
      for (int x = 140; x < 244; x++) {
         for (int y = 300; y < 340; y++) {
            text += pixel(s, x, y) == 0xFFFFFFFF ? 1 : 0;
         }
      }
      assertTrue("its text", text > 50);

      // A tap anywhere on the screen ends the pause and restarts the scene music.
      p.tap(192, 200);
      assertTrue(p.until(() -> !GameState.gamePaused, 5000));
      assertTrue("music again", MusicManager.scenePlayer.isPlaying());
   }
}
