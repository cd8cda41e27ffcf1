/*
 * Message of type 22, set on construction; it encodes no body.
 */
package app.net.message;

public class ShutdownMessage extends Message {
    public static final int TYPE = 22;

    public ShutdownMessage() {
        type = TYPE;
    }
}
