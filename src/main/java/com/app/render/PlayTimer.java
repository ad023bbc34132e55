package com.app.render;

/**
 * Time of the last battle start; nothing reads it.
 */
public final class PlayTimer {
   public static long startTime;

   public static final void reset() {
      // Zero means no battle has started since the last reset.
      startTime = 0L;
   }

   public static final void start() {
      startTime = System.currentTimeMillis();
   }
}
