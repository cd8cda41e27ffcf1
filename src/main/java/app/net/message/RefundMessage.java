/*
 * Message of type 254, set on construction; it encodes no body.
 */
package app.net.message;

public class RefundMessage extends Message {
    public static final int TYPE = 254;

    public RefundMessage() {
        type = TYPE;
    }
}
