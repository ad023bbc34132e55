// Stands in for MIDP 2.0 javax.microedition.rms.RecordStoreException.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
    /**
     * MIDP also offers a no-argument constructor.
     */
    public RecordStoreException(String message) {
        super(message);
    }
}
