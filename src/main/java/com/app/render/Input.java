package com.app.render;

/**
 * Key and touch latch: a press is seen by isPressed for exactly one frame, from one update() to
 * the next.
 */
public final class Input {
   /** Held key bits, kept by GameState's keyPressed and keyReleased. */
   public static int keys;
   private static int held;
   private static int pending;
   private static int pressed;

   /**
    * Key code (already made positive) to mask: 1 up, 2 down, 4 left, 8 right, 32/64/256/512 the
    * diagonals, 16|16384 fire, 128 action, 4096 left soft, 8192 right soft, 1024 and 2048 the
    * extra actions.
    */
   public static final int mapKey(int code) {
      switch (code) {
      case 1:
      case '2':
         return 1;
      case 2:
      case '8':
         return 2;
      case 3:
      case '4':
         return 4;
      case 4:
      case '6':
         return 8;
      case '1':
         return 32;
      case '3':
         return 64;
      case '7':
         return 256;
      case '9':
         return 512;
      case 5:
         return 16400;
      case '5':
         return 128;
      case 6:
         return 4096;
      case 7:
         return 8192;
      case '0':
         return 1024;
      case '*':
      case '#':
         return 2048;
      default:
         return 0;
      }
   }

   /** Takes the new held set; keys not held before count as pressed. */
   public static final void setKeys(int k) {
      // Only keys that were up in the previous set are latched, so holding a key records one
      // press. Example: held 1 and k 3 adds 2 to pending.
      pending |= k & ~held;
      held = k;
   }

   public static final void update() {
      // Presses gathered since the last update become visible for exactly this frame, and pending
      // restarts empty so each press is reported once.
      pressed = pending;
      pending = 0;
   }

   public static final boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static final boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   /** A touch fakes a key press. */
   public static final void press(int mask) {
      pending |= mask;
   }

   /**
    * Drops this frame's presses and the held keys. A press still pending is kept, so a tap
    * released before the next update() is not lost.
    */
   public static final void clear() {
      // Clearing held means keys still down at the next setKeys count as new presses.
      pressed = 0;
      held = 0;
   }

   public static final void clearInput() {
      clear();
   }

   public static final void reset() {
      clear();
      // keys is cleared here as well, so the next setKeys after a reset starts from no keys.
      keys = 0;
   }

   public static final boolean anyPressed() {
      return pressed != 0;
   }
}
