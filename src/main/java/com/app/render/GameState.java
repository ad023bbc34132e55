package com.app.render;

/**
 * Holds shared global state; reset leaves every field as it is because its body is empty.
 */
public final class GameState {
   public static int[] counts = new int[2];
   public static boolean[] flags = null;
   public static String[] names = null;
   public static short level = 0;

   public static final void reset() {
   }
}
