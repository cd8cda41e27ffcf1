/*
 * Message of type 21, set on construction; it encodes no body.
 */
package app.net.message;

public class PingMessage extends Message {
    public static final int TYPE = 21;

    public PingMessage() {
        type = TYPE;
    }
}
