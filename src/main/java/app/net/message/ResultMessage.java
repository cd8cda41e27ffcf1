/*
 * Message of type 15, set on construction; it encodes no body.
 */
package app.net.message;

public class ResultMessage extends Message {
    public static final int TYPE = 15;

    public ResultMessage() {
        type = TYPE;
    }
}
