package com.app.render;

/**
 * Runs GameState.loadStep until step 99 (spawnActors) is done, yielding so drawLoading can paint.
 */
public final class LoadThread extends Thread {
   @Override
   public final void run() {
      int step = 0;
      while (step < 99) {
         try {
            // drawLoading jumps to 101 once it sees 99, so step 99 is run at once after step 98
            if (step == 98) {
               GameState.loadProgress = 99;
            }
            step = GameState.loadStep();
         } catch (Exception e) {
            // A failed step is logged and skipped.
            e.printStackTrace();
            step = GameState.loadProgress++;
         }
         if (step != 98) {
            Thread.yield();
         }
      }
   }
}
