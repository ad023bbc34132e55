/*
 * Keeps a fixed pool of 40 entries, all created unused when the class loads, and a four-slot image
 * array that resetImages replaces and releaseImages empties and drops.
 */
package com.app.render;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   public boolean inUse;
   public static ImageCache[] pool = new ImageCache[40];
   public static Image[] images;

   static {
      int i = 0;

      while(true) {
         if(i >= 40) {
            images = new Image[4];
            break;
         }

         pool[i] = new ImageCache();
         pool[i].inUse = false;
         ++i;
      }
   }

   public static void resetImages() {
      images = new Image[4];
   }

   /**
    * After this call images stays null until resetImages runs.
    */
   public static void releaseImages() {
      if(images != null) {
         for(int i = 0; i < 4; ++i) {
            images[i] = null;
         }
      }

      images = null;
   }
}
