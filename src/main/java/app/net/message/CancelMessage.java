/*
 * Message of type 3, set on construction; it encodes no body.
 */
package app.net.message;

public class CancelMessage extends Message {
    public static final int TYPE = 3;

    public CancelMessage() {
        type = TYPE;
    }
}
