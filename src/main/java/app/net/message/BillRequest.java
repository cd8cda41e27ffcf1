/*
 * Message of type 28, set on construction; it encodes no body.
 */
package app.net.message;

public class BillRequest extends Message {
    public static final int TYPE = 28;

    public BillRequest() {
        type = TYPE;
    }
}
