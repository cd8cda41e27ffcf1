/*
 * Decodes a simulation's status, price and arrival time from a dispatch server reply.
 */
package lib.taxi.core.client.net.reply;

import app.net.exception.MessageFormatException;
import app.net.message.Message;
import app.net.message.MessageBuffer;

/**
 * Price and arrival time the dispatch server expects for an order. Status 1 is fine, 3 means no
 * free taxi, 2 and 4 that no taxi fits the preferences.
 */
public class SimulateReply extends Message {
    public static final int TYPE = 50;

    public int status;
    public double price;
    /**
     * Seconds; negative when there is no estimate.
     */
    public int arrivalTime;

    public SimulateReply() {
        type = TYPE;
    }

    @Override
    public void decode(MessageBuffer buffer) throws MessageFormatException {
        status = decodeByte(buffer);
        // The price travels as an int in hundredths: 1250 decodes to 12.5.
        price = decodeInt(buffer) / 100.0;
        // The arrival time is kept unconverted, in seconds, as DateUtils.formatArrivalTime
        // expects.
        arrivalTime = decodeInt(buffer);
    }

    @Override
    public String toString() {
        return "SimulateReply status=" + status + " price=" + price + " arrivalTime=" + arrivalTime;
    }
}
