/*
 * Loads a table of UI layout records from a resource and draws animation frames centred in the
 * rectangles those records hold. load reads a name table and then a group/item table of 18-short
 * records, whose slots 9 to 12 hold a rectangle shifted into screen space. It then takes animation
 * chunk 1 as the source for every draw and sizes one play-state buffer per animation. The draw
 * methods take an animation id and a frame from a record and centre the drawing on a rectangle. A
 * frame of -1 plays the animation through a state buffer; any other value draws that one frame.
 * load must run before any method that reads records, since they all use the static tables it
 * fills.
 */
package com.app.render;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimRenderer {
   /**
    * Indexed [group][item][slot], 18 shorts per record. Slots 2 and 15 turn drawing off when
    * negative. Slots 3 and 16 hold animation ids, slot 4 a frame (-1 means play through a state
    * buffer), slots 9 to 12 left, top, width and height, and slot 14 the value getFrameFlag
    * returns.
    */
   public static short[][][] animFrames;
   public static String[] frameNames;
   /**
    * Parallel to frameNames: each entry is the variable-length short array read just before that
    * name.
    */
   public static short[][] frameData;
   public static Animation sprites;
   /**
    * Play state per animation id, two bytes each, passed to drawWithState when a record's frame is
    * -1. It is created only on the first load and kept across later loads.
    */
   private static byte[][] altImages;
   public static final int[] offsets = new int[]{20, 6, 36, 17, 3, 65, 33, 24, 10, 40};

   /**
    * Stream layout: a count, then for each entry a length, that many shorts and a UTF string. This
    * must be read before readFrames, because load reads both tables from one stream in this order.
    */
   private static void readNames(DataInputStream in) throws IOException {
      short count = in.readShort();
      frameNames = new String[count];
      frameData = new short[count][];

      for(int i = 0; i < count; ++i) {
         short length = in.readShort();
         frameData[i] = new short[length];

         for(int j = 0; j < length; ++j) {
            frameData[i][j] = in.readShort();
         }

         frameNames[i] = in.readUTF();
      }

   }

   /**
    * Any exception is printed and swallowed, so a failed load leaves the tables half-filled or as
    * they were before, and the caller gets no signal.
    */
   public static final void load(String path) {
      try {
         DataInputStream in = new DataInputStream(GraphicsUtil.openResource(path));
         readNames(in);
         readFrames(in);
         // Chunk 1 has to be loaded before chunkHeaders[1] is read; it becomes the animation
         // source for every draw in this class.
         GameUtil.loadChunk((short)1);
         sprites = GameUtil.chunkHeaders[1];
         if(altImages == null) {
            // Array.newInstance with dims {animationCount, 2} builds a rectangular
            // byte[animationCount][2]. For example, 40 animations give 40 two-byte state buffers.
            int[] dims = new int[]{sprites.animationCount, 2};
            altImages = (byte[][])Array.newInstance(Byte.TYPE, dims);
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws record 1 of group 11, offset by (x, y), with the gate in slot 15 and the animation id
    * in slot 16. A negative slot 15 prints a message and draws nothing. For rect {100, 50, 40, 20}
    * with x 10 and y 5, the centre is (110 + 20, 55 + 10) = (130, 65).
    */
   public static void drawHud(Graphics g, int x, int y) {
      short animCheck = animFrames[11][1][15];
      short anim = animFrames[11][1][16];
      short frame = animFrames[11][1][4];
      if(animCheck < 0) {
         System.out.println("动画ID不存在");
      } else {
         short[] rect = getFrameRect(11, 1);
         int left = rect[0] + x;
         int centerX = left + rect[2] / 2;
         int centerY = rect[1] + y + rect[3] / 2;
         if(frame == -1) {
            sprites.drawWithState(g, anim, altImages[anim], centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }
      }

   }

   public static void drawImageAt(Graphics g, Image image, short[] rect) {
      g.drawImage(image, rect[0], rect[1], 0);
   }

   /**
    * Draws every record of a group whose slot 2 is non-negative, using slot 3 as the animation id
    * and slot 4 as the frame. Each is centred on its own rectangle.
    */
   public static void drawAll(Graphics g, short group) {
      for(short item = 0; item < animFrames[group].length; ++item) {
         if(item == -1) {
            System.out.println("ui数据已经被逻辑删除");
         } else {
            if(animFrames[group][item][2] >= 0) {
               short anim = animFrames[group][item][3];
               short frame = animFrames[group][item][4];
               if(animFrames[group][item][2] >= 0) {
                  short[] rect = getFrameRect(group, item);
                  short left = rect[0];
                  // Width and height are halved with >> 1. For example, rect {100, 200, 50, 31}
                  // centres at (125, 215).
                  int centerX = left + (rect[2] >> 1);
                  int centerY = rect[1] + (rect[3] >> 1);
                  if(frame == -1) {
                     sprites.drawWithState(g, anim, altImages[anim], centerX, centerY, false);
                  } else {
                     sprites.drawFrame(g, anim, frame, centerX, centerY, false);
                  }
               }
            }

         }
      }

   }

   /**
    * Like one step of drawAll, but the gate comes from slot 15 and the animation id from slot 16
    * rather than slots 2 and 3.
    */
   public static void drawFrame(Graphics g, short group, int item) {
      short anim = animFrames[group][item][16];
      short frame = animFrames[group][item][4];
      if(animFrames[group][item][15] >= 0) {
         short[] rect = getFrameRect(group, item);
         short left = rect[0];
         int centerX = left + (rect[2] >> 1);
         int centerY = rect[1] + (rect[3] >> 1);
         if(frame == -1) {
            sprites.drawWithState(g, anim, altImages[anim], centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }

      }

   }

   /**
    * Draws a caller-chosen animation on record 2 of group 11, shifted by (x, y); only the frame
    * comes from the record. A negative anim is reported and nothing is drawn.
    */
   public static void drawFrameAt(Graphics g, short anim, int x, int y) {
      short frame = animFrames[11][2][4];
      if(anim < 0) {
         System.out.println("动画ID不存在");
      } else {
         short[] rect = getFrameRect(11, 2);
         int centerX = rect[0] + rect[2] / 2 + x;
         short top = rect[1];
         int centerY = rect[3] / 2 + top + y;
         if(frame == -1) {
            sprites.drawWithState(g, anim, altImages[anim], centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }
      }

   }

   /**
    * Same as drawFrameAt, but on any record and with no offset; the halving here uses / 2.
    */
   public static void drawFrameWith(Graphics g, short group, int item, short anim) {
      short frame = animFrames[group][item][4];
      if(anim < 0) {
         System.out.println("动画ID不存在");
      } else {
         short[] rect = getFrameRect(group, item);
         int centerX = rect[0] + rect[2] / 2;
         int centerY = rect[1] + rect[3] / 2;
         if(frame == -1) {
            sprites.drawWithState(g, anim, altImages[anim], centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }
      }

   }

   /**
    * Takes the animation binding (slots 15, 16 and 4) from one record but places it on another
    * record's rectangle. It plays through the caller's state buffer instead of altImages, so the
    * caller owns the play state.
    */
   public static void drawFrameWithPalette(Graphics g, short group, int item, short sourceGroup, int sourceItem, byte[] state) {
      short anim = animFrames[sourceGroup][sourceItem][16];
      short frame = animFrames[sourceGroup][sourceItem][4];
      if(animFrames[sourceGroup][sourceItem][15] >= 0) {
         short[] rect = getFrameRect(group, item);
         short left = rect[0];
         int centerX = left + (rect[2] >> 1);
         int centerY = rect[1] + (rect[3] >> 1);
         if(frame == -1) {
            sprites.drawWithState(g, anim, state, centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }
      }

   }

   /**
    * Like drawFrame, but an animated frame uses the caller-supplied state buffer.
    */
   public static void drawFramePalette(Graphics g, short group, int item, byte[] state) {
      short anim = animFrames[group][item][16];
      short frame = animFrames[group][item][4];
      if(animFrames[group][item][15] >= 0) {
         short[] rect = getFrameRect(group, item);
         short left = rect[0];
         int centerX = left + (rect[2] >> 1);
         int centerY = rect[1] + (rect[3] >> 1);
         if(frame == -1) {
            sprites.drawWithState(g, anim, state, centerX, centerY, false);
         } else {
            sprites.drawFrame(g, anim, frame, centerX, centerY, false);
         }
      }

   }

   /**
    * Returns a new {left, top, width, height} array copied from slots 9 to 12, or null when item
    * is past the group's end. Because it is a copy, callers may change it. A negative item or a
    * group out of range throws ArrayIndexOutOfBoundsException.
    */
   public static short[] getFrameRect(int group, int item) {
      short[] rect = new short[4];
      if(item >= animFrames[group].length) {
         rect = null;
      } else {
         System.arraycopy(animFrames[group][item], 9, rect, 0, 4);
      }

      return rect;
   }

   /**
    * Left plus half the width, truncated to short. For example, left 100 and width 51 give 100 +
    * 25 = 125.
    */
   public static short getCenterX(int group, int item) {
      short centerX = (short)(animFrames[group][item][9] + (animFrames[group][item][11] >> 1));
      return centerX;
   }

   /**
    * Reads a group count, then for each group an item count and 18 shorts per item.
    */
   private static void readFrames(DataInputStream in) throws IOException {
      short count = in.readShort();
      animFrames = new short[count][][];

      for(int i = 0; i < count; ++i) {
         short length = in.readShort();
         animFrames[i] = new short[length][];

         for(int j = 0; j < length; ++j) {
            // A fresh 18-short array is made for each item. If the stream runs short, readShort
            // throws EOFException, and load catches it.
            animFrames[i][j] = new short[18];

            for(int k = 0; k < 18; ++k) {
               animFrames[i][j][k] = in.readShort();
            }

            // shift the stored rectangle into screen coordinates
            animFrames[i][j][9] += 72;
            animFrames[i][j][10] += 160;
         }
      }

   }

   /**
    * Anchor 3 is HCENTER | VCENTER, so the middle of the image lands on the middle of the
    * rectangle.
    */
   public static void drawImageCentered(Graphics g, Image image, short[] rect) {
      short left = rect[0];
      short top = rect[1];
      short width = rect[2];
      short height = rect[3];
      g.drawImage(image, (short)(left + (width >> 1)), (short)(top + (height >> 1)), 3);
   }

   public static short getCenterY(int group, int item) {
      short centerY = (short)(animFrames[group][item][10] + (animFrames[group][item][12] >> 1));
      return centerY;
   }

   /**
    * Same centring as drawImageCentered, but the image is drawn 6 pixels higher.
    */
   public static void drawImageCenteredOffset(Graphics g, Image image, short[] rect) {
      short left = rect[0];
      short top = rect[1];
      short width = rect[2];
      short height = rect[3];
      g.drawImage(image, (short)(left + (width >> 1)) + 0, (short)(top + (height >> 1)) - 6, 3);
   }

   /**
    * Returns slot 14 of the record as stored.
    */
   public static short getFrameFlag(int group, int item) {
      return animFrames[group][item][14];
   }
}
