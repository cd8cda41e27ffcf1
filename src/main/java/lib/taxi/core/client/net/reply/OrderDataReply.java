/*
 * Decodes a status byte and, only for status 1, one order in the layout OrdersReply uses; for any
 * other status order stays null.
 */
package lib.taxi.core.client.net.reply;

import app.net.exception.MessageFormatException;
import app.net.message.Message;
import app.net.message.MessageBuffer;
import lib.taxi.core.client.net.model.Order;

/**
 * One order's state: status 1 with the order when the server holds it, 2 when it is gone.
 */
public class OrderDataReply extends Message {
    public static final int TYPE = 53;

    public int status;
    public Order order;

    public OrderDataReply() {
        type = TYPE;
    }

    @Override
    public void decode(MessageBuffer buffer) throws MessageFormatException {
        status = decodeByte(buffer);
        if (status == 1) {
            // Sharing decodeOrder makes both replies read orders the same way.
            order = OrdersReply.decodeOrder(buffer);
        }
    }
}
