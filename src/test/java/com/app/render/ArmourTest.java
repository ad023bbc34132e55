/*
 * A Robolectric test that opens the armour screen from the battle's pause menu, buys one armour
 * upgrade, then is refused the next. Helpers read ScreenManager's private dialog state through
 * LevelPickerTest.field. whiteBeside counts white pixels on each side of the dialog box, within
 * its text rows, to show that wrapped text never reaches outside the box. Crystals are set
 * directly to 300, and the first upgrade leaves 0.
 */
package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** Hangar armour from the pause menu: an upgrade bought with enough crystals, refused with too few. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class ArmourTest {
   static boolean dialogOpen() {
      return (Boolean) LevelPickerTest.field(ScreenManager.class, "armorMenuOpen");
   }

   static String dialog() {
      return (String) LevelPickerTest.field(ScreenManager.class, "dialogText");
   }

   /** White pixels beside the dialog box (10, 0) in the rows of its text frame (10, 4). */
   static int whiteBeside(Bitmap screen) {
      short[] box = AnimRenderer.getFrameRect(10, 0), text = AnimRenderer.getFrameRect(10, 4);
      // The left strip runs from x 0 to the box's left edge and the right strip from its right
      // edge to the 384-pixel screen width set by the w384dp mdpi qualifier, both over the text
      // frame's rows.
      return MainMenuTest.count(screen, 0, text[1], box[0], text[3], (i, j) -> 0xFFFFFFFF)
            + MainMenuTest.count(screen, box[0] + box[2], text[1], 384 - box[0] - box[2], text[3], (i, j) -> 0xFFFFFFFF);
   }

   @Test
   public void armourUpgrades() {
      Play p = BattleTest.toBattle();
      assertTrue(p.until(() -> !ScreenManager.fadeActive, 10000));
      p.tapItem(4, 7);
      assertTrue(p.until(() -> GameState.gameState == 11 && ScreenManager.f_screenId == 5
            && !ScreenManager.fadeActive, 10000));
      BattleTest.pauseItem(p, 1);
      assertTrue(p.until(() -> ScreenManager.f_screenId == 2 && !ScreenManager.fadeActive, 10000));
      GameState.crystals = 300;
      p.tapItem(2, 4);
      assertEquals(1, ScreenManager.armorIndex);
      assertFalse("first tap only selects", dialogOpen());
      Bitmap before = p.screen();
      p.tapItem(2, 4);
      assertTrue(dialogOpen());
      assertTrue(dialog(), dialog().contains("[C=6]0[/C]-->[C=2]1[/C]") && dialog().contains("[C=6]300[/C]"));
      // Counts taken before and after the dialog opens must match: any dialog text drawn outside
      // the box would change the count.
      assertEquals("the text wraps inside the dialog box", whiteBeside(before), whiteBeside(p.screen()));
      p.tapItem(10, 2);
      assertTrue(p.until(() -> ScreenManager.armorLevel[1] == 1 && !dialogOpen(), 5000));
      assertEquals(0, GameState.crystals);
      // the next level is refused with no crystals left
      p.tapItem(2, 4);
      assertTrue(dialogOpen());
      p.tapItem(10, 2);
      assertTrue(p.until(() -> "能量块不足！".equals(GameState.hintText), 5000));
      // The pause gives a late purchase time to show before the crystals and levels are checked.
      p.idle(300);
      assertEquals(0, GameState.crystals);
      assertEquals(1, ScreenManager.armorLevel[1]);
      // Only armour 1 changed; pieces 0 and 2 are still at level 0.
      assertEquals(0, ScreenManager.armorLevel[0] + ScreenManager.armorLevel[2]);
      p.activity.finish();
   }
}
