// Stands in for MIDP 2.0 javax.microedition.midlet.MIDlet; exit and URL requests go through the plugged Platform.
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class MIDlet {
    private static Platform platform;

    /** Not MIDP: installed by the porting layer before the MIDlet starts. */
    public static void setPlatform(Platform p) {
        platform = p;
    }

    /** Not MIDP: the porting layer's entries to the protected lifecycle calls. */
    public static void start(MIDlet m) {
        m.startApp();
    }

    public static void pause(MIDlet m) {
        m.pauseApp();
    }

    public static void destroy(MIDlet m) {
        m.destroyApp(true);
    }

    protected MIDlet() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final void notifyDestroyed() {
        platform.exit();
    }

    /** Never asks the MIDlet to exit first, so returns false. */
    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        platform.openUrl(url);
        return false;
    }
}
