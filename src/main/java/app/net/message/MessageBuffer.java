/*
 * Growable byte array with a read position. Writers append or prepend copies of whole byte arrays,
 * and the package's decoders read from position onward.
 */
package app.net.message;

import java.util.Arrays;

/**
 * Bytes of one message plus the position the decoders read from.
 */
public class MessageBuffer {
    private byte[] data = new byte[0];
    private int position = 0;

    public void writeByte(int value) {
        append(new byte[] {(byte) value});
    }

    public void append(MessageBuffer buffer) {
        append(buffer.toByteArray());
    }

    /**
     * Puts the given bytes in front of the ones already held.
     */
    public void prepend(MessageBuffer buffer) {
        // Prepending leaves position untouched, so it belongs before any reading starts.
        byte[] front = buffer.toByteArray();
        byte[] joined = new byte[front.length + data.length];
        System.arraycopy(front, 0, joined, 0, front.length);
        System.arraycopy(data, 0, joined, front.length, data.length);
        data = joined;
    }

    private void append(byte[] bytes) {
        int size = data.length;
        data = Arrays.copyOf(data, size + bytes.length);
        System.arraycopy(bytes, 0, data, size, bytes.length);
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        // A copy is returned, so the caller cannot change the bytes held here.
        return data.clone();
    }

    public int getPosition() {
        return position;
    }

    int read() {
        // There is no bounds check here, because the decoders check remaining first. The mask
        // turns byte 0xFF into 255, not -1.
        return data[position++] & 0xff;
    }

    int remaining() {
        return data.length - position;
    }
}
