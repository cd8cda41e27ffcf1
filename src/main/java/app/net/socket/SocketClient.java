/*
 * Performs one request/response round trip over a fresh TCP connection per call. send wraps
 * exchange, which opens the socket, writes the framed request, reads one framed response and
 * closes. Failures close the connection and surface as typed exceptions, which send converts into
 * a status code, a listener callback and a null result. These steps share the socket and stream
 * fields, so one instance must not run two sends at once.
 */
package app.net.socket;

import com.quanenor.tma.application.App;

import app.net.exception.ConnectionFailedException;
import app.net.exception.InvalidResponseException;
import app.net.exception.MessageFormatException;
import app.net.exception.ReadFailedException;
import app.net.exception.SendFailedException;
import app.net.exception.UnknownMessageException;

import app.net.message.Message;
import app.net.message.MessageBuffer;
import app.net.message.MessageFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
    public interface Listener {
        void onInvalidResponse();
        void onError();
    }

    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String host;
    private int port;
    private int status; // 0 - Ok 1 - InvalidResponse, 2 - Error
    private Listener listener;
    /**
     * Host and port are copied here, so later changes to the ServerAddress do not affect this
     * client.
     */
    public SocketClient(ServerAddress address, Listener listener) {
        host = address.host;
        port = address.port;
        this.listener = listener;
    }

    /**
     * Returns the decoded response or null. status is reset first, then set to 1 for an invalid
     * response or 2 for any other failure, and the matching listener method runs on the calling
     * thread.
     */
    public Message send(Message message)  {
        try
        {
            status = 0;
            return exchange(message);
        }
        catch (InvalidResponseException e)
        {
            e.printStackTrace();
            status = 1;
            if (listener!=null) listener.onInvalidResponse();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = 2;
            if (listener!=null) listener.onError();
        }
        return null;
    }

    /**
     * Each failing step closes the connection before throwing, and the success path closes after
     * reading, so no socket is left open whichever way this exits.
     */
    private Message exchange(Message message)
            throws ConnectionFailedException, SendFailedException, UnknownMessageException,
            InvalidResponseException, MessageFormatException, ReadFailedException {
        if (!openConnection()) {
            closeConnection();
            throw new ConnectionFailedException();
        }

        if (!writeRequest(message)) {
            closeConnection();
            throw new SendFailedException();
        }

        Message response = readResponse();

        closeConnection();

        return response;
    }

    /**
     * Closes the input stream, then the output stream, then the socket. If one close throws, the
     * later ones are skipped and false is returned, which every caller ignores.
     */
    private boolean closeConnection() {
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
            if (socket != null) socket.close();
            return true;
        }  catch (IOException e) {
            return false;
        }
    }

    private boolean openConnection() {
        try {
            InetAddress serverAddr  = InetAddress.getByName(host);
            InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
            socket = new Socket();
            // Reads block for at most 15 seconds and the connect for at most 10. A timeout is an
            // IOException, so it ends as a failed connect or a ReadFailedException.
            socket.setSoTimeout(15 * 1000);
            socket.connect(sockaddr, 10 * 1000);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            return  true;
        } catch (IOException e) {
            return false;
        }
    }

    private Message readResponse() throws UnknownMessageException, InvalidResponseException,
            MessageFormatException, ReadFailedException {
        if (inputStream == null) return null;

        MessageBuffer buffer = new MessageBuffer();

        try {
            MessageBuffer header = new MessageBuffer();

            header.writeByte(readByte(inputStream));
            header.writeByte(readByte(inputStream));
            header.writeByte(readByte(inputStream));
            header.writeByte(readByte(inputStream));

            // Read from socket full message with length
            int len = Message.decodeInt(header);
            // For example, a length of 10 leaves 6 body bytes to read, and a value of 4 or less
            // reads nothing.
            len -= 4; // 4 bytes is header

            for (int i = 0; i < len; i++)
                buffer.writeByte(readByte(inputStream));

        } catch (IOException e) {
            closeConnection();
            throw new ReadFailedException();
        }

        int type;
        int protocol;

        try {
            // The body starts with a one-byte protocol and a one-byte type. The rest stays in the
            // buffer for the message's own decode, and only protocol 4 is accepted.
            protocol = Message.decodeByte(buffer);
            type = Message.decodeByte(buffer);
        } catch (MessageFormatException e) {
            closeConnection();
            throw new InvalidResponseException();
        }

        if (protocol != 4) {
            closeConnection();
            throw new InvalidResponseException();
        }

        try {
            return MessageFactory.getInstance().createMessage(type, buffer);
        } catch (UnknownMessageException e) {
            closeConnection();
            throw e;
        } catch (MessageFormatException e) {
            closeConnection();
            throw e;
        }
    }

    /**
     * InputStream.read returns -1 at end of stream. Turning that into EOFException makes a
     * truncated frame end as a ReadFailedException.
     */
    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private boolean writeRequest(Message message) {
        MessageBuffer packet = message.encode();

        // The header is built before the stream check, so encode runs even when no connection
        // exists.
        writeHeader(packet, message.getType());

        if (outputStream == null) return false;

        try {
            outputStream.write(packet.toByteArray());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefixes protocol 4, the type and the app id, then a length covering everything after it
     * plus 4 for the length field itself, matching the subtraction in readResponse. For 13 bytes
     * of header and body, the length is 17.
     */
    private static void writeHeader(MessageBuffer buffer, int type) {
        MessageBuffer header = new MessageBuffer();

        header.append(Message.encodeShort(4));
        header.append(Message.encodeByte(type));
        header.append(Message.encodeShort(App.getInstance().getAppId()));

        buffer.prepend(header);

        MessageBuffer lengthHeader = Message.encodeInt(buffer.size() + 4); // 4 bytes aditional

        buffer.prepend(lengthHeader);
    }

    public int getStatus() {
        return status;
    }
}
