/*
 * Runs one request and reply over a new SocketClient each time run is called. The subclass
 * supplies the payload and the result handlers, and run ties them to a Message of the reply's
 * type. Both handlers run on whichever thread runs this.
 */
package lib.taxi.core.client.net;

import app.net.message.Message;
import app.net.message.MessageBuffer;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;

/**
 * One request to a dispatch server. The reply comes to onResult; a failure to onError with the
 * client's status (1 invalid response, 2 connection error).
 */
public abstract class ServerRunnable<T extends Message> implements Runnable {
    protected SocketClient.Listener listener;
    private final int type;
    private final ServerAddress serverAddress;

    protected ServerRunnable(int type, SocketClient.Listener listener, ServerAddress serverAddress) {
        this.type = type;
        this.listener = listener;
        this.serverAddress = serverAddress;
    }

    /**
     * The request's payload; the reply has the request's type.
     */
    protected abstract MessageBuffer payload();

    public abstract void onResult(T message);

    public abstract void onError(int err);

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The anonymous Message takes its type in an instance initializer and encodes itself by
        // calling payload() when the client sends it.
        Message request = new Message() {
            {
                type = ServerRunnable.this.type;
            }

            @Override
            public MessageBuffer encode() {
                return payload();
            }
        };
        SocketClient client = new SocketClient(serverAddress, listener);
        Message reply = client.send(request);
        if (reply != null && reply.getType() == type) {
            onResult((T) reply);
        } else {
            // A reply of another type counts as an invalid response (1); no reply at all passes on
            // the client's own status.
            onError(reply != null ? 1 : client.getStatus());
        }
    }
}
