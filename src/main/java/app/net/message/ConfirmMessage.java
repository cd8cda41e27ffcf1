/*
 * Message of type 41, set on construction; it encodes no body.
 */
package app.net.message;

public class ConfirmMessage extends Message {
    public static final int TYPE = 41;

    public ConfirmMessage() {
        type = TYPE;
    }
}
