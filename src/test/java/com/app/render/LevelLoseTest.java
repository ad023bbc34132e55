package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.game189.sms.SMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Billing;
import yc.plane.kehuan.game.Play;

/** Level 1 (level 0 deals no damage): death, revive offer, failed results, retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class LevelLoseTest {
   /** Plays with the hero at 1 health until a hit kills it and the revive offer opens. */
   static void dieAndGetOffer(Play p) {
      assertTrue("revive offer", p.until(() -> {
         // Key 23 is sent whenever state 13 comes up, so the wait keeps moving instead of sitting
         // there until the timeout.
         if (GameState.gameState == 13) {
            p.key(23);
         }
         // Health is cut to 1 on every battle frame so that the next hit kills the hero. This
         // needs a level that deals damage, which level 0 does not.
         if (GameState.gameState == 3 && GameState.hero.stats[0] > 1) {
            GameState.hero.stats[0] = 1;
         }
         return GameState.gameState == 11 && ScreenManager.f_screenId == 16;
      }, 60000));
      // A killing hit leaves health at exactly 0, not below it.
      assertEquals(0, GameState.hero.stats[0]);
      p.idle(500);
   }

   @Test
   public void heroDiesReviveOfferDeclinedFailsAndRetryRestarts() {
      Play p = LevelPickerTest.toPicker();
      // Level 1 as a paid full version with level 0 cleared has it.
      ScreenManager.hasSms = true;
      ScreenManager.unlockFlags[1] = true;
      p.tapItem(15, 20);
      assertTrue(p.until(() -> GameState.gameState == 3 && GameState.currentLevel == 1, 30000));

      dieAndGetOffer(p);
      p.tapItem(10, 2); // revive: unpaid, the offer stays
      p.idle(1000);
      // Billing answers FAIL unless told otherwise, so the offer stays on screen 16 in state 11.
      assertEquals(Billing.FAIL, Billing.getResult());
      assertEquals(16, ScreenManager.f_screenId);
      assertEquals(11, GameState.gameState);
      // Paid (only the test can make the stand-in say so): back in battle at full health.
      SMS.setAnswerPaidForTest(true);
      try {
         p.tapItem(10, 2);
         assertTrue(p.until(() -> GameState.gameState == 3, 5000));
      } finally {
         SMS.setAnswerPaidForTest(false);
      }
      assertTrue(GameState.hero.stats[0] > 0);
      // A paid revive restores the hero to the maximum health held in stats[1].
      assertEquals(GameState.hero.stats[1], GameState.hero.stats[0]);
      assertTrue(Hero.attackActive);

      dieAndGetOffer(p);
      p.tapItem(10, 3); // decline
      assertTrue(p.until(() -> GameState.gameState == 4, 10000));
      assertTrue(GameState.levelFailed);
      assertTrue(p.until(() -> GameState.resultReady, 20000));
      // A failed level earns neither the clear medal nor the no-damage medal.
      assertFalse(GameState.achievementFlags[0] || GameState.achievementFlags[3]);

      p.tapItem(9, 24); // retry
      // Retrying does not mark level 1 cleared. The retry passes through loading (state 2) before
      // battle (state 3) returns.
      assertFalse(GameState.levelCleared[1]);
      assertTrue(p.until(() -> GameState.gameState == 2, 10000));
      assertTrue(p.until(() -> GameState.gameState == 3, 30000));
      assertEquals(1, GameState.currentLevel);
      assertEquals(GameState.hero.stats[1], GameState.hero.stats[0]);
   }
}
