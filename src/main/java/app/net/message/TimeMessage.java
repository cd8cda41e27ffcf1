/*
 * Holds one long time value and encodes it as the entire body; SocketClient.writeHeader later
 * prefixes the length and header.
 */
package app.net.message;

public class TimeMessage extends Message {

    public static final int TYPE = 0x2a;

    public long time;

    public TimeMessage() {
        type = TYPE;
        time = 0L;
    }

    @Override
    public MessageBuffer encode() {
        MessageBuffer buffer = new MessageBuffer();
        buffer.append(Message.encodeLong(this.time));
        return buffer;
    }
}
