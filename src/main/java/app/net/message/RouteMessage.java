/*
 * Message of type 27, set on construction; it encodes no body.
 */
package app.net.message;

public class RouteMessage extends Message {
    public static final int TYPE = 27;

    public RouteMessage() {
        type = TYPE;
    }
}
