/*
 * Plain unit tests for Input's static latch, which is reset and updated before each test so no
 * state leaks between tests. press records a request that update latches for exactly one frame, so
 * isPressed is true only in the frame after the press. setKeys, combined with keys, tracks which
 * keys are held. mapKey folds direction and digit codes onto shared bits.
 */
package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The input latch every screen reads: presses last one frame, held keys, the key map. */
public class InputTest {
   @Before
   public void clean() {
      Input.reset();
      Input.update();
   }

   @Test
   public void aPressIsSeenForExactlyOneFrame() {
      Input.press(4096);
      // A press is seen only after update copies it into the current frame.
      assertFalse("not before the frame latches it", Input.isPressed(4096));
      Input.update();
      assertTrue(Input.isPressed(4096));
      assertTrue(Input.anyPressed());
      Input.update();
      assertFalse(Input.isPressed(4096));
      assertFalse(Input.anyPressed());
   }

   @Test
   public void aTapReleasedBeforeTheNextFrameIsNotLost() {
      Input.press(16512); // pointerPressed
      // Calling clear before update must not drop the press, or a tap released between two frames
      // would be lost.
      Input.clear(); // pointerReleased
      Input.update();
      assertTrue(Input.isPressed(16512));
   }

   @Test
   public void aHeldKeyIsPressedOnceAndHeldUntilReleased() {
      Input.setKeys(Input.keys = Input.mapKey(1) | Input.keys);
      Input.update();
      assertTrue(Input.isPressed(1) && Input.isHeld(1));
      Input.setKeys(Input.keys = Input.mapKey(3) | Input.keys);
      Input.update();
      // Only newly set bits count as pressed, so key 1 stays held but is not reported as pressed
      // again.
      assertFalse("the held key is not pressed again", Input.isPressed(1));
      assertTrue(Input.isPressed(4) && Input.isHeld(1 | 4));
      Input.setKeys(Input.keys = ~Input.mapKey(1) & Input.keys);
      Input.update();
      assertFalse(Input.isHeld(1));
      assertTrue(Input.isHeld(4));
      Input.reset();
      assertEquals(0, Input.keys);
      assertFalse(Input.isHeld(4));
   }

   @Test
   public void keyMap() {
      int[][] same = { { 1, '2' }, { 2, '8' }, { 3, '4' }, { 4, '6' }, { '*', '#' } };
      for (int[] s : same) {
         assertEquals(Input.mapKey(s[0]), Input.mapKey(s[1]));
      }
      assertEquals(1 | 2 | 4 | 8, Input.mapKey(1) | Input.mapKey(2) | Input.mapKey(3) | Input.mapKey(4));
      assertTrue("centre confirms and selects", (Input.mapKey(5) & 20608) != 0 && (Input.mapKey(5) & 16512) != 0);
      assertEquals(4096, Input.mapKey(6));
      assertEquals(8192, Input.mapKey(7));
      assertEquals(128, Input.mapKey('5'));
      assertEquals(0, Input.mapKey('x'));
   }
}
