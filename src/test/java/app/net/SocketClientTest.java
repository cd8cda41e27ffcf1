/*
 * Drives SocketClient against a one-shot loopback server thread that records the request frame and
 * answers with a prepared reply. Each test builds its reply with serveOnce, calls send once, then
 * checks the returned message, the client's status and which listener callback fired. Status 0
 * comes with a decoded DataSyncMessage, status 1 with onInvalidResponse for a foreign protocol
 * byte, and status 2 with onError for an unknown type or a refused connection.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.net.message.DataSyncMessage;
import app.net.message.TimeMessage;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    /**
     * The server thread writes this and the test thread reads it after send returns, so it is held
     * in an atomic reference.
     */
    private final AtomicReference<byte[]> request = new AtomicReference<>();
    /**
     * JUnit creates a new instance for each test, so both counters start at zero in every test.
     */
    private final AtomicInteger invalid = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();
    private final SocketClient.Listener listener = new SocketClient.Listener() {
        public void onInvalidResponse() {
            invalid.incrementAndGet();
        }

        public void onError() {
            errors.incrementAndGet();
        }
    };

    /**
     * Answers one request on a loopback port with a frame of the given protocol, type and payload.
     */
    private ServerAddress serveOnce(int protocol, int type, byte[] payload) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of one is enough for the single
        // connection. Binding here, before the thread starts, means the port is already listening
        // when the client connects.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // The length prefix counts its own four bytes plus the protocol and type bytes, so a
        // 10-byte payload gives 16.
        out.writeInt(payload.length + 6);
        out.writeByte(protocol);
        out.writeByte(type);
        out.write(payload);
        new Thread(() -> {
            // try-with-resources closes both sockets after the one exchange; failures are
            // swallowed, so a broken exchange shows up only in the client's status and callbacks.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The request's length prefix also counts its own four bytes, so request keeps
                // exactly the bytes that follow it.
                byte[] frame = new byte[in.readInt() - 4];
                in.readFully(frame);
                request.set(frame);
                socket.getOutputStream().write(reply.toByteArray());
            } catch (Exception ignored) {
            }
        }).start();
        ServerAddress address = new ServerAddress();
        address.host = "localhost";
        address.port = server.getLocalPort();
        return address;
    }

    private static byte[] dataSyncPayload() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(3);
        out.writeByte(1);
        // 50061400 reads back as latitude 50.0614, which is the int divided by 1,000,000.
        out.writeInt(50061400);
        out.writeInt(19936600);
        out.writeUTF("unused");
        out.writeLong(1700000000000L);
        out.writeByte(0);
        out.writeByte(1);
        out.writeUTF("zone");
        out.writeUTF("centre");
        return bytes.toByteArray();
    }

    @Test
    public void sendWritesTheFrameAndDecodesTheReply() throws Exception {
        TimeMessage time = new TimeMessage();
        time.time = 0x0102030405060708L;
        SocketClient client = new SocketClient(serveOnce(4, DataSyncMessage.TYPE, dataSyncPayload()), listener);
        DataSyncMessage reply = (DataSyncMessage) client.send(time);

        // The captured bytes carry protocol 4 and TimeMessage.TYPE near the start and end with the
        // time's eight bytes in big-endian order: 1 through 8 for 0x0102030405060708.
        assertArrayEquals(new byte[] {0, 4, TimeMessage.TYPE, 0, 12, 1, 2, 3, 4, 5, 6, 7, 8}, request.get());
        assertEquals(0, client.getStatus());
        assertEquals(3, reply.version);
        assertEquals(1, reply.status.code);
        assertEquals(50.0614, reply.location.latitude, 1e-9);
        assertEquals(1700000000000L, reply.updated.getTime());
        assertEquals("centre", reply.entries.get(0).value);
    }

    @Test
    public void anotherProtocolVersionIsAnInvalidResponse() throws Exception {
        SocketClient client = new SocketClient(serveOnce(5, DataSyncMessage.TYPE, dataSyncPayload()), listener);
        assertNull(client.send(new TimeMessage()));
        assertEquals(1, client.getStatus());
        assertEquals(1, invalid.get());
    }

    @Test
    public void unknownTypesAndMissingServersAreErrors() throws Exception {
        // Type 99 matches no known message, and the client treats that as an error (status 2), not
        // as an invalid response.
        SocketClient client = new SocketClient(serveOnce(4, 99, new byte[0]), listener);
        assertNull(client.send(new TimeMessage()));
        assertEquals(2, client.getStatus());

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerAddress nobody = new ServerAddress();
        nobody.host = "localhost";
        nobody.port = closed.getLocalPort();
        // Closing the socket right after binding leaves a port with no listener, so the connection
        // is refused; that counts as the second onError in this test.
        closed.close();
        client = new SocketClient(nobody, listener);
        assertNull(client.send(new TimeMessage()));
        assertEquals(2, client.getStatus());
        assertEquals(2, errors.get());
    }
}
