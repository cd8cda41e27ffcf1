/*
 * Message of type 35, set on construction; it encodes no body.
 */
package app.net.message;

public class PriceMessage extends Message {
    public static final int TYPE = 35;

    public PriceMessage() {
        type = TYPE;
    }
}
