package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** Battle on level 2 (unlocked by the test): steering, shots, hits, pickups, HUD buttons, pause. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class BattleTest {
   static boolean shots(int from, int to) {
      // Whether any slot in from..to-1 holds a live particle.
      for (int i = from; i < to; i++) {
         if (GameState.particles[i] != null) {
            return true;
         }
      }
      return false;
   }

   static void tap(Play p, int item) {
      p.tapItem(4, item);
   }

   /** Starts level 2 (unlocked by the test, so hits cost health) and answers its opening choice. */
   static Play toBattle() {
      Play p = LevelPickerTest.toPicker();
      // Unlocked before picking, so level 2 can be chosen.
      ScreenManager.unlockFlags[2] = true;
      p.tapItem(15, 29);
      p.tapItem(15, 8);
      // Level 2 opens with a choice, answered with DPAD centre (23).
      assertTrue(p.until(() -> GameState.gameState == 13 && GameState.dialogReady, 40000));
      p.key(23);
      assertTrue(p.until(() -> GameState.gameState == 3, 5000));
      return p;
   }

   @Test
   public void battleRuns() throws Exception {
      Play p = toBattle();
      Hero hero = GameState.hero;
      int x = hero.posX;
      // A drag from x 192 to 100 moves the hero more than 50 pixels left.
      p.drag(192, 300, 100, 250);
      assertTrue("hero follows the drag", hero.posX < x - 50);
      // hero shots use pool slots 300-499, monster shots 0-299
      assertTrue(p.until(() -> shots(300, 500) && shots(0, 300), 20000));
      assertTrue("crystal picked up", p.until(() -> GameState.crystals > 0, 30000));
      // The shield is kept empty, so hits cost health.
      assertTrue("hit", p.until(() -> (ScreenManager.fedAmount = 0) == 0 && hero.stats[0] < 1000, 40000));
      tap(p, 15);
      // Using the lightning leaves a count of 1; it is then emptied so the next tap shows the
      // empty hint.
      assertEquals(1, Hero.itemCounts[8]);
      Hero.itemCounts[8] = 0;
      // Waits for the lightning to end, so the second tap is judged on the empty count alone.
      assertTrue(p.until(() -> !Hero.lightningActive, 10000));
      tap(p, 15);
      assertEquals("闪电风暴数量为零，可去兑换!", GameState.hintText);
      tap(p, 14);
      assertEquals(1, Hero.itemCounts[4]);
      Hero.itemCounts[4] = 0;
      // The same for the prism ray, whose run is timed by itemTimers[4].
      assertTrue(p.until(() -> Hero.itemTimers[4] <= 0, 10000));
      tap(p, 14);
      assertEquals("棱镜射线数量为零，可去兑换!", GameState.hintText);
      tap(p, 16);
      assertTrue(p.until(() -> ScreenManager.dialogPhase == 2, 5000));
      // Unlocked so that item 21 can change the wingman, seen as frame 1.
      ScreenManager.unlockedFlags[1] = true;
      tap(p, 21);
      assertTrue(p.until(() -> ScreenManager.dialogPhase == 2 && hero.shooter.frame == 1, 5000));
      // Item 7 opens the pause menu, screen 5, where the battle stands still.
      tap(p, 7);
      assertTrue(p.until(() -> GameState.gameState == 11 && ScreenManager.f_screenId == 5
            && !ScreenManager.fadeActive, 10000));
      shieldHitAndWingmanChange(hero);
      pauseItem(p, 2);
      assertTrue(p.until(() -> open("modeOpenA") && !ScreenManager.fadeActive, 5000));
      p.tapItem(6, 6);
      assertTrue(p.until(() -> !open("modeOpenA") && !ScreenManager.fadeActive, 5000));
      pauseItem(p, 3);
      assertTrue(p.until(() -> open("modeOpenB") && !ScreenManager.fadeActive, 5000));
      p.tapItem(7, 2);
      assertTrue(p.until(() -> !open("modeOpenB") && !ScreenManager.fadeActive, 5000));
      pauseItem(p, 4);
      assertTrue(open("modeOpenC"));
      p.tapItem(10, 2);
      // The last confirm returns to the main menu, page 0 of state 1.
      assertTrue(p.until(() -> GameState.gameState == 1 && GameState.menuPage == 0, 10000));
      p.activity.finish();
   }

   /** The angle toward the hero that homing shots take: the lookup reaches both table ends. */
   @Test
   public void aimAnglesHitTheTableEnds() {
      // Equal components give 45 degrees.
      assertEquals(45, GraphicsUtil.computeAngle(100, 100));
      // 143 / 4096 is tan 2 degrees
      assertEquals(2, GraphicsUtil.computeAngle(4096, 143));
   }

   /**
    * On the pause menu, where the battle stands still: a hostile shot that the shield covers in
    * part, and the HP bar after it, then a wingman type change while a longer sequence's timers
    * still run.
    */
   static void shieldHitAndWingmanChange(Hero hero) throws Exception {
      Particle shot = new Particle();
      shot.damage = 3;
      shot.bounds = hero.hitBox.clone();
      shot.state = 2; // already in its end frames
      // Cleared so the hit is not skipped.
      hero.invulnTicks = 0;
      Hero.attackActive = false;
      ScreenManager.fedAmount = 40;
      short health = hero.stats[0];
      Field bar = ScreenManager.class.getDeclaredField("barWidth");
      bar.setAccessible(true);
      // Set to -1 so the check below proves the width was recomputed.
      bar.set(null, (short) -1);
      // attackTarget is private and is called through reflection.
      Method attack = Particle.class.getDeclaredMethod("attackTarget", Sprite.class);
      attack.setAccessible(true);
      attack.invoke(shot, hero);
      // 40 covers 1 of the 3 points and 10 of the next: only the rest, -50 / 30, reaches health
      assertEquals(0, ScreenManager.fedAmount);
      assertEquals(health - 1, hero.stats[0]);
      // The HP bar shows what is left of the maximum, which the worn armour may have lowered: a
      // hit does not always shorten it.
      assertEquals(ScreenManager.f_hpWidth * hero.stats[0] / hero.stats[1], bar());

      // The third timer of a three-entry sequence runs out first; type 0's sequence has one entry.
      FollowerActor gun = hero.shooter;
      // Type 0 must replace these three timers with its own single entry.
      gun.cooldowns = new short[] { 5, 5, -1 };
      gun.setAnim((short) 0);
      gun.move();
      assertEquals(1, gun.cooldowns.length);
      assertEquals(AnimData.sequences[16][0][1], gun.cooldowns[0]);
   }

   static short bar() {
      return (Short) LevelPickerTest.field(ScreenManager.class, "barWidth");
   }

   static boolean open(String panel) {
      return (Boolean) LevelPickerTest.field(ScreenManager.class, panel);
   }

   /** The pause menu: the first tap selects a row, the second opens it. */
   static void pauseItem(Play p, int row) {
      // Pause rows are items row + 3 of view 5, so row 1 is item 4.
      p.tapItem(5, row + 3);
      p.tapItem(5, row + 3);
   }
}
