// Stands in for WMA (JSR-120) javax.wireless.messaging.BinaryMessage.
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();

    void setPayloadData(byte[] data);
}
