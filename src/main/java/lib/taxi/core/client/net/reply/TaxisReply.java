/*
 * Decodes the fleet's positions: a short count, then each taxi's id, name and two coordinates.
 */
package lib.taxi.core.client.net.reply;

import java.util.ArrayList;

import app.net.exception.MessageFormatException;
import app.net.message.Message;
import app.net.message.MessageBuffer;
import lib.taxi.core.client.net.model.TaxiPosition;

public class TaxisReply extends Message {
    public static final int TYPE = 51;

    public ArrayList<TaxiPosition> vehicles = new ArrayList<>();

    public TaxisReply() {
        type = TYPE;
    }

    @Override
    public void decode(MessageBuffer buffer) throws MessageFormatException {
        int count = decodeShort(buffer);
        for (int i = 0; i < count; i++) {
            // Each entry gets a fresh TaxiPosition whose nested Taxi already exists, so id and
            // name are set in place; a count of 0 leaves the list empty.
            TaxiPosition position = new TaxiPosition();
            position.taxi.id = decodeInt(buffer);
            position.taxi.name = decodeString(buffer);
            position.latitude = decodeCoordinate(buffer);
            position.longitude = decodeCoordinate(buffer);
            vehicles.add(position);
        }
    }
}
