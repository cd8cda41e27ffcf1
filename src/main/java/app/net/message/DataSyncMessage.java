/*
 * Decodes a data-sync reply body in strict wire order: version, status, location, a date and a
 * list of key/value string pairs. Two fields are read and dropped so that later reads stay
 * aligned.
 */
package app.net.message;

import app.net.exception.MessageFormatException;

import app.net.model.Location;
import app.net.model.Status;

import common.util.KeyValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataSyncMessage extends Message {
    public static final int TYPE = 0x2b;

    public int version;

    public Status status;

    public Location location;

    public Date updated;

    public List<KeyValue> entries;

    public DataSyncMessage() {
        type = TYPE;
        version = 0;
        status = new Status();
        location = new Location();
        updated = new Date();
        entries = new ArrayList<KeyValue>();
    }

    @Override
    public void decode(MessageBuffer buffer) throws MessageFormatException {
        version = Message.decodeByte(buffer);
        status = Message.decodeStatus(buffer);
        location = Message.decodeLocation(buffer);
        // unused field
        Message.decodeString(buffer);
        updated = Message.decodeDate(buffer);
        // unused field
        Message.decodeByte(buffer);

        // The pair count is a single byte. Entries are appended to the list made in the
        // constructor, so decoding the same instance twice accumulates pairs. The key is read
        // before the value because Java evaluates arguments left to right.
        int count = Message.decodeByte(buffer);
        for (int i=0; i<count; i++) {
            KeyValue kv = new KeyValue(Message.decodeString(buffer),
                    Message.decodeString(buffer));
            entries.add(kv);
        }
    }

}
