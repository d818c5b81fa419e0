/*
 * Takes the place of the emulator's sms connection class in its own package, so a test can turn
 * delivery on with a static flag. open hands out this same connection only while delivering is
 * set, and null otherwise. send appends each message's payload text to the shared sent vector,
 * while receive returns null and listening and closing do nothing.
 */
package org.microemu.cldc.sms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only stand-in for MicroEmulator's sms:// connection, found first on the test classpath. Like
 * the host's it delivers nothing, until a test sets delivering; then each sent text is kept in
 * sent.
 */
public class Connection implements MessageConnection, ClosedConnection {

    /**
     * Volatile, so a write made on a test's thread is seen by open on the thread the MIDlet sends
     * from.
     */
    public static volatile boolean delivering = false;
    /**
     * Nothing here clears it, so texts from every test in the JVM build up.
     */
    public static final Vector sent = new Vector();

    public javax.microedition.io.Connection open(String name) {
        return delivering ? this : null;
    }

    public Message newMessage(String type) {
        // Each message is a plain holder of address and text, and its timestamp is always null.
        return new TextMessage() {
            private String address;
            private String text;

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public Message newMessage(String type, String address) {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    /**
     * Every message counts as one segment, whatever its length.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() {
        return null;
    }

    public void send(Message message) {
        // Casts to TextMessage, which each message made by newMessage is.
        sent.addElement(((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
