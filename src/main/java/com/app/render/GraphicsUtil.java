/*
 * Static drawing and math helpers for a 384x640 screen. Two text renderers track a pen position
 * inside a {x, y, width, height} viewport array: one reads inline tags and one word-wraps. Both
 * clip to the viewport and restore the full-screen clip when they finish. One 192x192 translucent
 * shadow image is cached and rebuilt only when its type or colour changes; fillShadowRect tiles it
 * and drawShadowFrame mirrors it. A framed panel grows over successive calls through the shared
 * animStep counter, and fixed-point sine and angle lookups use values scaled by 4096.
 * loadDigitImages must run before drawDigits or growPanel, because those read digitImages,
 * digitSizes and cornerImages.
 */
package com.app.render;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.resource.GRAS;

public final class GraphicsUtil
{
    /**
     * Two digit strips loaded by loadDigitImages, selected by the imageIndex argument of
     * drawDigits.
     */
    public static Image[]       digitImages;
    public static Image[]       cornerImages;
    /**
     * One generator shared by randomByte and randomInRange.
     */
    public static final Random  random = new Random();
    private static Image        spareImage   = null;
    private static int          spareCounter = 0;
    private static byte         spareAlpha   = 0x20;
    /**
     * Indexed by whole degrees, so entry k is the tangent of k degrees; tableIndex searches it to
     * invert the tangent.
     */
    private static final short[] arcTable;
    private static final short[] sineTable;
    /**
     * Cache for buildShadow: the image is rebuilt only when the requested type or colour differs
     * from shadowType and shadowColor, and the initial -1 values force the first build.
     */
    public static Image         shadowImage  = null;
    public static byte          shadowType   = -1;
    public static int           shadowColor  = -1;
    /**
     * Per strip, [0] is one glyph's width and [1] is the strip height, both stored as bytes.
     */
    public static byte[][]      digitSizes   = null;
    /**
     * Frame counter for growPanel, starting at 1; growPanel only increments it, so replaying the
     * animation needs it set back to 1 elsewhere.
     */
    public static int           animStep     = 1;
    public static int           fadeSpeed;
    public static int           helpScroll;
    /**
     * Colour table for [C=n] tags in drawRichText; an n outside 0..10 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[]   colorPalette = {0, 0xffffff, 0xff0000, 0x0012ff, 0x00aeff, 0x00ffc0, 0x00ff1e, 0x9000ff, 0xf600ff, 0xffe400, 0xffa200};
    /**
     * Extra vertical pixels added between lines by drawRichText.
     */
    public static int           lineGap = 3;
    static int                  spareFlag = 0;
    static String               tag       = "";
    public static short[]       coordCache = null;
    public static byte          linkRow    = 0;
    /**
     * Assigned in the static block from FontStyle.lineHeight plus 3, so FontStyle must be
     * initialised first.
     */
    public static final byte    lineHeight;

    /**
     * Runs once at class load: arcTable gets 46 entries (0..45 degrees) and sineTable gets 91
     * (0..90 degrees).
     */
    static
    {
        // tangent of 0..45 degrees, scaled by 4096
        arcTable = new short[] { 0, 71, 143, 215, 286, 358, 431, 503, 576, 649, 722, 796, 871, 946, 1021, 1098, 1175, 1252, 1331, 1410, 1491, 1572, 1655, 1739, 1824, 1910, 1998, 2087, 2178, 2270, 2365, 2461, 2559, 2660, 2763, 2868, 2976, 3087, 3200,
                                 3317, 3437, 3561, 3688, 3820, 3955, 4096 };
        // sine of 0..90 degrees, scaled by 4096
        sineTable = new short[] { 0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986,
                                  2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511,
                                  3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095,
                                  4096 };

        lineHeight = (byte) (FontStyle.lineHeight + 3);
    }

    public static final byte randomByte(final int bound)
    {
        // bound must be nonzero, since zero throws ArithmeticException, and the result fits a byte
        // without wrapping only when bound is at most 128.
        return (byte) (Math.abs(random.nextInt()) % bound);
    }

    /**
     * Draws text with inline tags such as [C=n] (colour), [I=n] (icon), [N] or [N=n] (line breaks)
     * and [T] or [T=n] (tabs); '&' also breaks the line. Returns the height used.
     */
    public static final int drawRichText(final Graphics g, final String text, final short scrollY, final short[] viewport)
    {
        // Text starts white each call; [C] tags change the colour until the next one.
        g.setColor(0xffffff);
        // drawX and drawY hold the pen position without scrolling, and scrollY is added only when
        // drawing, so the returned height ignores the scroll.
        short drawX = viewport[0];
        short drawY = viewport[1];
        final int offsetY = GraphicsUtil.lineGap;
        g.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
        int segmentStart = 0;
        int slashPos = 0;
        int next;
        for (short textIndex = 0; textIndex < text.length(); textIndex = (short) next)
        {
            final char currentChar = text.charAt(textIndex);
            switch (currentChar)
            {
                // Scans forward to the closing ']', recording the last '/' and '=' seen. A '['
                // with no closing ']' throws StringIndexOutOfBoundsException.
                case '[':
                {
                    char formatChar = '\0';
                    short formatValue = -1;
                    next = textIndex;
                    while (true)
                    {
                        next = (short) (next + 1);
                        final char tagChar = text.charAt(next);
                        if (tagChar == ']')
                        {
                            // slashPos and segmentStart keep values from earlier tags, so
                            // comparing with textIndex counts only markers inside this tag. With
                            // no '=', the tag letter is the character after '/', as in [/C].
                            if (slashPos > textIndex)
                            {
                                formatChar = text.charAt(slashPos + 1);
                            }
                            // When an '=' is present, the letter just before it wins and the
                            // digits up to ']' become the value, e.g. [C=2] gives formatChar 'C'
                            // and formatValue 2. A non-numeric value throws NumberFormatException.
                            if (segmentStart > textIndex)
                            {
                                formatChar = text.charAt(segmentStart - 1);
                                formatValue = Short.parseShort(text.substring(segmentStart + 1, next));
                            }
                            // A tag matching neither rule leaves formatChar '\0' and falls to the
                            // default case, doing nothing.
                            switch (formatChar)
                            {
                                case 'C':
                                {
                                    // A value picks a palette colour; the slash form resets to
                                    // white.
                                    if (formatValue != -1)
                                    {
                                        g.setColor(GraphicsUtil.colorPalette[formatValue]);
                                        break;
                                    }
                                    g.setColor(0xffffff);
                                    break;
                                }
                                case 'I':
                                {
                                    if (formatValue != -1)
                                    {
                                        // Icons are 16 pixels wide; if one would cross the right
                                        // edge, the pen wraps to a new line first. The icon is
                                        // drawn at the centre of its 16-pixel slot.
                                        if (drawX + 16 > viewport[0] + viewport[2])
                                        {
                                            drawX = viewport[0];
                                            drawY = (short) (FontStyle.lineHeight + offsetY + drawY);
                                        }
                                        GameState.drawPublicIcon(g, formatValue, (short) (drawX + 8), (short) (drawY + scrollY + FontStyle.iconOffset));
                                        drawX += 16;
                                    }
                                    break;
                                }
                                case 'N':
                                {
                                    if (formatValue != -1)
                                    {
                                        // [N=n] moves down n lines, so [N=0] only returns to the
                                        // left edge.
                                        for (int n = formatValue; n > 0; --n)
                                        {
                                            drawY += FontStyle.lineHeight + offsetY;
                                        }
                                    }
                                    else
                                    {
                                        drawY = (short) (FontStyle.lineHeight + offsetY + drawY);
                                    }
                                    drawX = viewport[0];
                                    break;
                                }
                                case 'T':
                                {
                                    if (formatValue != -1)
                                    {
                                        // [T=n] advances n wide-character widths; the slash form
                                        // advances one.
                                        drawX = (short) (formatValue * FontStyle.wideWidth + drawX);
                                        break;
                                    }
                                    drawX = (short) (FontStyle.wideWidth + drawX);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        if (tagChar == '/')
                        {
                            slashPos = next;
                            continue;
                        }
                        if (tagChar == '=')
                        {
                            segmentStart = next;
                        }
                    }
                    break;
                }
                default:
                {
                    // Plain characters use only one position, so next stays at textIndex.
                    next = textIndex;
                    if (currentChar == '&')
                    {
                        drawY = (short) (FontStyle.lineHeight + offsetY + drawY);
                        drawX = viewport[0];
                        break;
                    }
                    // Characters are drawn only if their scrolled row overlaps the viewport
                    // vertically, but the pen still advances for hidden ones so the layout stays
                    // the same.
                    if (drawY + scrollY > viewport[1] - FontStyle.lineHeight && drawY + scrollY < viewport[1] + viewport[3])
                    {
                        FontStyle.drawString(g, String.valueOf(currentChar), drawX, drawY + scrollY, 20, g.getColor());
                    }
                    // Characters below 0x7f take the narrow width and all others the wide width.
                    drawX = (short) ((currentChar < '\u007f' ? FontStyle.narrowWidth : FontStyle.wideWidth) + drawX);
                    // Wraps once fewer than one wide width remains, so a wide character never
                    // crosses the right edge.
                    if (drawX > viewport[0] + viewport[2] - FontStyle.wideWidth)
                    {
                        drawX = viewport[0];
                        drawY = (short) (FontStyle.lineHeight + offsetY + drawY);
                    }
                    break;
                }
            }
            // Steps past the ']' of a tag or past the plain character just handled.
            next++;
        }
        // Restores the full 384x640 screen clip so later drawing is not confined to the viewport.
        g.setClip(0, 0, 384, 640);
        // Height from the viewport top through the last line. With lineHeight 16 and lineGap 3,
        // one line break puts drawY at top plus 19, so the result is 16 + 19 + 3 = 38.
        return FontStyle.lineHeight + drawY + offsetY - viewport[1];
    }

    /**
     * Reads n bytes big-endian starting at buf[offset]. Each byte is shifted into place and masked
     * to 8 bits so its sign extension does not spill into higher bytes.
     */
    public static final int readBytesAsInt(final byte[] buf, int offset, final int n)
    {
        int v = 0;
        int i = n - 1;
        while (i >= 0)
        {
            // Shift for byte i is (n - i - 1) * 8, so the first byte lands highest.
            final int s = n - i - 1 << 3;
            v |= 0xff << s & buf[offset + i] << s;
            --i;
        }
        // One- and two-byte results are sign-extended: {0x01, 0xFF} gives 511, while {0xFF, 0xFE}
        // gives 0xFFFE, then -2. Three bytes stay unsigned, and four fill the int as is.
        switch (n)
        {
            case 1:
            {
                v = (byte) v;
                break;
            }
            case 2:
            {
                v = (short) v;
                break;
            }
            default:
                break;
        }
        return v;
    }

    public static InputStream openResource(final String name)
    {
        return GRAS.getResourceAsStream(name);
    }

    public static short randomInRange(final int min, final int max)
    {
        // Inclusive range: min 3 and max 5 gives nextInt modulo 3 plus 3, so 3, 4 or 5.
        return (short) (Math.abs(random.nextInt()) % (max - min + 1) + min);
    }

    public static final void loadDigitImages()
    {
        digitImages = new Image[2];
        digitSizes = new byte[2][2];
        // loadImage returns null for a missing file, which would make getWidth below throw
        // NullPointerException, so both strips must exist.
        GraphicsUtil.digitImages[0] = loadImage("num_1");
        // The glyph width is the strip width divided by 10; drawDigits cuts glyph k at k times
        // this width.
        GraphicsUtil.digitSizes[0][0] = (byte) (GraphicsUtil.digitImages[0].getWidth() / 10);
        GraphicsUtil.digitSizes[0][1] = (byte) GraphicsUtil.digitImages[0].getHeight();
        GraphicsUtil.digitImages[1] = loadImage("num_2");
        GraphicsUtil.digitSizes[1][0] = (byte) (GraphicsUtil.digitImages[1].getWidth() / 10);
        GraphicsUtil.digitSizes[1][1] = (byte) GraphicsUtil.digitImages[1].getHeight();
        // The four panel corners drawn by drawFramedBox: top-left, top-right, bottom-right, bottom-left.
        cornerImages = new Image[4];
        for (int i = 0; i < 4; ++i)
        {
            cornerImages[i] = loadImage("corner" + i);
        }
    }

    public static final void buildShadow(final byte type, final int color)
    {
        // Rebuilds only on a change of type or colour. Both are recorded even for unknown types,
        // which leave shadowImage null.
        if (type != GraphicsUtil.shadowType || color != GraphicsUtil.shadowColor)
        {
            GraphicsUtil.shadowImage = null;
            switch (type)
            {
                case 1:
                {
                    // 36864 is 192 * 192 ARGB pixels. Type 1 is a flat fill whose alpha comes from
                    // the top byte of color.
                    final int[] rgb = new int[36864];
                    for (int i = rgb.length - 1; i >= 0; --i)
                    {
                        rgb[i] = color;
                    }
                    GraphicsUtil.shadowImage = Image.createRGBImage(rgb, 192, 192, true);
                    break;
                }
                case 2:
                {
                    final int[] rgb = new int[36864];
                    // Type 2 is a radial gradient from the top-left pixel: alpha is distance times
                    // color/192 on black. With color 255, n is 1 and alpha runs from 0 up to 192
                    // at the edge.
                    final int n = color / 192;
                    for (short i = 191; i >= 0; --i)
                    {
                        for (short j = 191; j >= 0; --j)
                        {
                            int d;
                            if (i > j)
                            {
                                d = i;
                            }
                            else
                            {
                                d = j;
                            }
                            // d starts at max(i, j) and grows until d squared reaches i squared
                            // plus j squared, giving the distance rounded up. For (3, 4), d goes 4
                            // to 5.
                            final int n2 = i * i + j * j;
                            while (d * d < n2)
                            {
                                ++d;
                            }
                            // Pixels beyond radius 192 are fully opaque black.
                            if (d > 192)
                            {
                                rgb[j * 192 + i] = -16777216;
                            }
                            else
                            {
                                rgb[j * 192 + i] = d * n << 24;
                            }
                        }
                    }
                    GraphicsUtil.shadowImage = Image.createRGBImage(rgb, 192, 192, true);
                    break;
                }
                case 3:
                {
                    final int[] rgb = new int[36864];
                    for (int i = rgb.length - 1; i >= 0; --i)
                    {
                        // Type 3 makes alpha grow with the pixel index, about color per row. With
                        // color 2, row 10 has alpha near 20, and values reaching 255 become opaque
                        // black.
                        final int n3 = i * color / 192;
                        if (n3 < 255)
                        {
                            rgb[i] = n3 << 24;
                        }
                        else
                        {
                            rgb[i] = -16777216;
                        }
                    }
                    GraphicsUtil.shadowImage = Image.createRGBImage(rgb, 192, 192, true);
                    break;
                }
                default:
                    break;
            }
            GraphicsUtil.shadowType = type;
            GraphicsUtil.shadowColor = color;
        }
    }

    public static final void writeShortArray(final DataOutputStream out, final short[] a) throws Exception
    {
        // Length-prefixed format: a 16-bit count, then each element; readShortArray reads it back.
        out.writeShort(a.length);
        for (short i = 0; i < a.length; ++i)
        {
            out.writeShort(a[i]);
        }
    }

    /**
     * Needs shadowImage already built. Draws it at (192, 320) and with the standard MIDP
     * transforms 5, 3 and 6 (rotate 90, 180 and 270) into the other quadrants of the band from y
     * 128 to 512. Each copy's (0, 0) corner meets at the screen centre, so a type 2 gradient forms
     * a vignette clear at the centre.
     */
    public static final void drawShadowFrame(final Graphics g)
    {
        g.drawImage(GraphicsUtil.shadowImage, 192, 320, 0);
        g.drawRegion(GraphicsUtil.shadowImage, 0, 0, 192, 192, 5, 0, 320, 0);
        g.drawRegion(GraphicsUtil.shadowImage, 0, 0, 192, 192, 3, 0, 128, 0);
        g.drawRegion(GraphicsUtil.shadowImage, 0, 0, 192, 192, 6, 192, 128, 0);
        g.setColor(0);
        // Top and bottom 128-pixel strips outside the band are painted solid black.
        g.fillRect(0, 0, 384, 128);
        g.fillRect(0, 512, 384, 128);
    }

    public static final void fillShadowRect(final Graphics g, final int x, final int y, final int w, final int h, final int color)
    {
        // Uses the solid type 1 image in the requested ARGB colour, so the alpha byte sets the
        // translucency.
        buildShadow((byte) 1, color);
        final Image shadowImage = GraphicsUtil.shadowImage;
        final int imageWidth = shadowImage.getWidth();
        final int imageHeight = shadowImage.getHeight();
        g.setClip(x, y, w, h);
        // Tiles 192x192 copies under the clip; the clip trims the last row and column to exactly w
        // by h.
        for (short py = 0; py < h; py += (short) imageHeight)
        {
            for (short px = 0; px < w; px += (short) imageWidth)
            {
                g.drawImage(shadowImage, x + px, y + py, 20);
            }
        }
        g.setClip(0, 0, 384, 640);
    }

    /**
     * Bounds are {x, y, width, height}. The anchor bits are the MIDP Graphics constants (RIGHT 8,
     * HCENTER 1, BOTTOM 32, VCENTER 2), so the anchor point moves to the matching edge or centre
     * and the same anchor is passed on, aligning the text inside the box.
     */
    public static final void drawTextAligned(final Graphics g, final String text, final short xOffset, final short[] bounds, final int anchor)
    {
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        short px = bounds[0];
        short py = bounds[1];
        if ((anchor & 0x8) != 0x0)
        {
            px += bounds[2];
        }
        else if ((anchor & 0x1) != 0x0)
        {
            px += (short) (bounds[2] >> 1);
        }
        if ((anchor & 0x20) != 0x0)
        {
            py += bounds[3];
        }
        else if ((anchor & 0x2) != 0x0)
        {
            py += (short) (bounds[3] >> 1);
        }
        // xOffset shifts the text sideways after alignment, and the clip keeps any overflow inside
        // bounds.
        FontStyle.drawString(g, text, px + xOffset, py, anchor, 16777215);
        g.setClip(0, 0, 384, 640);
    }

    /**
     * Same alignment as drawTextAligned, but with no clip and no offset.
     */
    public static final void drawTextInRect(final Graphics g, final String text, final short[] bounds, final int anchor)
    {
        short px = bounds[0];
        short py = bounds[1];
        if ((anchor & 0x8) != 0x0)
        {
            px += bounds[2];
        }
        else if ((anchor & 0x1) != 0x0)
        {
            px += (short) (bounds[2] >> 1);
        }
        if ((anchor & 0x20) != 0x0)
        {
            py += bounds[3];
        }
        else if ((anchor & 0x2) != 0x0)
        {
            py += (short) (bounds[3] >> 1);
        }
        FontStyle.drawString(g, text, px, py, anchor, 16777215);
    }

    public static final void drawDigits(final Graphics g, final String text, final short[] bounds, final int anchor, final byte imageIndex)
    {
        short px = bounds[0];
        short py = bounds[1];
        int alignX;
        if ((anchor & 0x8) != 0x0)
        {
            alignX = px + bounds[2];
        }
        else if ((anchor & 0x1) != 0x0)
        {
            alignX = px + (bounds[2] >> 1);
        }
        else
        {
            alignX = px;
        }
        if ((anchor & 0x20) != 0x0)
        {
            py += bounds[3];
        }
        else if ((anchor & 0x2) != 0x0)
        {
            py += (short) (bounds[3] >> 1);
        }
        final int length = text.length();
        int extraX = 0;
        // Glyphs are placed at alignX plus charIndex widths, so right or centre anchors need the
        // run pulled back. With width 8 and "123" right-anchored, extraX is -16 and the last
        // glyph's right edge sits at alignX.
        if ((anchor & 0x8) != 0x0)
        {
            extraX = 0 - GraphicsUtil.digitSizes[imageIndex][0] * (length - 1);
        }
        else if ((anchor & 0x1) != 0x0)
        {
            extraX = 0 - (GraphicsUtil.digitSizes[imageIndex][0] * (length - 1) >> 1);
        }
        int charIndex = 0;
        while (charIndex != length)
        {
            int digit = 0;
            switch (text.charAt(charIndex))
            {
                // Spaces and '-' draw nothing but keep their slot, because positions come from
                // charIndex.
                case ' ':
                case '-':
                {
                    ++charIndex;
                    continue;
                }
                case '/':
                {
                    // '/' is glyph 10 in the strip; other characters are treated as digits with no
                    // range check.
                    digit = 10;
                    break;
                }
                default:
                {
                    digit = text.charAt(charIndex) - '0';
                    break;
                }
            }
            g.drawRegion(GraphicsUtil.digitImages[imageIndex], GraphicsUtil.digitSizes[imageIndex][0] * digit, 0, GraphicsUtil.digitSizes[imageIndex][0], GraphicsUtil.digitSizes[imageIndex][1], 0, extraX + alignX + GraphicsUtil.digitSizes[imageIndex][0] * charIndex, py, anchor);
            ++charIndex;
        }
    }

    public static final void fillShadowRectBox(final Graphics g, final short[] bounds, final int color)
    {
        fillShadowRect(g, bounds[0], bounds[1], bounds[2], bounds[3], color);
    }

    private static void drawFramedBox(final Graphics g, final short[] bounds, final Image[] corners)
    {
        // Fills the inside, inset by 3 pixels, with translucent shadow, then draws three 1-pixel
        // border lines of different colours on each side. The lines stop 12 pixels short of each
        // corner, where the corner images go on top.
        fillShadowRect(g, bounds[0] + 3, bounds[1] + 3, bounds[2] - 6, bounds[3] - 6, -1056968771);
        g.setColor(6432559);
        g.drawLine(bounds[0] + 12, bounds[1], bounds[0] + bounds[2] - 12, bounds[1]);
        g.drawLine(bounds[0], bounds[1] + 12, bounds[0], bounds[1] + bounds[3] - 12);
        g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 1, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 1);
        g.drawLine(bounds[0] + bounds[2] - 1, bounds[1] + 12, bounds[0] + bounds[2] - 1, bounds[1] + bounds[3] - 12);
        g.setColor(16762768);
        g.drawLine(bounds[0] + 12, bounds[1] + 1, bounds[0] + bounds[2] - 12, bounds[1] + 1);
        g.drawLine(bounds[0] + 1, bounds[1] + 12, bounds[0] + 1, bounds[1] + bounds[3] - 12);
        g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 2, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 2);
        g.drawLine(bounds[0] + bounds[2] - 2, bounds[1] + 12, bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] - 12);
        g.setColor(15172200);
        g.drawLine(bounds[0] + 12, bounds[1] + 2, bounds[0] + bounds[2] - 12, bounds[1] + 2);
        g.drawLine(bounds[0] + 2, bounds[1] + 12, bounds[0] + 2, bounds[1] + bounds[3] - 12);
        g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 3, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 3);
        g.drawLine(bounds[0] + bounds[2] - 3, bounds[1] + 12, bounds[0] + bounds[2] - 3, bounds[1] + bounds[3] - 12);
        g.drawImage(corners[0], bounds[0], bounds[1], 20);
        g.drawImage(corners[1], bounds[0] + bounds[2] - 16, bounds[1] - 8, 20);
        g.drawImage(corners[2], bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 12, 20);
        g.drawImage(corners[3], bounds[0], bounds[1] + bounds[3] - 12, 20);
    }

    public static boolean containsPoint(final int px, final int py, final short[] bounds)
    {
        // Unlike most methods here, bounds are {left, top, right, bottom}, with edges counting as
        // inside.
        return px >= bounds[0] && px <= bounds[2] && py >= bounds[1] && py <= bounds[3];
    }

    /** Draws the panel frame growing from its centre; returns true once fully open. */
    public static boolean growPanel(final Graphics g, final short[] bounds)
    {
        final boolean result = true;
        // The full frame is the panel bounds grown by 6 pixels on every side.
        final short[] outer = { (short) (bounds[0] - 6), (short) (bounds[1] - 6), (short) (bounds[2] + 12), (short) (bounds[3] + 12) };
        if (GraphicsUtil.animStep < 4)
        {
            // Steps 1 to 3 draw a centred frame whose half-size is step eighths of the full size,
            // at least 12. With an outer width of 200, the widths are 50, 100 and 150, then 200 at
            // step 4.
            int width = GraphicsUtil.animStep * (outer[2] >> 3);
            int height = (outer[3] >> 3) * GraphicsUtil.animStep;
            if (width < 12)
            {
                width = 12;
            }
            if (height < 12)
            {
                height = 12;
            }
            final short[] bounds2 = new short[4];
            bounds2[0] = (short) (outer[0] + (outer[2] >> 1) - width);
            bounds2[1] = (short) ((outer[3] >> 1) + outer[1] - height);
            bounds2[2] = (short) (width << 1);
            bounds2[3] = (short) (height << 1);
            drawFramedBox(g, bounds2, GraphicsUtil.cornerImages);
            ++GraphicsUtil.animStep;
            return false;
        }
        drawFramedBox(g, outer, GraphicsUtil.cornerImages);
        return result;
    }

    public static final boolean pointInRect(final short px, final short py, final short[] bounds)
    {
        // Bounds are two corners in either order; edges are inclusive.
        final boolean inX = (bounds[0] > bounds[2]) ? (px <= bounds[0] && px >= bounds[2]) : (px >= bounds[0] && px <= bounds[2]);
        final boolean inY = (bounds[1] > bounds[3]) ? (py <= bounds[1] && py >= bounds[3]) : (py >= bounds[1] && py <= bounds[3]);
        return inX && inY;
    }

    public static final boolean rectsIntersect(final short[] a, final int[] b)
    {
        // Both rectangles are {left, top, right, bottom}. Touching edges count as intersecting,
        // and a null argument gives false.
        if (a == null || b == null || a[0] > b[2] || b[0] > a[2] || a[1] > b[3] || b[1] > a[3])
        {
            return false;
        }
        return true;
    }

    public static final short[] readShortArray(final DataInputStream in) throws Exception
    {
        // A negative stored length throws NegativeArraySizeException.
        final short len = in.readShort();
        final short[] a = new short[len];
        for (short i = 0; i < a.length; ++i)
        {
            a[i] = in.readShort();
        }
        return a;
    }

    /** Binary search in the tangent table; returns the nearest angle in degrees. */
    private static final int tableIndex(final int value)
    {
        // Binary search over arcTable indices 0 to 45. When it ends, lo and hi are neighbours
        // around value, and the nearer one wins.
        int lo = 0;
        // Expects value in 0..4096, meaning tangents of 0 to 45 degrees; larger values end at 45.
        int hi = 45;
        int mid = 22;
        while (hi - lo > 1)
        {
            if (GraphicsUtil.arcTable[mid] > value)
            {
                hi = mid;
            }
            else
            {
                lo = mid;
            }
            mid = (lo + hi) >> 1;
        }
        // Ties go to lo. For value 100, lo is 1 (71) and hi is 2 (143); since 43 >= 29, the result
        // is 1.
        return (GraphicsUtil.arcTable[hi] - value >= value - GraphicsUtil.arcTable[lo]) ? lo : hi;
    }

    /**
     * Returns whole degrees 0..359 with positive dy at 90; a zero vector gives 270.
     */
    public static final int computeAngle(final int dx, final int dy)
    {
        int angle;
        if (dx == 0)
        {
            if (dy > 0)
            {
                angle = 90;
            }
            else
            {
                angle = 270;
            }
        }
        else
        {
            int ax;
            if (dx < 0)
            {
                ax = -dx;
            }
            else
            {
                ax = dx;
            }
            if (dy == 0)
            {
                if (dx > 0)
                {
                    angle = 0;
                }
                else
                {
                    angle = 180;
                }
            }
            else
            {
                int ay;
                if (dy < 0)
                {
                    ay = -dy;
                }
                else
                {
                    ay = dy;
                }
                // Dividing the smaller component by the larger keeps the ratio within 0..4096, so
                // the table only needs 0 to 45 degrees. Steep vectors use 90 minus the angle.
                if (ax >= ay)
                {
                    angle = tableIndex((ay << 12) / ax);
                }
                else
                {
                    angle = 90 - tableIndex((ax << 12) / ay);
                }
                // Folds the first-quadrant angle into the right quadrant. For dx -3 and dy 4: 3072
                // maps to 37, 90 - 37 = 53, then 180 - 53 = 127.
                if (dx >= 0)
                {
                    if (dy < 0)
                    {
                        angle = 360 - angle;
                    }
                }
                else if (dy >= 0)
                {
                    angle = 180 - angle;
                }
                else
                {
                    angle += 180;
                }
            }
        }
        return angle;
    }

    public static final int drawWrappedText(final Graphics g, final String text, final short yOffset, final short[] bounds, final int anchorFlags)
    {
        // Bounds are {x, y, width, height}; lines are drawn white and each takes lineHeight plus 1
        // pixel.
        short y = bounds[1];
        short maxWidth = bounds[2];
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        short endY = 0;
        String line = null;
        int lineWidth = 0;
        int lineStart = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            if (text.charAt(i) < '\u007f')
            {
                lineWidth += FontStyle.narrowWidth;
            }
            else
            {
                lineWidth += FontStyle.wideWidth;
            }
            // '&' and '|' end the line without being drawn.
            if (text.charAt(i) == '&' || text.charAt(i) == '|')
            {
                line = text.substring(lineStart, i - 1 + 1);
                lineWidth = 0;
                lineStart = i + 1;
            }
            else if (lineWidth > maxWidth)
            {
                --i;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            }
            else if (i == text.length() - 1)
            {
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }
            if (line != null)
            {
                final short[] anchor = { bounds[0], bounds[1] };
                if ((anchorFlags & 0x20) != 0x0)
                {
                    anchor[1] += bounds[3];
                }
                // Only the horizontal anchor bits move the draw point, and the flags are passed on
                // so FontStyle aligns each line.
                if ((anchorFlags & 0x1) != 0x0)
                {
                    anchor[0] += bounds[2] >> 1;
                }
                else if ((anchorFlags & 0x8) != 0x0)
                {
                    anchor[0] += bounds[2];
                }
                final short alignX = anchor[0];
                // Lines outside the scrolled viewport are skipped but still advance y, so the
                // returned height covers all of them.
                if (y + yOffset > bounds[1] - FontStyle.lineHeight && y + yOffset < bounds[1] + bounds[3])
                {
                    FontStyle.drawString(g, line, alignX, y + yOffset, anchorFlags, 16777215);
                }
                y = (short) (FontStyle.lineHeight + 1 + y);
                line = null;
                endY = y;
            }
        }
        g.setClip(0, 0, 384, 640);
        // Total height of the lines laid out; empty text gives 0.
        return endY - bounds[1];
    }

    public static final Image loadImage(final String name)
    {
        Image image = null;
        try
        {
            // Images come from /bin/<name>.png on the classpath; any failure returns null.
            image = Image.createImage(new StringBuilder().append("/bin/").append(name).append(".png").toString());
        }
        catch (Exception ex)
        {
        }
        return image;
    }

    public static final void init()
    {
    }

    /**
     * Angle in degrees 0..360, result radius times sine, scaled back by shifting 12 bits. Angles 0
     * to 90 read the table directly, and the other quadrants fold by symmetry and flip the sign.
     * With radius 100: angle 30 gives 2048 * 100 >> 12 = 50, and angle 210 gives -50.
     */
    public static final int sinScaled(final int radius, final int angle)
    {
        if (angle <= 90)
        {
            return GraphicsUtil.sineTable[angle] * radius >> 12;
        }
        if (angle <= 180)
        {
            return GraphicsUtil.sineTable[180 - angle] * radius >> 12;
        }
        if (angle <= 270)
        {
            return -(GraphicsUtil.sineTable[angle - 180] * radius >> 12);
        }
        return -(GraphicsUtil.sineTable[360 - angle] * radius >> 12);
    }

    public static final int cosScaled(final int radius, final int angle)
    {
        // Uses cos a = sin(a + 90), subtracting 360 above 270 to stay in range. Angle 0 returns
        // radius; angle 300 reads sin 30, giving half the radius.
        final int cosAngle = (angle > 270) ? (angle - 270) : (angle + 90);
        return sinScaled(radius, cosAngle);
    }
}
