/*
 * Writes known values with SaveManager into an rms directory under the app's files directory,
 * overwrites them, and starts the game to prove that the start loads them back. The restored
 * crystals and cleared level 0 then pay for and allow a challenge from the menu. A second test
 * saves a hero whose first equipment slot is null to mrwj_ROL, loads it back and applies a hit to
 * it.
 */
package com.app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import yc.plane.kehuan.game.Play;

/**
 * What an earlier run saved (SaveManager.save of mrwj_SCORE into the activity's rms
 * directory) comes back on a new start of the program and drives it (a challenge paid from the
 * loaded crystals, allowed by the loaded cleared level).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class SaveLoadTest {
   /**
    * Sets one value for each field the score record covers, so the save and the later reset change
    * the same fields; on flips every boolean and moves shopCosts[0] between 6 and 0, and
    * itemCounts[6] gets items + 1 so that the two item slots cannot be swapped unseen.
    */
   static void set(int crystals, int rank, boolean on, byte armor, int items) {
      GameState.crystals = crystals;
      GameState.shopRanks[0] = rank;
      GameState.shopCosts[0] = on ? 6 : 0;
      GameState.levelCleared[0] = on;
      GameState.shopBought[0][3] = on;
      GameState.shopUnlocked[0][0] = on;
      ScreenManager.unlockFlags[1] = on;
      ScreenManager.hasSms = on;
      ScreenManager.unlockedFlags[1] = on;
      ScreenManager.armorLevel[2] = armor;
      Hero.itemCounts[4] = items;
      Hero.itemCounts[6] = items + 1;
   }

   @Test
   public void newStartKeepsTheSave() {
      // The directory is set before saving so that the save and the game's own load at start
      // resolve the same store.
      RecordStore.setDirectory(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms"));
      set(1234, 5000, true, (byte) 2, 7);
      assertTrue(SaveManager.save("mrwj_SCORE"));
      set(0, 1008, false, (byte) 0, 0);

      // Every value was reset just before this, so the assertions that follow pass only if the
      // start replaced them from the save.
      Play p = Play.start();
      assertTrue(p.until(() -> GameState.gameState == 1, 30000));
      assertEquals(1234, GameState.crystals);
      // Only slot 0 of the ranking is set by the test; the other seven values are the ones this
      // start holds for that table.
      assertArrayEquals(new int[] { 5000, 1007, 1006, 1005, 1004, 1003, 1002, 1001 }, GameState.shopRanks);
      assertEquals(6, GameState.shopCosts[0]);
      assertTrue(GameState.levelCleared[0] && GameState.shopBought[0][3] && GameState.shopUnlocked[0][0]);
      assertTrue(ScreenManager.unlockFlags[1] && ScreenManager.hasSms && ScreenManager.unlockedFlags[1]);
      assertEquals(2, ScreenManager.armorLevel[2]);
      assertEquals(7, Hero.itemCounts[4]);
      assertEquals(8, Hero.itemCounts[6]);

      // Challenge 7 (item 5 of the main menu) needs level 0 cleared and 30 crystals.
      assertTrue(p.until(() -> GameState.titleSubStep == 1, 20000));
      // The tap leaves the title for page 0 of the menu.
      p.tap(192, 400);
      // Item 8 is tapped on each poll while page 0 is shown with no fade running, until the
      // challenge page (5) is up and settled.
      assertTrue(p.until(() -> {
         if (GameState.menuPage == 0 && !ScreenManager.fadeActive) {
            p.tapItem(0, 8);
         }
         return GameState.menuPage == 5 && !ScreenManager.fadeActive;
      }, 20000));
      // Entering the first challenge starts loading at once and charges its price: 1234 minus
      // levelPrices[0].
      p.tapItem(13, 8);
      assertTrue(p.until(() -> GameState.gameState == 2, 10000));
      assertEquals(7, ScreenManager.purchaseIndex);
      assertEquals(1234 - GameState.levelPrices[0], GameState.crystals);
   }

   /** A saved hero whose armour slot is empty loads back, and a hit leaves the empty slot alone. */
   @Test
   public void heroWithAnEmptySlotComesBack() {
      // Same store directory as the first test, so mrwj_ROL is written and read in one place.
      RecordStore.setDirectory(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms"));
      Play p = Play.start();
      assertTrue(p.until(() -> GameState.gameState == 1, 30000));
      // The hero is built from an all-zero setup array with its own shooter, and slot 0 of its
      // equipment is then emptied on purpose.
      Hero hero = new Hero();
      hero.setup(new short[15]);
      hero.shooter = new FollowerActor(hero);
      hero.equipment[0] = null;
      GameState.hero = hero;
      assertTrue(SaveManager.save("mrwj_ROL"));
      // Loading replaces GameState.hero, so the hero read below is the loaded one, not the one
      // built above.
      assertTrue(SaveManager.load("mrwj_ROL"));
      Hero loaded = GameState.hero;
      assertNull(loaded.equipment[0]);
      GameState.currentLevel = 2;
      short health = loaded.stats[0];
      // The hit must lower health by exactly 10 and pass over the null slot without failing.
      loaded.adjustHealth(-10);
      assertEquals(health - 10, loaded.stats[0]);
      // Restores level 0 so that any later start begins from the first level.
      GameState.currentLevel = 0;
      p.activity.finish();
   }
}
