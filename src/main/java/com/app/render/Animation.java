package com.app.render;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation chunk (/bin/split/<id>.a). Actions hold frames; frames[a][f] is {ticks, event,
 * arg, left, top, right, bottom} followed by one (sheet id, image, x, y) group per image drawn, x
 * and y being the image's top-left corner relative to the anchor. A state is byte[2] {frame,
 * tick}; advancing past the last tick of the last frame wraps it to {0, 0}.
 */
public final class Animation {
   public short[] spriteIds;
   public short actionCount;
   public short animationCount;
   private short[][] moves;
   private short[][][] frames;

   public static final Animation readAnimation(DataInputStream in) throws IOException {
      Animation anim = new Animation();
      anim.spriteIds = new short[in.readShort()];
      for(int i = 0; i < anim.spriteIds.length; ++i) {
         anim.spriteIds[i] = in.readShort();
      }

      // Both counts hold the same value.
      anim.animationCount = anim.actionCount = in.readShort();
      anim.moves = new short[anim.actionCount][2];
      anim.frames = new short[anim.actionCount][][];
      for(int a = 0; a < anim.actionCount; ++a) {
         anim.moves[a][0] = in.readShort();
         anim.moves[a][1] = in.readShort();
         anim.frames[a] = new short[in.readShort()][];
         for(int f = 0; f < anim.frames[a].length; ++f) {
            // A frame is 7 header shorts plus 4 per image, so a frame drawing two images has 15
            // shorts.
            short[] frame = anim.frames[a][f] = new short[in.readShort()];
            for(int k = 0; k < frame.length; ++k) {
               frame[k] = in.readShort();
            }
         }
      }

      return anim;
   }

   /**
    * Draws frame f of action a at (x, y); flipH mirrors it about the anchor.
    */
   public final void draw(Graphics g, int a, int f, int x, int y, boolean flipH) {
      short[] frame = this.frames[a][f];
      // k starts past the 7-short header and steps one image group at a time.
      for(int k = 7; k < frame.length; k += 4) {
         // The sheet must already be loaded into GameUtil.sprites, or this throws.
         Image img = GameUtil.sprites[frame[k]].images[frame[k + 1]];
         if(flipH) {
            // Transform 2 is Sprite.TRANS_MIRROR. With offset 10 and width 20 at x = 100, the
            // image covers 110 to 130 unflipped and 70 to 90 flipped.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x - frame[k + 2] - img.getWidth(), y + frame[k + 3], 0);
         } else {
            g.drawImage(img, x + frame[k + 2], y + frame[k + 3], 0);
         }
      }

   }

   /**
    * Draws the frame the state names, then advances the state one tick.
    */
   public final void draw(Graphics g, int a, byte[] state, int x, int y, boolean flipH) {
      // The drawn frame is the one the state held on entry. The advance shows on the next call.
      this.draw(g, a, state[0], x, y, flipH);
      this.update(a, state);
   }

   public final void drawFrame(Graphics g, int a, int f, int x, int y, boolean flipH) {
      this.draw(g, a, f, x, y, flipH);
   }

   public final void drawFixedFrame(Graphics g, int a, int f, int x, int y, boolean flipH) {
      this.draw(g, a, f, x, y, flipH);
   }

   public final void drawFrame(Graphics g, int a, byte[] state, int x, int y, boolean flipH) {
      this.draw(g, a, state, x, y, flipH);
   }

   public final void drawWithState(Graphics g, int a, byte[] state, int x, int y, boolean flipH) {
      this.draw(g, a, state, x, y, flipH);
   }

   public final void update(int a, byte[] state) {
      // The tick counts up before the test, so a frame of 3 ticks shows for 3 updates. A frame of
      // 0 or 1 tick still shows for one.
      if(++state[1] >= this.frames[a][state[0]][0]) {
         state[1] = 0;
         if(++state[0] >= this.frames[a].length) {
            state[0] = 0;
         }
      }

   }

   public final void nextFrame(int a, byte[] state) {
      this.update(a, state);
   }

   public final void advance(int a, byte[] state) {
      this.update(a, state);
   }

   public final void computeFrameIndices(int a, byte[] state) {
      this.update(a, state);
   }

   /**
    * Copies the frame's box {left, top, right, bottom}, relative to the anchor, into box.
    */
   public final void fillFrameBox(int a, int f, short[] box) {
      // box needs at least 4 entries.
      System.arraycopy(this.frames[a][f], 3, box, 0, 4);
   }

   public final void getFrameBox(int a, int f, short[] box) {
      this.fillFrameBox(a, f, box);
   }

   public final int getFrameCount(int a) {
      return this.frames[a].length;
   }

   /**
    * The frame's length in ticks.
    */
   public final int getFrameEnd(int a, int f) {
      return this.frames[a][f][0];
   }

   public final int getFrameLength(int a, int f) {
      return this.getFrameEnd(a, f);
   }

   /**
    * A key frame carries an event code of 0 or more.
    */
   public final boolean isActionFrame(int a, int f) {
      // A negative event code means the frame has no event.
      return this.frames[a][f][1] >= 0;
   }

   public final boolean isKeyFrame(int a, int f) {
      return this.isActionFrame(a, f);
   }

   public final int getEventCode(int a, int f) {
      return this.frames[a][f][1];
   }

   public final int getEventArg(int a, int f) {
      return this.frames[a][f][2];
   }

   /**
    * A key frame's own effect: frames carry none.
    */
   public final void onKeyFrame(int a, int f) {
   }

   public final void applyFrame(int a, int f) {
      this.onKeyFrame(a, f);
   }

   /**
    * The action's motion per tick.
    */
   public final short getOffsetX(int a) {
      return this.moves[a][0];
   }

   public final short getOffsetY(int a) {
      return this.moves[a][1];
   }

   public final short getFrameWidth(int a) {
      return this.getOffsetX(a);
   }

   public final short getFrameHeight(int a) {
      return this.getOffsetY(a);
   }

   /**
    * The length of action a in ticks (Hero keeps it as the invulnerability after a bomb).
    */
   public final int getActionTicks(int a) {
      int ticks = 0;
      for(int f = 0; f < this.frames[a].length; ++f) {
         // Frames of 3, 3 and 4 ticks give 10.
         ticks += this.frames[a][f][0];
      }

      return ticks;
   }

   /**
    * Sets bit id (word id / 64, bit id % 64) for every sheet this chunk draws from.
    */
   public final void markUsed(long[] bits) {
      for(int i = 0; i < this.spriteIds.length; ++i) {
         // Sheet id 70 sets bit 6 of word 1. bits must reach the word of the highest id.
         bits[this.spriteIds[i] / 64] |= 1L << this.spriteIds[i] % 64;
      }

   }

   public final void release() {
      // spriteIds is kept, so markUsed still works. Drawing, updating or reading frames afterwards
      // throws.
      this.moves = null;
      this.frames = null;
   }
}
