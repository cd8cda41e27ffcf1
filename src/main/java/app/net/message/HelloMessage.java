/*
 * Message of type 11, set on construction; it encodes no body.
 */
package app.net.message;

public class HelloMessage extends Message {
    public static final int TYPE = 11;

    public HelloMessage() {
        type = TYPE;
    }
}
