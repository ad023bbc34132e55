/*
 * Moves a trail of points up the screen and draws helpImage at each point. advance shifts every
 * point up 10, moves the cursor, rebuilds a 10-by-10 box at the cursor point and clears this
 * trail's pool slot once that box leaves the view extended 640 upward.
 */
package com.app.render;

import javax.microedition.lcdui.Graphics;

public final class TrailEffect {
   public static TrailEffect[] pool = new TrailEffect[300];
   Polyline[] points;
   public int poolIndex;
   public int cursor;

   public final void advance() {
      // The cursor steps by 5 and stops within 10 of the end: with 30 points it goes 0, 5, 10, 15,
      // 20.
      if (this.cursor < this.points.length - 10) {
         this.cursor += 5;
      }

      for(int index = 0; index < this.points.length; ++index) {
         this.points[index].startY -= 10.0F;
      }

      this.points[this.cursor].points = new short[]{(short)((int)this.points[this.cursor].startX), (short)((int)this.points[this.cursor].startY), (short)((int)(this.points[this.cursor].startX + 10.0F)), (short)((int)(this.points[this.cursor].startY + 10.0F))};
      if (!GraphicsUtil.rectsIntersect(this.points[this.cursor].points, new int[]{GameState.viewRect[0], GameState.viewRect[1] - 640, GameState.viewRect[2], GameState.viewRect[3]})) {
         pool[this.poolIndex] = null;
         this.cursor = 0;
      }

   }

   public final void draw(Graphics graphics) {
      for(int index = 0; index < this.points.length; ++index) {
         if (GameState.helpImage != null) {
            graphics.drawImage(GameState.helpImage, (int)this.points[index].startX - GameState.cameraX, (int)this.points[index].startY - GameState.cameraY, 0);
         }
      }

      System.out.println(this.points[this.cursor].startY - GameState.cameraY);
      graphics.setColor(16711680);
   }
}
