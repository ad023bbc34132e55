package com.app.render;

import java.io.DataInputStream;
import java.io.IOException;

import com.app.config.ResPaths;

/**
 * Static shooting and movement tables: spawn sequences, bullet groups and movement scripts, read
 * from animation.bin and flyer.bin.
 */
public final class AnimData {
   /** [seq][i] = {bullet group, reload ticks, frame, chunk to load (row 0)}. */
   public static short[][][] sequences;
   /** [group][i] = one bullet of the group, 14 shorts (see Particle.spawnGroup). */
   public static short[][][] bulletGroups;
   /** [child][0][0] = bullet group spawned when a bullet ends. */
   public static short[][][] childGroups;
   /** [index][0][0] = bullet group of a frame event (Animation.getEventArg). */
   public static short[][][] actionTable;
   /** [script][section] = {scriptData table, line count, frame}. */
   public static short[][][] scripts;
   /** (dx, dy) byte pairs; pair 0 is never used. */
   public static byte[][] scriptData;

   public static final void init() {
      try {
         DataInputStream in = GameUtil.openStream(ResPaths.animationFile);
         // The read order must match the file: sequences, actionTable, scripts and scriptData,
         // then bulletGroups and childGroups from flyer.bin.
         sequences = readTable(in);
         actionTable = readTable(in);
         scripts = readTable(in);
         scriptData = new byte[in.readShort()][];
         for (int i = 0; i < scriptData.length; ++i) {
            in.readFully(scriptData[i] = new byte[in.readShort()]);
         }
         in.close();
         in = GameUtil.openStream(ResPaths.flyerFile);
         bulletGroups = readTable(in);
         childGroups = readTable(in);
         in.close();
      } catch (Exception e) {
         // After a failure, the tables not yet read stay null.
         e.printStackTrace();
      }
   }

   /** s n; n tables as readRows reads them. */
   static final short[][][] readTable(DataInputStream in) throws IOException {
      // Counts are signed shorts, so a negative count throws and at most 32767 entries can be
      // read.
      short[][][] table = new short[in.readShort()][][];
      for (int i = 0; i < table.length; ++i) {
         table[i] = readRows(in);
      }
      return table;
   }

   /** s n; n rows of (s m; s[m]). */
   static final short[][] readRows(DataInputStream in) throws IOException {
      short[][] rows = new short[in.readShort()][];
      for (int i = 0; i < rows.length; ++i) {
         // Each row carries its own length, so rows of one table may differ in size.
         rows[i] = new short[in.readShort()];
         for (int k = 0; k < rows[i].length; ++k) {
            rows[i][k] = in.readShort();
         }
      }
      return rows;
   }
}
