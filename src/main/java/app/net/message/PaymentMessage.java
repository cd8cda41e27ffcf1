/*
 * Message of type 255, set on construction; it encodes no body.
 */
package app.net.message;

public class PaymentMessage extends Message {
    public static final int TYPE = 255;

    public PaymentMessage() {
        type = TYPE;
    }
}
