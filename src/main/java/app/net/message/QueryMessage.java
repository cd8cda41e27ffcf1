/*
 * Message of type 39, set on construction; it encodes no body.
 */
package app.net.message;

public class QueryMessage extends Message {
    public static final int TYPE = 39;

    public QueryMessage() {
        type = TYPE;
    }
}
