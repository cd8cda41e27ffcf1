/*
 * Message of type 26, set on construction; it encodes no body.
 */
package app.net.message;

public class SearchMessage extends Message {
    public static final int TYPE = 26;

    public SearchMessage() {
        type = TYPE;
    }
}
