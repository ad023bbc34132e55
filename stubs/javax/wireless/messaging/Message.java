// Stands in for WMA (JSR-120) javax.wireless.messaging.Message.
package javax.wireless.messaging;

/**
 * WMA also declares getTimestamp.
 */
public interface Message {
    String getAddress();

    void setAddress(String addr);
}
