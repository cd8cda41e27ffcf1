/*
 * Message of type 4, set on construction; it encodes no body.
 */
package app.net.message;

public class StatusMessage extends Message {
    public static final int TYPE = 4;

    public StatusMessage() {
        type = TYPE;
    }
}
