/*
 * Message of type 25, set on construction; it encodes no body.
 */
package app.net.message;

public class FilterMessage extends Message {
    public static final int TYPE = 25;

    public FilterMessage() {
        type = TYPE;
    }
}
