package com.app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.plane.kehuan.game.Play;

/** Level script: the trigger marker runs script 0: dialogue, choice (key 23), back to battle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class ActorManagerTest {
   @Test
   public void markerRunsDialogueAndChoice() {
      // Picking the first level runs the marker's script 0, which starts with dialogue (state 9).
      Play p = LevelPickerTest.toPicker();
      p.tapItem(15, 8);
      assertTrue(p.until(() -> GameState.gameState == 9, 40000));
      assertEquals("前方发现敌军编队，做好战斗准备！", LevelPickerTest.field(GameState.class, "dialogText"));
      // The dialogue runs as a TimedActor.
      assertTrue(GameState.currentWorld.activeActor instanceof TimedActor);
      // the text reveals, waits, then the script goes on to the question
      assertTrue(p.until(() -> GameState.gameState == 13 && GameState.dialogReady, 20000));
      assertEquals("是否立即迎战？", LevelPickerTest.field(GameState.class, "questionText"));
      assertArrayEquals(new String[] { "是", "否" }, GameState.menuItems);
      // 20 and 23 are the Android DPAD down and centre key codes: down moves to "否", centre picks
      // it.
      p.key(20);
      assertEquals(1, GameState.selectedOption);
      p.key(23);
      assertTrue(p.until(() -> GameState.gameState == 3, 5000));
      // The script keeps the picked option, 1, as its answer.
      assertEquals(1, ActorManager.answers[0]);
      // the marker keeps flag 2048, so the script does not start again
      p.idle(2000);
      assertEquals(3, GameState.gameState);
      p.activity.finish();
   }

   /** A speed marker (category 104) whose step does not divide the gap stops on its target. */
   @Test
   public void speedMarkerStopsOnTarget() {
      TimedActor marker = new TimedActor();
      // A target of 5 reached in steps of 2 gives 2, 4, then 5 rather than 6.
      marker.category = 104;
      marker.customData = new short[] { 5, 2, 0, 0 };
      GameState.scrollSpeed = 0;
      for (int i = 0; i < 3; i++) {
         marker.updateState();
      }
      assertEquals(5, GameState.scrollSpeed);
      // Once on target, a further update leaves the speed at 5, and the marker carries flag 64.
      marker.updateState();
      assertEquals(5, GameState.scrollSpeed);
      assertTrue("target reached", marker.hasFlag(64));
   }
}
