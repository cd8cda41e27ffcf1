/*
 * Turns numbers, strings, dates and coordinates into MessageBuffer bytes and reads them back; each
 * subclass fixes its type number in its constructor. Encoders return a fresh buffer for the caller
 * to append. Decoders read from the buffer's current position and advance it. The base encode
 * returns an empty buffer and the base decode reads nothing.
 */
package app.net.message;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.net.exception.MessageFormatException;
import app.net.model.Location;
import app.net.model.Status;

/**
 * A message of the dispatch protocol. Numbers are big-endian, a string is its int16 byte count
 * and its UTF-8 bytes, a date int64 epoch milliseconds, a coordinate int32 degrees * 1e6.
 */
public class Message {
    protected int type;

    public int getType() {
        return type;
    }

    public MessageBuffer encode() {
        return new MessageBuffer();
    }

    public void decode(MessageBuffer buffer) throws MessageFormatException {
    }

    /**
     * Writes the low bytes of value, most significant first, and drops any higher bits:
     * encodeShort(300) gives 0x01, 0x2C.
     */
    private static MessageBuffer encodeNumber(long value, int bytes) {
        MessageBuffer buffer = new MessageBuffer();
        for (int i = bytes - 1; i >= 0; i--) {
            buffer.writeByte((int) (value >>> (8 * i)));
        }
        return buffer;
    }

    public static MessageBuffer encodeByte(int value) {
        return encodeNumber(value, 1);
    }

    public static MessageBuffer encodeShort(int value) {
        return encodeNumber(value, 2);
    }

    public static MessageBuffer encodeInt(int value) {
        return encodeNumber(value, 4);
    }

    public static MessageBuffer encodeLong(long value) {
        return encodeNumber(value, 8);
    }

    public static MessageBuffer encodeString(String value) {
        // A null string is written like an empty one, as a zero length and no bytes.
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, so a two-byte character adds 2.
        MessageBuffer buffer = encodeShort(bytes.length);
        for (byte b : bytes) {
            buffer.writeByte(b);
        }
        return buffer;
    }

    public static MessageBuffer encodeCoordinate(double degrees) {
        // Rounds to the nearest millionth of a degree: 19.9459 becomes 19945900.
        return encodeInt((int) Math.round(degrees * 1e6));
    }

    private static long decodeNumber(MessageBuffer buffer, int bytes) throws MessageFormatException {
        // The check comes before any read, so a short buffer throws with its position unchanged.
        if (buffer.remaining() < bytes) {
            throw new MessageFormatException();
        }
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value = (value << 8) | buffer.read();
        }
        return value;
    }

    public static int decodeByte(MessageBuffer buffer) throws MessageFormatException {
        return (int) decodeNumber(buffer, 1);
    }

    public static int decodeShort(MessageBuffer buffer) throws MessageFormatException {
        // Two bytes are read unsigned, giving 0 to 65535.
        return (int) decodeNumber(buffer, 2);
    }

    public static int decodeInt(MessageBuffer buffer) throws MessageFormatException {
        // The four bytes are read as unsigned and the cast restores the sign: -19770000 arrives as
        // 4275197296 and casts back to -19770000.
        return (int) decodeNumber(buffer, 4);
    }

    public static String decodeString(MessageBuffer buffer) throws MessageFormatException {
        int length = decodeShort(buffer);
        // The two length bytes are already consumed when a short body throws here.
        if (buffer.remaining() < length) {
            throw new MessageFormatException();
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) buffer.read();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static Date decodeDate(MessageBuffer buffer) throws MessageFormatException {
        return new Date(decodeNumber(buffer, 8));
    }

    public static double decodeCoordinate(MessageBuffer buffer) throws MessageFormatException {
        // Inverse of encodeCoordinate: 19945900 reads back as 19.9459.
        return decodeInt(buffer) / 1e6;
    }

    public static Status decodeStatus(MessageBuffer buffer) throws MessageFormatException {
        Status status = new Status();
        // The status code is one unsigned byte, so it ranges from 0 to 255.
        status.code = decodeByte(buffer);
        return status;
    }

    public static Location decodeLocation(MessageBuffer buffer) throws MessageFormatException {
        Location location = new Location();
        // Latitude is read before longitude; swapping the two would misplace every point.
        location.latitude = decodeCoordinate(buffer);
        location.longitude = decodeCoordinate(buffer);
        return location;
    }
}
