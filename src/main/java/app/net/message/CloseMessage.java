/*
 * Message of type 2, set on construction; it encodes no body.
 */
package app.net.message;

public class CloseMessage extends Message {
    public static final int TYPE = 2;

    public CloseMessage() {
        type = TYPE;
    }
}
