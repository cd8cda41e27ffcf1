/*
 * Message of type 23, set on construction; it encodes no body.
 */
package app.net.message;

public class ResetMessage extends Message {
    public static final int TYPE = 23;

    public ResetMessage() {
        type = TYPE;
    }
}
