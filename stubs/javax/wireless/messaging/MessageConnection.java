// Stands in for WMA (JSR-120) javax.wireless.messaging.MessageConnection (without the GCF Connection base).
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection {
    String TEXT_MESSAGE = "text";

    String BINARY_MESSAGE = "binary";

    void close() throws IOException;

    Message newMessage(String type);

    Message newMessage(String type, String address);

    int numberOfSegments(Message msg);

    Message receive() throws IOException, InterruptedIOException;

    void send(Message msg) throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener l) throws IOException;
}
