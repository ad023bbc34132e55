package com.app.render;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One sprite sheet (/bin/split/<id>.m) or map block: a list of images, each stored as an int byte
 * count followed by PNG bytes, after a short image count.
 */
public final class TileData {
   public Image[] images;

   public static final TileData read(DataInputStream in) throws IOException {
      TileData sheet = new TileData();
      // The count is a signed short, so a negative value makes this allocation throw.
      sheet.images = new Image[in.readShort()];
      for(int i = 0; i < sheet.images.length; ++i) {
         byte[] data = new byte[in.readInt()];
         // Each image must be read whole before the next length is read; a short stream throws
         // EOFException.
         in.readFully(data);
         sheet.images[i] = Image.createImage(data, 0, data.length);
      }

      return sheet;
   }

   public final void release() {
      this.images = null;
   }
}
