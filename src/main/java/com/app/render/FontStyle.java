package com.app.render;

import javax.microedition.lcdui.Graphics;

/**
 * Font metrics and text drawing. The metrics are constants, so they are valid before init() runs
 * (GameState's and GraphicsUtil's static initialisers read lineHeight).
 */
public final class FontStyle {
   public static final byte lineHeight = 16;
   /** Advance of a character from 0x7f up (CJK). */
   public static final byte wideWidth = 16;
   /**
    * fontSize and asciiWidth are the same values as wideWidth and narrowWidth.
    */
   public static final byte fontSize = wideWidth;
   /** Advance of a character below 0x7f. */
   public static final byte narrowWidth = 8;
   public static final byte asciiWidth = narrowWidth;
   public static final byte textSize = lineHeight / 2;
   public static final byte iconOffset = lineHeight / 2;

   public static final void init() {
   }

   /**
    * Sets the colour and draws with a MIDP anchor; VCENTER (2), which drawString does not take, is
    * drawn as TOP half a line higher.
    */
   public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
      g.setColor(color);
      if ((anchor & 2) != 0) {
         // This clears VCENTER and sets TOP (16). At y = 100, the text top lands at 92.
         anchor = anchor & ~2 | 16;
         y -= lineHeight / 2;
      }
      g.drawString(text, x, y, anchor);
   }

   public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
      drawString(g, text, x, y, anchor, color);
   }

   public static final short measureWidth(String text) {
      int width = 0;
      for (int i = text.length() - 1; i >= 0; --i) {
         // Sums the advances of the characters. "A" followed by one CJK character gives 8 + 16 =
         // 24.
         width += measureWidth(text.charAt(i));
      }
      return (short) width;
   }

   public static final short getTextWidth(String text) {
      return measureWidth(text);
   }

   public static final int measureWidth(char c) {
      // 0x7f itself counts as wide.
      return c < '\u007f' ? narrowWidth : wideWidth;
   }
}
