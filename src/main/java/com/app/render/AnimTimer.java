/*
 * Drives per-owner particle emitters from one row of AnimData.sequences. Each entry of the row has
 * its own countdown; when it runs out, that entry's particle group is spawned on the owner and the
 * countdown and frame reload from the row. create sets up the counters sized to the row, which
 * update relies on, and release drops the owner and arrays afterwards.
 */
package com.app.render;

public final class AnimTimer {
   public static final short[][] frameTable = new short[][]{{0, 0, 0, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 4, 5, 4, 5, 4, 5}};
   public short[] timers;
   public short[] frames;
   public short index;
   public short chunkId;
   public short speed;
   public byte state;
   public byte mode;
   public byte phase;
   private Sprite owner;
   private byte[] buffer;
   public int tick = 0;

   public static final AnimTimer create(int sequence, Sprite owner) {
      AnimTimer timer = new AnimTimer();
      timer.owner = owner;
      timer.timers = new short[AnimData.sequences[sequence].length];
      timer.frames = new short[AnimData.sequences[sequence].length];
      timer.chunkId = AnimData.sequences[sequence][0][3];
      timer.index = (short)sequence;
      timer.buffer = new byte[2];
      return timer;
   }

   public final void update() {
      ++this.tick;
      switch(this.mode) {
      case 0:
         // Entries are walked from last to first. A timer at 0 fires and reloads from column 1, so
         // a delay of 3 fires once every 4 updates. While Hero.guardActive is set, the spawn is
         // skipped but the timer still reloads.
         for(int i = this.timers.length - 1; i >= 0; --i) {
            if(this.timers[i] <= 0) {
               if(!Hero.guardActive) {
                  short groupId = AnimData.sequences[this.index][i][0];
                  Particle.spawnGroup(this.owner, groupId, true);
               }

               this.timers[i] = AnimData.sequences[this.index][i][1];
               this.frames[i] = AnimData.sequences[this.index][i][2];
               this.state = 0;
            } else {
               --this.timers[i];
            }
         }
      default:
      }
   }

   public final void release() {
      this.owner = null;
      this.timers = null;
      this.buffer = null;
   }
}
