/*
 * Message of type 12, set on construction; it encodes no body.
 */
package app.net.message;

public class LoginMessage extends Message {
    public static final int TYPE = 12;

    public LoginMessage() {
        type = TYPE;
    }
}
