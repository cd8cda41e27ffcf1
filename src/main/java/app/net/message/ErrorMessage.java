/*
 * Message of type 5, set on construction; it encodes no body.
 */
package app.net.message;

public class ErrorMessage extends Message {
    public static final int TYPE = 5;

    public ErrorMessage() {
        type = TYPE;
    }
}
