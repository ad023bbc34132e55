// Not MIDP: what the porting layer plugs into MIDlet (MIDlet.setPlatform) before a MIDlet starts.
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

public interface Platform {
    /** Ends the application (MIDlet.notifyDestroyed). */
    void exit();

    /** Hands the URL to whatever views it; throws when nothing can (MIDlet.platformRequest). */
    void openUrl(String url) throws ConnectionNotFoundException;
}
