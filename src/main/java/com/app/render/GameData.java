package com.app.render;

import java.io.DataInputStream;

import com.app.config.ResPaths;

/**
 * Equipment and stat tables, read from gameData.bin.
 */
public final class GameData {
   /** [plane][8]: columns 3, 5 and 7 are the starting equipment item ids. */
   public static short[][] equipTable;
   /** [row][stat][4]: cubic coefficients x100 in baseLevel - 1 (Sprite.computeStats). */
   public static short[][][] statTable;
   /** [item][5]: bonuses added to stats 1 to 4 (Hero.recalcStats). */
   public static short[][] itemStatTable;

   public static final void init() {
      try {
         DataInputStream in = GameUtil.openStream(ResPaths.gameDataFile);
         // The read order must match the file: equipTable, statTable, itemStatTable.
         equipTable = AnimData.readRows(in);
         statTable = AnimData.readTable(in);
         itemStatTable = AnimData.readRows(in);
         in.close();
      } catch (Exception e) {
         // After a failure, the tables not yet read stay null.
         e.printStackTrace();
      }
   }
}
