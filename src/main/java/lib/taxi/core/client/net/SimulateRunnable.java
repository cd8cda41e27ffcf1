/*
 * Encodes a request to simulate price and arrival for a dispatch server. It sends the customer,
 * both coordinate pairs, a flag for a later order, the selection type, a chosen taxi and the
 * service fields, in that fixed order. The flag is 1 when pickupDate and orderDate are different
 * Date objects. Subclasses receive the SimulateReply or an error code.
 */
package lib.taxi.core.client.net;

import app.net.message.Message;
import app.net.message.MessageBuffer;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;
import lib.taxi.core.client.net.model.Order;
import lib.taxi.core.client.net.model.OrderPreferences;
import lib.taxi.core.client.net.reply.SimulateReply;

/**
 * Asks what an order would cost and when a taxi would arrive. OrderPreferences offers no wish
 * yet, so nothing of it is sent.
 */
public abstract class SimulateRunnable extends ServerRunnable<SimulateReply> {
    private final Order order;
    private final int selectionType;
    private final int taxiId;
    private final String serviceType;
    private final String serviceDetails;

    /**
     * preferences is accepted but never stored or sent.
     */
    public SimulateRunnable(Order order, int selectionType, int taxiId, OrderPreferences preferences, String serviceType,
                            String serviceDetails, SocketClient.Listener listener, ServerAddress serverAddress) {
        super(SimulateReply.TYPE, listener, serverAddress);
        this.order = order;
        this.selectionType = selectionType;
        this.taxiId = taxiId;
        this.serviceType = serviceType;
        this.serviceDetails = serviceDetails;
    }

    @Override
    protected MessageBuffer payload() {
        // The server reads these fields by position, so adding or reordering one changes the wire
        // format of every simulation.
        MessageBuffer buffer = Message.encodeString(order.customerId);
        buffer.append(Message.encodeCoordinate(order.fromLatitude));
        buffer.append(Message.encodeCoordinate(order.fromLongitude));
        buffer.append(Message.encodeCoordinate(order.toLatitude));
        buffer.append(Message.encodeCoordinate(order.toLongitude));
        // An immediate order holds one Date object in both fields.
        buffer.append(Message.encodeByte(order.pickupDate != order.orderDate ? 1 : 0));
        buffer.append(Message.encodeByte(selectionType));
        buffer.append(Message.encodeInt(taxiId));
        buffer.append(Message.encodeString(serviceType));
        buffer.append(Message.encodeString(serviceDetails));
        return buffer;
    }
}
