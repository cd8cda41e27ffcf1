/*
 * Message of type 36, set on construction; it encodes no body.
 */
package app.net.message;

public class ListMessage extends Message {
    public static final int TYPE = 36;

    public ListMessage() {
        type = TYPE;
    }
}
