/*
 * Keeps a fixed table of play slots: add fills the first free slot with five values and a fresh
 * two-byte state, while remove and clear free slots. slotData and slotStates start null and need
 * equal-length arrays before any call.
 */
package com.app.render;

public final class PlayList {
   public short[][] slotData = null;
   public byte[][] slotStates = null;

   /**
    * Returns the slot index, or -1 after logging through ErrorLog when every slot is taken.
    */
   public final byte add(short animId, short actionId, short posX, short posY, short option) {
      int slot = 0;

      while(slot < this.slotData.length) {
         if (this.slotData[slot] != null) {
            ++slot;
            slot = (byte)slot;
         } else {
            this.slotData[slot] = new short[5];
            this.slotStates[slot] = new byte[2];
            this.slotData[slot][0] = animId;
            this.slotData[slot][1] = actionId;
            this.slotData[slot][2] = posX;
            this.slotData[slot][3] = posY;
            this.slotData[slot][4] = option;
            return (byte)slot;
         }
      }

      ErrorLog.error("AniPlayer >> playList 已满!");
      slot = -1;
      return (byte)slot;
   }

   public final void clear() {
      for(int slot = 0; slot < this.slotData.length; ++slot, slot = (byte)slot) {
         this.slotData[slot] = null;
         this.slotStates[slot] = null;
      }

   }

   /**
    * Negative slots, such as -1 from a full add, and indices past the end are ignored.
    */
   public final void remove(int slot) {
      if (slot >= 0) {
         if (slot >= this.slotData.length) {
            return;
         }

         this.slotData[slot] = null;
         this.slotStates[slot] = null;
      }

   }
}
