/*
 * Requests TaxisReply.TYPE; subclasses receive the decoded positions or an error code.
 */
package lib.taxi.core.client.net;

import app.net.message.MessageBuffer;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;
import lib.taxi.core.client.net.reply.TaxisReply;

/**
 * Asks for the positions of the fleet's taxis.
 */
public abstract class GetTaxisRunnable extends ServerRunnable<TaxisReply> {

    public GetTaxisRunnable(SocketClient.Listener listener, ServerAddress serverAddress) {
        super(TaxisReply.TYPE, listener, serverAddress);
    }

    @Override
    protected MessageBuffer payload() {
        // The payload is empty because the message type alone identifies the request.
        return new MessageBuffer();
    }
}
