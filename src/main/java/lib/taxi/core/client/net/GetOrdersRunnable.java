/*
 * Requests OrdersReply.TYPE with the customer id string as the only payload; subclasses supply
 * onResult and onError for the list or the failure.
 */
package lib.taxi.core.client.net;

import app.net.message.Message;
import app.net.message.MessageBuffer;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;
import lib.taxi.core.client.net.reply.OrdersReply;

/**
 * Asks for the orders the dispatch server holds for a customer.
 */
public abstract class GetOrdersRunnable extends ServerRunnable<OrdersReply> {
    private final String customerId;

    public GetOrdersRunnable(String customerId, SocketClient.Listener listener, ServerAddress serverAddress) {
        super(OrdersReply.TYPE, listener, serverAddress);
        this.customerId = customerId;
    }

    @Override
    protected MessageBuffer payload() {
        // The reply's list is empty when the server holds no orders for this customer.
        return Message.encodeString(customerId);
    }
}
