/*
 * Unit tests for Animation, built from a chunk of shorts written in memory and fed to
 * readAnimation, so no asset file is needed. The two-byte state array holds the frame index and
 * the tick within that frame. One test steps the state through every tick until it wraps. The
 * other reads a key frame's event code, argument and box, the action's Y offset and the used-image
 * bit.
 */
package com.app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The frame/tick state of Animation and its key frames, read from a chunk written here. */
public class AnimationTest {
   /** One action of two frames: 2 ticks (event -1), then 1 tick (event 3), moving 0,-4 a tick. */
   private static Animation chunk() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      short[] data = { 1, 7, 1, 0, -4, 2, 7, 2, -1, 0, -5, -5, 5, 5, 7, 1, 3, 9, -6, -6, 6, 6 };
      for (short s : data) {
         out.writeShort(s);
      }
      return Animation.readAnimation(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
   }

   @Test
   public void stateWrapsToZeroAfterLastTickOfLastFrame() throws Exception {
      Animation a = chunk();
      byte[] state = { 0, 0 };
      a.update(0, state);
      // After one update, frame 0 is on its second tick; the next update moves on to frame 1, tick
      // 0.
      assertArrayEquals(new byte[] { 0, 1 }, state);
      a.update(0, state);
      assertArrayEquals(new byte[] { 1, 0 }, state);
      a.update(0, state);
      assertArrayEquals(new byte[] { 0, 0 }, state);
      // Three ticks in all: 2 for frame 0 plus 1 for frame 1.
      assertEquals(3, a.getActionTicks(0));
   }

   @Test
   public void keyFramesCarryEventAndBox() throws Exception {
      Animation a = chunk();
      assertFalse(a.isActionFrame(0, 0));
      assertTrue(a.isActionFrame(0, 1));
      assertEquals(3, a.getEventCode(0, 1));
      assertEquals(9, a.getEventArg(0, 1));
      short[] box = new short[4];
      a.fillFrameBox(0, 1, box);
      assertArrayEquals(new short[] { -6, -6, 6, 6 }, box);
      assertEquals(-4, a.getOffsetY(0));
      long[] bits = new long[1];
      a.markUsed(bits);
      assertEquals(1L << 7, bits[0]);
   }
}
