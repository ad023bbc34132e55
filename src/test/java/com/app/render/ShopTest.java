/*
 * Opens the hangar from the level picker and buys items through its confirm dialog. Crystal
 * exchanges are checked both when the player has enough crystals and when too few leave everything
 * unchanged. Paid items grant nothing while the SMS stub answers unpaid, and only the chosen item
 * unlocks when it answers paid.
 */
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

/** Hangar: crystal exchanges with enough and too few crystals; paid items only when paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class ShopTest {
   /** Selects shop item, opens its dialog, confirms, and waits for the dialog to close. */
   static void buy(Play p, int item) {
      // Shop item n is entry n + 5 of frame 12, and two taps on it raise the pending purchase;
      // entry 2 of frame 10 confirms, and the helper returns only once the dialog has closed.
      p.tapItem(12, item + 5);
      p.tapItem(12, item + 5);
      assertTrue(ScreenManager.purchasePending);
      p.tapItem(10, 2);
      assertTrue(p.until(() -> !ScreenManager.purchasePending, 5000));
   }

   @Test
   public void shopBuysAndChecksPayment() {
      Play p = LevelPickerTest.toPicker();
      // Entry 32 of the picker's frame switches to screen 12, the hangar.
      p.tapItem(15, 32);
      assertTrue(p.until(() -> GameState.gameState == 11 && ScreenManager.f_screenId == 12
            && !ScreenManager.fadeActive, 20000));
      // 1999 crystals are too few for item 1, so only the hint changes while the crystals and
      // itemCounts[8] stay as they were.
      GameState.crystals = 1999;
      buy(p, 1);
      assertEquals("水晶不足,请购买！", GameState.hintText);
      assertEquals(1999, GameState.crystals);
      assertEquals(0, Hero.itemCounts[8]);
      // Item 2 costs 2000 here: 2500 - 2000 leaves 500, and it sets itemCounts[4] to 5.
      GameState.crystals = 2500;
      buy(p, 2);
      assertEquals(500, GameState.crystals);
      assertEquals(5, Hero.itemCounts[4]);
      // unpaid: the crystal pack and a wingman grant nothing
      buy(p, 0);
      assertEquals(Billing.FAIL, Billing.sms_value);
      assertEquals(500, GameState.crystals);
      buy(p, 3);
      assertEquals(Billing.FAIL, Billing.sms_value);
      assertFalse(ScreenManager.unlockedFlags[0]);
      // The paid answer is reset in finally, so a failed buy cannot leave later tests seeing paid.
      SMS.setAnswerPaidForTest(true);
      try {
         buy(p, 4);
      } finally {
         SMS.setAnswerPaidForTest(false);
      }
      assertEquals(Billing.SUCCEED, Billing.sms_value);
      assertTrue(ScreenManager.unlockedFlags[1]);
      // Only the wingman bought, slot 1, is unlocked.
      assertFalse(ScreenManager.unlockedFlags[0] || ScreenManager.unlockedFlags[2]);
      p.activity.finish();
   }
}
