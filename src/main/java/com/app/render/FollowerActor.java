package com.app.render;

import javax.microedition.lcdui.Graphics;

/**
 * Follows a target sprite, easing towards it each move and firing timed spawn groups.
 */
public final class FollowerActor extends Sprite {
   public short pendingAnim = -1;
   private Sprite target;
   public short[] cooldowns;

   public FollowerActor(Sprite target) {
      this.stats = new short[12];
      this.animFrames = new byte[2];
      this.target = target;
      this.baseLevel = 0;
      this.frameSet = 8;
      // The sequence index is planeType * 3 + 16 + baseLevel, so plane type 1 with level 0 gives
      // sequence 19.
      this.cooldowns = new short[AnimData.sequences[GameState.planeType * 3 + 16 + this.baseLevel].length];
   }

   @Override
   public final void render(Graphics g, int x, int y) {
      GameUtil.chunkHeaders[this.frameSet].drawFrame(g, this.frame, this.animFrames[0], x, y, false);
   }

   public final void setAnim(short frame) {
      this.frame = frame;
      this.pendingAnim = -1;
   }

   public final void move() {
      // The moves below add 3 to the size and then divide by 4. For example dx = 10 gives
      // 13 >> 2 = 3, and dx = -10 gives -13 / 4 = -3. A zero distance does not move.
      int dx = this.target.posX - this.posX;
      int dy = this.target.posY - this.posY;
      int base = this.posX;
      // close a quarter of the distance to the target, rounded away from zero
      if(dx >= 0) {
         dx += 3;
         dx >>= 2;
      } else {
         dx -= 3;
         dx /= 4;
      }

      this.posX = (short)(base + dx);
      base = this.posY;
      if(dy >= 0) {
         dy += 3;
         dy >>= 2;
      } else {
         dy -= 3;
         dy /= 4;
      }

      this.posY = (short)(base + dy);
      GameUtil.chunkHeaders[this.frameSet].advance(this.frame, this.animFrames);

      for(int i = 0; i < this.cooldowns.length; ++i) {
         // Cooldowns only drop below zero after counting down from 0. The first time this happens
         // it fixes pendingAnim, reallocates the array and goes on from the new sequence's first
         // entry.
         if(this.cooldowns[i] < 0) {
            if(this.pendingAnim < 0) {
               this.pendingAnim = (short)(this.frame * 3 + 16);
               this.cooldowns = new short[AnimData.sequences[this.frame * 3 + 16].length];
               i = 0;
            }

            Particle.spawnGroup(this, AnimData.sequences[this.pendingAnim][i][0], true);
            this.cooldowns[i] = AnimData.sequences[this.pendingAnim][i][1];
         } else {
            --this.cooldowns[i];
         }
      }

      // Applies the frame only while the second animation byte is 0.
      if(this.animFrames[1] == 0) {
         GameUtil.chunkHeaders[this.frameSet].applyFrame(this.frame, this.animFrames[0]);
      }

   }

   /**
    * Only the stored level changes. The cooldown array keeps its current size.
    */
   public final void setBaseLevel(short baseLevel) {
      this.baseLevel = baseLevel;
      this.pendingAnim = -1;
   }
}
