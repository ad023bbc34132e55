// Not MIDP: what the porting layer plugs into lcdui (Display.setBackend); images are opaque handles.
package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;

public interface Backend {
    /** Opens a resource by its jar path ("/bin/..."); IOException when it is missing. */
    InputStream open(String name) throws IOException;

    /** Decodes an encoded image (PNG) unscaled; null when it cannot. */
    Object decode(InputStream in);

    /** An image from width*height ARGB pixels. */
    Object createRGB(int[] argb, int width, int height);

    /** A blank image that can be drawn on. */
    Object create(int width, int height);

    int width(Object image);

    int height(Object image);

    /** A drawing target on an image made by create. */
    Object target(Object image);

    /** Replaces the target's clip. */
    void clip(Object target, int x, int y, int width, int height);

    void fillRect(Object target, int x, int y, int width, int height, int argb);

    /** A one-pixel line including both end points. */
    void drawLine(Object target, int x1, int y1, int x2, int y2, int argb);

    /** Filled it covers width x height; outlined it runs through the pixels x..x+width, y..y+height. */
    void roundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean fill, int argb);

    /**
     * Draws the region (sx, sy, w, h) of image: the point (u, v) of the region, 0 <= u <= w and
     * 0 <= v <= h, goes to (a*u + b*v + tx, c*u + d*v + ty) on the target. No filtering.
     */
    void drawImage(Object target, Object image, int sx, int sy, int w, int h, int a, int b, int c, int d, int tx, int ty);

    void drawString(Object target, String text, int x, int baseline, int argb);

    int stringWidth(String text);

    /** The font's ascent and descent, both positive. */
    int ascent();

    int descent();

    /** Shows a finished frame (an image made by create). */
    void show(Object frame);
}
