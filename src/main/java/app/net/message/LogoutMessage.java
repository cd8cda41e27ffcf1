/*
 * Message of type 14, set on construction; it encodes no body.
 */
package app.net.message;

public class LogoutMessage extends Message {
    public static final int TYPE = 14;

    public LogoutMessage() {
        type = TYPE;
    }
}
