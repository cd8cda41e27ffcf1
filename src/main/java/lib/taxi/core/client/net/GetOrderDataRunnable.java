/*
 * Requests OrderDataReply.TYPE from a dispatch server with the order id as the payload; subclasses
 * handle the reply or the error.
 */
package lib.taxi.core.client.net;

import app.net.message.Message;
import app.net.message.MessageBuffer;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;
import lib.taxi.core.client.net.reply.OrderDataReply;

/**
 * Asks for the current state of one order.
 */
public abstract class GetOrderDataRunnable extends ServerRunnable<OrderDataReply> {
    private final long orderId;

    public GetOrderDataRunnable(long orderId, SocketClient.Listener listener, ServerAddress serverAddress) {
        super(OrderDataReply.TYPE, listener, serverAddress);
        this.orderId = orderId;
    }

    @Override
    protected MessageBuffer payload() {
        // The long id is cast to int for Message.encodeInt.
        return Message.encodeInt((int) orderId);
    }
}
