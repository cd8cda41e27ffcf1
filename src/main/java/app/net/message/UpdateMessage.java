/*
 * Message of type 40, set on construction; it encodes no body.
 */
package app.net.message;

public class UpdateMessage extends Message {
    public static final int TYPE = 40;

    public UpdateMessage() {
        type = TYPE;
    }
}
