// Stands in for MIDP 2.0 javax.microedition.lcdui.Graphics: anchors, clip and transforms here, pixels through the Backend.
package javax.microedition.lcdui;

public class Graphics {
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;
    /**
     * For each Sprite transform (0 NONE, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4 MIRROR_ROT270,
     * 5 ROT90, 6 ROT270, 7 MIRROR_ROT90): a, b, c, d with x = a*u + b*v, y = c*u + d*v for the
     * point (u, v) of the source region; a negative entry adds the region's width (on u) or
     * height (on v) so the result starts at 0.
     */
    private static final int[] TRANSFORMS = { 1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, -1, 0, 0, -1,
            0, 1, 1, 0, 0, -1, 1, 0, 0, 1, -1, 0, 0, -1, -1, 0 };
    private final Object target;
    private final int width, height;
    private int color;

    Graphics(Image image) {
        target = Display.backend.target(image.handle);
        width = image.getWidth();
        height = image.getHeight();
        reset();
    }

    /** Full clip, colour 0. */
    void reset() {
        color = 0;
        setClip(0, 0, width, height);
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public int getColor() {
        return color;
    }

    /** Replaces the clip. */
    public void setClip(int x, int y, int w, int h) {
        Display.backend.clip(target, x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            Display.backend.fillRect(target, x, y, w, h, 0xFF000000 | color);
        }
    }

    /** The outline covers (w+1) x (h+1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w >= 0 && h >= 0) {
            fillRect(x, y, w + 1, 1);
            fillRect(x, y + h, w + 1, 1);
            fillRect(x, y + 1, 1, h - 1);
            fillRect(x + w, y + 1, 1, h - 1);
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        Display.backend.drawLine(target, x1, y1, x2, y2, 0xFF000000 | color);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        if (w >= 0 && h >= 0) {
            Display.backend.roundRect(target, x, y, w, h, arcWidth, arcHeight, false, 0xFF000000 | color);
        }
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        if (w > 0 && h > 0) {
            Display.backend.roundRect(target, x, y, w, h, arcWidth, arcHeight, true, 0xFF000000 | color);
        }
    }

    /** Anchors LEFT, HCENTER, RIGHT and TOP, BASELINE, BOTTOM (0 is TOP|LEFT). */
    public void drawString(String str, int x, int y, int anchor) {
        Backend b = Display.backend;
        if ((anchor & HCENTER) != 0) {
            x -= b.stringWidth(str) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= b.stringWidth(str);
        }
        // MIDP rejects VCENTER for text with IllegalArgumentException; here it is treated as TOP.
        if ((anchor & BOTTOM) != 0) {
            y -= b.descent();
        } else if ((anchor & BASELINE) == 0) {
            y += b.ascent();
        }
        b.drawString(target, str, x, y, 0xFF000000 | color);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /** The destination is w x h, or h x w for transforms 4-7, placed by the anchor; w or h <= 0 draws nothing. */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor) {
        // Unlike MIDP, which throws IllegalArgumentException when the region runs past the source
        // image, nothing here checks the region against the image bounds.
        if (w <= 0 || h <= 0) {
            return;
        }
        int dw = transform < 4 ? w : h, dh = transform < 4 ? h : w;
        if ((anchor & HCENTER) != 0) {
            xDest -= dw / 2;
        } else if ((anchor & RIGHT) != 0) {
            xDest -= dw;
        }
        if ((anchor & VCENTER) != 0) {
            yDest -= dh / 2;
        } else if ((anchor & BOTTOM) != 0) {
            yDest -= dh;
        }
        int i = transform * 4, a = TRANSFORMS[i], b = TRANSFORMS[i + 1], c = TRANSFORMS[i + 2], d = TRANSFORMS[i + 3];
        int tx = (a < 0 ? w : 0) + (b < 0 ? h : 0), ty = (c < 0 ? w : 0) + (d < 0 ? h : 0);
        Display.backend.drawImage(target, src.handle, xSrc, ySrc, w, h, a, b, c, d, xDest + tx, yDest + ty);
    }
}
