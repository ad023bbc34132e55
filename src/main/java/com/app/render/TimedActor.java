/*
 * Sprite subclass whose per-tick behaviour depends on category: 100 calls tryActivate, 104 steps
 * GameState.scrollSpeed toward a configured value and retires once that value is reached.
 */
package com.app.render;

public final class TimedActor extends Sprite {
   public boolean enabled = false;

   @Override
   public final void applyData(short[] data) {
      super.applyData(data);
      switch(this.category) {
      case 104:
         this.customData = new short[4];
         // Needs at least 19 values; customData[0] becomes the target speed, [1] the step (0 means
         // 1) and [3] a nonzero scrollStepX.
         System.arraycopy(data, 15, this.customData, 0, 4);
      default:
      }
   }

   @Override
   public final boolean updateState() {
      switch(this.category) {
      case 100:
         this.tryActivate();
         break;
      case 104:
         // Moves the scroll speed one step toward the configured value, stopping on it
         if (GameState.scrollSpeed == this.customData[0]) {
            this.retire();
         } else if (GameState.scrollSpeed < this.customData[0]) {
            if (this.customData[1] != 0) {
               // min and max stop at the target: speed 2, target 7, step 3 gives 5, then 7, and
               // the next call retires.
               GameState.scrollSpeed = Math.min(GameState.scrollSpeed + this.customData[1], this.customData[0]);
            } else {
               ++GameState.scrollSpeed;
            }
         } else if (this.customData[1] != 0) {
            GameState.scrollSpeed = Math.max(GameState.scrollSpeed - this.customData[1], this.customData[0]);
         } else {
            --GameState.scrollSpeed;
         }

         if (this.customData[3] != 0) {
            StageData.scrollStepX = this.customData[3];
         }
      }

      return true;
   }
}
