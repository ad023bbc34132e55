package com.app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.audio.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** The main menu's pages (ranking, settings, help, about, challenge) and the link button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class MainMenuTest {
   private Play p;

   private void page(int page) {
      assertTrue("page " + page, p.until(() -> GameState.menuPage == page && !ScreenManager.fadeActive, 20000));
   }

   private void open(int item, int page) {
      // The first tap selects the item and the second opens it.
      p.tapItem(0, item);
      p.tapItem(0, item);
      page(page);
   }

   /** Pixels of the screen inside the w x h box at (x, y) that test accepts. */
   static int count(Bitmap b, int x, int y, int w, int h, java.util.function.IntBinaryOperator test) {
      // Maps the 384x640 layout onto the bitmap, scaled by the smaller ratio and centred. For
      // example, on a 768x1600 bitmap s = 2 and the y offset is (1600 - 1280) / 2 = 160, so layout
      // point (10, 10) reads pixel (20, 180).
      float s = Math.min(b.getWidth() / 384f, b.getHeight() / 640f);
      int n = 0;
      for (int j = 0; j < h; j++) {
         for (int i = 0; i < w; i++) {
            // A pixel counts only if its colour equals exactly the colour test returns for it.
            n += test.applyAsInt(i, j) == b.getPixel((int) ((b.getWidth() - 384 * s) / 2 + (x + i) * s),
                  (int) ((b.getHeight() - 640 * s) / 2 + (y + j) * s)) ? 1 : 0;
         }
      }
      return n;
   }

   /** Pixels under where the lock would sit on the preview in frame (13, item) that show the preview unchanged. */
   private int plain(String preview, int item) throws Exception {
      assertTrue(p.until(() -> GameState.scrollOffset > 380 && GameState.scrollOffset < 540, 20000)); // strip below
      Bitmap screen = p.screen();
      Bitmap img = BitmapFactory.decodeStream(p.activity.getAssets().open("bin/" + preview + ".png"));
      short[] r = AnimRenderer.getFrameRect(13, item);
      // px, py is where the centred preview's top-left corner lands. lx, ly is the top-left of a
      // 72x72 box centred horizontally and 6 px above the frame's centre. For example, frame (100,
      // 200, 80, 100) gives lx = 104 and ly = 208.
      int px = r[0] + r[2] / 2 - img.getWidth() / 2, py = r[1] + r[3] / 2 - img.getHeight() / 2;
      int lx = r[0] + r[2] / 2 - 36, ly = r[1] + r[3] / 2 - 42;
      return count(screen, lx, ly, 72, 72, (i, j) -> img.getPixel(lx + i - px, ly + j - py));
   }

   @Test
   public void menuPages() throws Exception {
      p = Play.start();
      assertTrue(p.until(() -> GameState.titleSubStep == 1, 20000));
      p.tap(192, 320);
      page(0);

      // The link button opens the game's web address.
      p.tapItem(0, 9);
      // The link button starts an ACTION_VIEW intent carrying appUrl.
      Intent link = shadowOf(p.activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, link.getAction());
      assertEquals(GameState.appUrl, link.getDataString());

      // Ranking: opening it sorts the scores high to low, each level staying with its score.
      GameState.shopRanks = new int[] { 10, 500, 30, 2000, 1, 70, 600, 4 };
      GameState.shopCosts = new int[] { 0, 1, 2, 3, 4, 5, 6, 0 };
      open(4, 1);
      assertArrayEquals(new int[] { 2000, 600, 500, 70, 30, 10, 4, 1 }, GameState.shopRanks);
      assertArrayEquals(new int[] { 3, 6, 1, 5, 2, 0, 0, 4 }, GameState.shopCosts);
      p.tapItem(14, 12);
      assertTrue("the score table", p.until(() -> GameState.shopMode && !ScreenManager.fadeActive, 20000));
      p.tapItem(3, 22);
      assertTrue(p.until(() -> !GameState.shopMode && !ScreenManager.fadeActive, 20000));
      p.tapItem(14, 13);
      page(0);

      // Settings: music off pauses the title music, music on plays it again.
      open(5, 2);
      assertTrue(MusicManager.titlePlayer.isPlaying());
      // Select, then toggle.
      p.tapItem(6, 5);
      p.tapItem(6, 5);
      assertFalse(MusicManager.musicEnabled);
      assertFalse(MusicManager.titlePlayer.isPlaying());
      page(0);
      open(5, 2);
      // The settings page reopens with selection 1, the item last used.
      assertEquals(1, GameState.selection);
      p.tapItem(6, 4);
      assertTrue(MusicManager.musicEnabled);
      assertTrue(MusicManager.titlePlayer.isPlaying());
      p.tapItem(6, 6);
      page(0);

      // Help and about, each closed by its back button; about shows its text in its box.
      open(6, 3);
      p.tapItem(7, 2);
      page(0);
      open(7, 4);
      p.idle(300);
      short[] r = GameState.aboutRect;
      // More than 500 white pixels inside aboutRect show that the about text is drawn in its box.
      assertTrue("about text", count(p.screen(), r[0], r[1], r[2], r[3], (i, j) -> 0xFFFFFFFF) > 500);
      p.tapItem(8, 5);
      page(0);

      // Challenge: two levels a page, locked ones marked, entered for their price in crystals.
      GameState.crystals = 100;
      // With 100 crystals and level 0 cleared, the first challenge can be entered.
      GameState.levelCleared[0] = true;
      p.tapItem(0, 8);
      p.tapItem(0, 8);
      page(5);
      assertTrue(p.until(() -> GameState.levelPreviewA != null && GameState.levelPreviewB != null, 20000));
      // An open level leaves over 90% of the 5184 box pixels unchanged (more than 4665). A locked
      // one leaves under half (fewer than 2592).
      assertTrue("level 1 open", plain("001", 6) > 72 * 72 * 9 / 10);
      assertTrue("level 2 locked", plain("n002", 18) < 72 * 72 / 2);
      p.tapItem(13, 27);
      assertEquals(1, GameState.challengePage);
      assertTrue(p.until(() -> GameState.levelPreviewA != null, 20000));
      assertTrue("level 3 locked", plain("n003", 6) < 72 * 72 / 2);
      p.tapItem(13, 28);
      assertEquals(0, GameState.challengePage);
      p.tapItem(13, 20);
      // A locked challenge is refused before any crystals are taken.
      assertEquals("关卡尚未开启，请通关对应普通关卡!", GameState.hintText);
      assertEquals(100, GameState.crystals);
      p.tapItem(13, 8);
      assertEquals(100 - GameState.levelPrices[0], GameState.crystals);
      assertTrue("the challenge level loads", p.until(() -> GameState.gameState == 2, 20000));
      // Challenge 0 is level 7.
      assertEquals(7, GameState.currentLevel);
   }
}
