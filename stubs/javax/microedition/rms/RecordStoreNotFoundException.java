// Stands in for MIDP 2.0 javax.microedition.rms.RecordStoreNotFoundException.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
    /**
     * MIDP also offers a no-argument constructor.
     */
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
