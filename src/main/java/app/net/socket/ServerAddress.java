/*
 * Mutable host and port pair that SocketClient copies when it is constructed.
 */
package app.net.socket;

public class ServerAddress {
    public String host;
    public int port;

    public ServerAddress() {
        host = "";
        port = 0;
    }
}
