package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** New game: the level picker pages, refuses a locked level, reopens on its page and starts level 0. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class LevelPickerTest {
   /** Opens the level picker from the title. */
   static Play toPicker() {
      Play p = Play.start();
      // The title is tapped only once it reaches sub-step 1.
      assertTrue(p.until(() -> GameState.gameState == 1 && GameState.titleSubStep == 1, 30000));
      p.tap(192, 320);
      assertTrue(p.until(() -> GameState.menuPage == 0 && !ScreenManager.fadeActive, 20000));
      p.tapItem(0, 3);
      assertTrue(p.until(() -> GameState.gameState == 11 && ScreenManager.f_screenId == 1
            && !ScreenManager.fadeActive, 20000));
      return p;
   }


   /** A private static field of the game, read by reflection. */
   static Object field(Class<?> c, String name) {
      return field(c, null, name);
   }

   /** A private field of target (null for a static one), read by reflection. */
   static Object field(Class<?> c, Object target, String name) {
      try {
         java.lang.reflect.Field f = c.getDeclaredField(name);
         // The fields are private, so access has to be forced.
         f.setAccessible(true);
         return f.get(target);
      } catch (ReflectiveOperationException e) {
         // A missing or inaccessible field fails the test instead of needing a checked exception
         // in each caller.
         throw new AssertionError(e);
      }
   }

   @Test
   public void picksAndStartsFirstLevel() {
      Play p = toPicker();
      p.idle(3000); // the descriptions overflow their boxes and scroll, frame after frame
      // This tap pages forward, to level 1.
      p.tapItem(15, 29);
      assertEquals(1, ScreenManager.levelIndex);
      // Starting locked level 1 is refused with a hint, and the game stays on the picker (state
      // 11).
      p.tapItem(15, 8);
      assertEquals("尚未开启，请挑战上一关卡!", GameState.hintText);
      assertEquals(11, GameState.gameState);
      // Back to the menu and in again: the picker reopens on page 1 with its own levels' images.
      p.tapItem(1, 11);
      assertTrue(p.until(() -> GameState.gameState == 1 && !ScreenManager.fadeActive, 20000));
      p.tapItem(0, 3);
      assertTrue(p.until(() -> GameState.gameState == 11 && !ScreenManager.fadeActive, 20000));
      assertEquals(1, ScreenManager.levelIndex);
      // The bitmaps are compared by pixels (sameAs), because a fresh load of "nsc3" is a different
      // object.
      Bitmap shown = (Bitmap) field(Image.class, ScreenManager.levelImageA, "handle");
      assertTrue(shown.sameAs((Bitmap) field(Image.class, GraphicsUtil.loadImage("nsc3"), "handle")));
      // This tap pages back, to level 0.
      p.tapItem(15, 30);
      assertEquals(0, ScreenManager.levelIndex);
      p.tapItem(15, 8);
      assertTrue(p.until(() -> GameState.gameState == 2, 10000));
      // A one-element array lets the lambda keep the highest progress seen.
      int[] seen = new int[1];
      assertTrue(p.until(() -> {
         if (GameState.gameState == 2) {
            seen[0] = Math.max(seen[0], GameState.loadProgress);
         }
         return GameState.gameState == 3;
      }, 40000));
      // Loading must report progress up to at least 99 before battle starts.
      assertTrue("progress shown up to the end: " + seen[0], seen[0] >= 99);
      assertEquals(0, GameState.currentLevel);
      // The hero occupies actor slot 1.
      assertEquals(GameState.hero, GameState.actors[1]);
      int monsters = 0;
      for (Sprite a : GameState.actors) {
         monsters += a instanceof Monster ? 1 : 0;
      }
      assertTrue("step 99 spawned the monsters", monsters > 0);
      p.activity.finish();
   }
}
