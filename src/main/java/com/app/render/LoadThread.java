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
            step = GameState.loadStep();
         } catch (Exception e) {
            // A failed step is logged and skipped.
            e.printStackTrace();
            // The post-increment stores the count before the bump in step and moves loadProgress
            // past the failed step.
            step = GameState.loadProgress++;
         }
         Thread.yield();
      }
   }
}
