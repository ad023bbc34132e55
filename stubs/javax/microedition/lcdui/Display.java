// Stands in for MIDP 2.0 javax.microedition.lcdui.Display, plus the event bridge the porting layer drives.
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * One display. Events and showNotify/hideNotify take LOCK, which Canvas.serviceRepaints holds while
 * painting, so the canvas sees events and paints one after another as in J2ME.
 */
public class Display {
    public static final int PRESSED = 0, DRAGGED = 1, RELEASED = 2;
    static final Object LOCK = new Object();
    static Backend backend;
    static Canvas current;
    static boolean shown;
    private static final Display display = new Display();

    private Display() {
    }

    public static Display getDisplay(MIDlet m) {
        return display;
    }

    public void setCurrent(Canvas canvas) {
        synchronized (LOCK) {
            // The switch happens at once. Unlike MIDP, the canvas being replaced gets no
            // hideNotify.
            current = canvas;
            if (shown) {
                canvas.showNotify();
            }
        }
    }

    /** Not MIDP: installs the back-end before the MIDlet starts; a new start forgets the old canvas. */
    public static void setBackend(Backend b) {
        synchronized (LOCK) {
            backend = b;
            current = null;
            shown = false;
        }
    }

    /** Not MIDP: the screen became visible or hidden; tells the current canvas. */
    public static void setShown(boolean s) {
        synchronized (LOCK) {
            if (s != shown) {
                shown = s;
                if (current != null) {
                    if (s) {
                        current.showNotify();
                    } else {
                        current.hideNotify();
                    }
                }
            }
        }
    }

    /** Not MIDP: a key went down or up (MIDP key code). */
    public static void key(boolean pressed, int code) {
        synchronized (LOCK) {
            if (current != null) {
                if (pressed) {
                    current.keyPressed(code);
                } else {
                    current.keyReleased(code);
                }
            }
        }
    }

    /** Not MIDP: a touch at (x, y) on the 384x640 screen; finger 0 is the first, 1 the second. */
    public static void pointer(int finger, int action, int x, int y) {
        synchronized (LOCK) {
            if (current != null) {
                if (action == PRESSED) {
                    if (finger == 0) {
                        current.pointerPressed(x, y);
                    } else {
                        current.pointer2Pressed(x, y);
                    }
                } else if (action == RELEASED) {
                    if (finger == 0) {
                        current.pointerReleased(x, y);
                    } else {
                        current.pointer2Released(x, y);
                    }
                } else if (finger == 0) {
                    current.pointerDragged(x, y);
                }
            }
        }
    }
}
