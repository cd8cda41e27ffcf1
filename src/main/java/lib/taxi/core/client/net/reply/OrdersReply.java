/*
 * Decodes a status byte, a short count and that many orders. OrderDataReply also uses decodeOrder,
 * so its field order fixes the order layout for both replies.
 */
package lib.taxi.core.client.net.reply;

import java.util.ArrayList;

import app.net.exception.MessageFormatException;
import app.net.message.Message;
import app.net.message.MessageBuffer;
import lib.taxi.core.client.net.model.Order;

public class OrdersReply extends Message {
    public static final int TYPE = 52;

    public int status;
    public ArrayList<Order> orders = new ArrayList<>();

    public OrdersReply() {
        type = TYPE;
    }

    @Override
    public void decode(MessageBuffer buffer) throws MessageFormatException {
        status = decodeByte(buffer);
        // A count of 0 leaves orders empty; decode appends, so each instance should decode one
        // buffer.
        int count = decodeShort(buffer);
        for (int i = 0; i < count; i++) {
            orders.add(decodeOrder(buffer));
        }
    }

    /**
     * Reads the id, server, status, the pickup and destination text and coordinates, then the
     * order and pickup dates, strictly in this sequence, since each decode call advances the
     * buffer.
     */
    static Order decodeOrder(MessageBuffer buffer) throws MessageFormatException {
        Order order = new Order();
        order.orderId = decodeInt(buffer);
        order.serverId = decodeInt(buffer);
        order.status = decodeStatus(buffer);
        order.fromCity = decodeString(buffer);
        order.fromStreet = decodeString(buffer);
        order.fromHouse = decodeString(buffer);
        order.fromLatitude = decodeCoordinate(buffer);
        order.fromLongitude = decodeCoordinate(buffer);
        order.toCity = decodeString(buffer);
        order.toStreet = decodeString(buffer);
        order.toHouse = decodeString(buffer);
        order.toLatitude = decodeCoordinate(buffer);
        order.toLongitude = decodeCoordinate(buffer);
        order.orderDate = decodeDate(buffer);
        order.pickupDate = decodeDate(buffer);
        return order;
    }
}
