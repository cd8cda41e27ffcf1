/*
 * Message of type 20, set on construction; it encodes no body.
 */
package app.net.message;

public class AckMessage extends Message {
    public static final int TYPE = 20;

    public AckMessage() {
        type = TYPE;
    }
}
