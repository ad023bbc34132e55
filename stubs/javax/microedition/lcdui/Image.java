// Stands in for MIDP 2.0 javax.microedition.lcdui.Image over an opaque handle from the Backend.
package javax.microedition.lcdui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Image {
    final Object handle;
    private final int width, height;
    private final boolean mutable;

    private Image(Object handle, boolean mutable) {
        this.handle = handle;
        this.mutable = mutable;
        width = Display.backend.width(handle);
        height = Display.backend.height(handle);
    }

    /** A PNG resource, immutable; IOException when it is missing or cannot be decoded. */
    public static Image createImage(String name) throws IOException {
        InputStream in = Display.backend.open(name);
        Object handle = Display.backend.decode(in);
        in.close();
        if (handle == null) {
            throw new IOException("cannot decode " + name);
        }
        return new Image(handle, false);
    }

    public static Image createImage(byte[] data, int offset, int length) {
        Object handle = Display.backend.decode(new ByteArrayInputStream(data, offset, length));
        if (handle == null) {
            throw new IllegalArgumentException("cannot decode image data");
        }
        return new Image(handle, false);
    }

    /** A mutable image. */
    public static Image createImage(int width, int height) {
        // Unlike MIDP, a width or height of zero or less raises no IllegalArgumentException here;
        // it goes to the back-end as it is.
        return new Image(Display.backend.create(width, height), true);
    }

    /** Without processAlpha every pixel is made opaque. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] argb = rgb;
        if (!processAlpha) {
            argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = rgb[i] | 0xFF000000;
            }
        }
        return new Image(Display.backend.createRGB(argb, width, height), false);
    }

    /** A new Graphics (full clip, colour 0); only mutable images have one. */
    public Graphics getGraphics() {
        if (!mutable) {
            throw new IllegalStateException("immutable image");
        }
        return new Graphics(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
