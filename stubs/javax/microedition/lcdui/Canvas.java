// Stands in for MIDP 2.0 javax.microedition.lcdui.Canvas: paints on the caller's thread into a 384x640 frame.
package javax.microedition.lcdui;

public abstract class Canvas {
    private volatile boolean repaintPending;
    private Image frame;
    private Graphics graphics;

    protected Canvas() {
    }

    /** The screen is always full. */
    public void setFullScreenMode(boolean mode) {
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /** Not MIDP: a second finger went down or up. */
    protected void pointer2Pressed(int x, int y) {
    }

    protected void pointer2Released(int x, int y) {
    }

    public final void repaint() {
        // This only sets a flag. Unlike MIDP, nothing paints until serviceRepaints is called.
        repaintPending = true;
    }

    /**
     * Runs a pending paint now, on this thread, if this canvas is shown; the finished frame goes to
     * the back-end to show. Returns at once when the canvas is not shown.
     */
    public final void serviceRepaints() {
        synchronized (Display.LOCK) {
            if (!repaintPending || Display.current != this || !Display.shown) {
                return;
            }
            repaintPending = false;
            if (frame == null) {
                frame = Image.createImage(384, 640);
                graphics = frame.getGraphics();
            }
            graphics.reset();
            paint(graphics);
            Display.backend.show(frame.handle);
        }
    }
}
