/*
 * Message of type 6, set on construction; it encodes no body.
 */
package app.net.message;

public class DetailMessage extends Message {
    public static final int TYPE = 6;

    public DetailMessage() {
        type = TYPE;
    }
}
