/*
 * Holds shared constant tables built once when the interface is initialised: three four-entry byte
 * patterns, the hero's frame table and a small default table. Each pattern helper allocates a
 * zeroed array and assigns only its nonzero entries.
 */
package com.app.render;

public abstract interface LookupTables {
   public static final byte[] patternA = createPatternA();
   public static final byte[] patternB = createPatternB();
   public static final byte[] patternC = createPatternC();
   /**
    * Every row holds nine entries, so any action index from 0 to 8 is valid for all ten rows.
    */
   public static final short[][] heroFrameTable = createHeroFrameTable();
   /**
    * Two rows of one entry each.
    */
   public static final short[][] defaultTable = new short[][]{new short[1], {1}};

   static byte[] createPatternA() {
      byte[] pattern;
      (pattern = new byte[4])[0] = 1;
      pattern[2] = 3;
      pattern[3] = 2;
      return pattern;
   }

   static byte[] createPatternB() {
      byte[] pattern;
      (pattern = new byte[4])[0] = 3;
      pattern[1] = 2;
      pattern[3] = 1;
      return pattern;
   }

   static byte[] createPatternC() {
      byte[] pattern;
      (pattern = new byte[4])[0] = 2;
      pattern[1] = 3;
      pattern[2] = 1;
      return pattern;
   }

   /**
    * The hero's frame for each state (ten rows) and movement action (nine values); rows 0, 2 and 5
    * share the pattern 0,0,0,1,2,1,2,1,2.
    */
   static short[][] createHeroFrameTable() {
      short[][] table = new short[10][];
      short[] row;
      (row = new short[9])[3] = 1;
      row[4] = 2;
      row[5] = 1;
      row[6] = 2;
      row[7] = 1;
      row[8] = 2;
      table[0] = row;
      table[1] = new short[]{6, 6, 6, 6, 6, 6, 6, 6, 6};
      (row = new short[9])[3] = 1;
      row[4] = 2;
      row[5] = 1;
      row[6] = 2;
      row[7] = 1;
      row[8] = 2;
      table[2] = row;
      table[3] = new short[]{3, 3, 3, 4, 5, 31, 32, 33, 34};
      table[4] = new short[]{3, 3, 3, 4, 5, 4, 5, 4, 5};
      (row = new short[9])[3] = 1;
      row[4] = 2;
      row[5] = 1;
      row[6] = 2;
      row[7] = 1;
      row[8] = 2;
      table[5] = row;
      table[6] = new short[]{31, 31, 31, 31, 31, 31, 31, 31, 31};
      table[7] = new short[]{32, 32, 32, 32, 32, 32, 32, 32, 32};
      table[8] = new short[]{33, 33, 33, 33, 33, 33, 33, 33, 33};
      table[9] = new short[]{34, 34, 34, 34, 34, 34, 34, 34, 34};
      return table;
   }
}
