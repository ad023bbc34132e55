package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Billing;
import yc.plane.kehuan.game.Play;

/** Level 0 played to the boss's death, the results and the full-version check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class LevelWinTest {

   @Test
   public void bossDiesResultsCountAndLevelTwoStaysLockedUnpaid() {
      Play p = LevelPickerTest.toPicker();
      p.tapItem(15, 8);
      assertTrue(p.until(() -> GameState.gameState == 3, 30000));
      assertTrue("stage end", p.until(() -> {
         // As in LevelLoseTest, key 23 keeps state 13 from stalling the run.
         if (GameState.gameState == 13) {
            p.key(23);
         }
         return GameState.gameState == 4;
      }, 80000));
      boolean bossDead = false;
      for (Sprite a : GameState.actors) {
         // The boss is the PathEnemy, and it counts as dead at exactly 0 health.
         bossDead |= a instanceof PathEnemy && a.stats[0] == 0;
      }
      assertTrue(bossDead);
      assertFalse(GameState.levelFailed);

      assertTrue(p.until(() -> GameState.resultReady, 20000));
      assertTrue(GameState.killCount > 0 && GameState.score > 0);
      assertEquals(GameState.killCount, GameState.shownKills);
      // Level 0 deals no damage, so the damage shown is 0.
      assertEquals(0, GameState.shownDamage);
      assertEquals(GameState.damageTaken, GameState.shownDamage);
      assertEquals(GameState.score, GameState.shownScore);
      // Medals: cleared and no damage (level 0), not the challenge one; they wait in the shop.
      assertTrue(GameState.achievementFlags[0] && GameState.achievementFlags[3]);
      assertFalse(GameState.achievementFlags[1]);
      assertTrue(GameState.shopUnlocked[0][0] && GameState.shopUnlocked[0][3]);
      // Flag 2 is set exactly when kills reach 99% of the total, using integer division. For
      // example, 150 enemies need 150 * 99 / 100 = 148 kills.
      assertEquals(GameState.killCount >= GameState.totalEnemies * 99 / 100, GameState.achievementFlags[2]);

      // "Next": level 0 is marked cleared and saved, then the full-version check answers unpaid.
      p.tapItem(9, 24);
      p.idle(2000);
      // Billing answers unpaid by default, so hasSms stays false.
      assertEquals(Billing.FAIL, Billing.getResult());
      assertEquals(Billing.billing_ACTIVE, Billing.curBillingID);
      assertFalse(ScreenManager.hasSms);
      assertEquals(4, GameState.gameState);
      assertEquals(0, GameState.currentLevel);
      assertTrue(GameState.levelCleared[0] && ScreenManager.unlockFlags[1]);

      // What the results tap saved: reload it over cleared statics through the game's load.
      GameState.levelCleared[0] = false;
      ScreenManager.unlockFlags[1] = false;
      GameState.shopUnlocked[0][0] = false;
      assertTrue(SaveManager.load("mrwj_SCORE"));
      assertTrue(GameState.levelCleared[0] && ScreenManager.unlockFlags[1] && GameState.shopUnlocked[0][0]);

      // "Next" after the last normal level (6), full version: no level follows, the results stay.
      ScreenManager.hasSms = true;
      // Only currentLevel changes here. The results screen stays up (resultReady) for the second
      // tap.
      GameState.currentLevel = 6;
      assertTrue(p.until(() -> GameState.resultReady, 5000));
      p.tapItem(9, 24);
      p.idle(2000);
      assertEquals(4, GameState.gameState);
      assertEquals(6, GameState.currentLevel);
   }

   /** With the game paused: the boss's defeat respawns a range of actors into a full table. */
   @Test
   public void bossDefeatWithNoFreeSlotStillEndsTheStage() {
      Play p = LevelPickerTest.toPicker();
      p.tapItem(15, 8);
      assertTrue(p.until(() -> GameState.gameState == 3, 30000));
      // Pausing stops frames from advancing, so the boss can be driven by hand below.
      p.controller.pause();
      p.idle(200);
      PathEnemy boss = null;
      int monster = 0;
      // The loop runs downward and skips slot 0, so it keeps the lowest-index PathEnemy and
      // Monster.
      for (int i = GameState.actors.length - 1; i > 0; i--) {
         Sprite a = GameState.actors[i];
         boss = a instanceof PathEnemy ? (PathEnemy) a : boss;
         monster = a instanceof Monster ? i : monster;
      }
      // Every empty slot from actorCount on is filled, leaving no free slot for the respawn.
      for (int i = GameState.currentScene.actorCount; i < GameState.actors.length; i++) {
         if (GameState.actors[i] == null) {
            GameState.actors[i] = new Monster();
         }
      }
      assertTrue(boss != null && monster > 0);
      // customData 23 and 24 bound the range of actors to respawn, starting at a slot that is
      // already filled.
      boss.customData[23] = (short) monster;
      boss.customData[24] = (short) (monster + 1);
      boss.setState((byte) 1);
      boss.stepCount = 1;
      boss.animFrames[0] = 0;
      boss.animFrames[1] = 0;
      assertFalse(GameState.endingCountdown);
      // Even with no free slot, the frame end must start the ending countdown and set
      // customData[23] to -1.
      boss.onFrameEnd();
      assertTrue(GameState.endingCountdown);
      assertEquals(-1, boss.customData[23]);
      // The game thread stops, and the next start in this class begins unpaused.
      p.controller.stop().destroy();
      // These statics outlive this test, so they are reset for the next start in this class.
      GameState.gamePaused = false;
      GameState.endingCountdown = false;
   }
}
