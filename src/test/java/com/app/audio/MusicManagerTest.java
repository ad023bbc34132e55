/*
 * Robolectric tests that run the whole game through Play and check music and sound effects by
 * their resource ids. The first test checks that each R.raw field resolves to a raw resource with
 * the same name. The second goes from the title through menu page 3 and the first level's loading
 * into battle. Along the way it checks the click effect's volume and which player holds which
 * track. It ends by switching between title and scene music to show that only one of them plays at
 * a time.
 */
package com.app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.media.SoundPool;

import com.app.render.GameState;
import com.app.render.ScreenManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import yc.plane.kehuan.game.Play;
import yc.plane.kehuan.game.R;

/** Title and level music and the effects play the sounds that the R.raw ids name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class MusicManagerTest {
   @Test
   public void everyRawIdNamesItsSound() throws Exception {
      Resources res = RuntimeEnvironment.getApplication().getResources();
      // Each generated id must resolve back to a resource of type raw whose entry name is the
      // field's own name.
      for (Field f : R.raw.class.getFields()) {
         int id = f.getInt(null);
         assertEquals(f.getName(), res.getResourceEntryName(id));
         assertEquals("raw", res.getResourceTypeName(id));
      }
   }


   @Test
   public void titleMusicEffectsAndLevelMusic() throws Exception {
      Play p = Play.start();
      assertTrue(p.until(() -> GameState.titleSubStep == 1, 20000));
      assertEquals(R.raw.menu, shadowOf(MusicManager.titlePlayer).getSourceResId());
      assertTrue(MusicManager.titlePlayer.isPlaying());
      // soundPool is private in SoundPlayer, so reflection reaches it to get Robolectric's shadow,
      // which records every playback along with its volume.
      Field f = SoundPlayer.class.getDeclaredField("soundPool");
      f.setAccessible(true);
      ShadowSoundPool pool = shadowOf((SoundPool) f.get(MusicManager.soundsManager));

      p.tap(192, 320);
      assertTrue(p.until(() -> GameState.menuPage == 0 && !ScreenManager.fadeActive, 20000));
      p.tapItem(0, 6);
      assertTrue("click", pool.wasResourcePlayed(R.raw.click));
      // Level 3 of 6 is 7 of the music stream's 15 steps; SoundPool takes that as 7/15, not 7.
      assertEquals(7 / 15f, pool.getResourcePlaybacks(R.raw.click).get(0).leftVolume, 0.001f);
      p.tapItem(0, 6);
      assertTrue(p.until(() -> GameState.menuPage == 3 && !ScreenManager.fadeActive, 20000));
      p.tapItem(7, 2);
      assertTrue("confirm", pool.wasResourcePlayed(R.raw.back));
      assertTrue(p.until(() -> GameState.menuPage == 0 && !ScreenManager.fadeActive, 20000));

      p.tapItem(0, 3);
      p.tapItem(0, 3);
      assertTrue(p.until(() -> GameState.gameState == 11 && !ScreenManager.fadeActive, 20000));
      p.tapItem(15, 8);
      assertTrue(p.until(() -> GameState.gameState == 2, 20000));
      // gameState 2 is the loading state; by then the title music must already have stopped.
      assertFalse("the title music stops", MusicManager.titlePlayer.isPlaying());
      // Leaving the app while the first level loads: back, a tap goes on to the battle.
      assertTrue(p.until(() -> GameState.currentScene != null, 20000));
      // p.controller drives the activity's pause and resume lifecycle while the level is still
      // loading.
      p.controller.pause();
      p.idle(500);
      p.controller.resume();
      p.tap(192, 200);
      assertTrue("battle", p.until(() -> GameState.gameState == 3, 60000));
      // scence0 is the scene track that the first battle starts.
      assertEquals(R.raw.scence0, shadowOf(MusicManager.scenePlayer).getSourceResId());
      assertTrue(MusicManager.scenePlayer.isPlaying());

      // From the title music to a scene track: the title music pauses, and the title starts it again.
      MusicManager.playTitleMusic();
      MusicManager.playTrack(1);
      assertTrue(MusicManager.scenePlayer.isPlaying());
      assertFalse("one track at a time", MusicManager.titlePlayer.isPlaying());
      MusicManager.playTitleMusic();
      assertTrue(MusicManager.titlePlayer.isPlaying());
      // Going back to the title music takes the scene track off in turn.
      assertFalse(MusicManager.scenePlayer.isPlaying());
   }
}
