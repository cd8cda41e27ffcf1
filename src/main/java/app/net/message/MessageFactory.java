/*
 * Turns a response type code and the remaining body bytes into a decoded message object.
 * SocketClient reads the frame, pulls out the type and passes the rest of the buffer here.
 * createMessage picks the concrete class by matching the type against each class's TYPE constant,
 * then lets that instance decode itself from the buffer. One shared instance is used, and it holds
 * no per-call state.
 */
package app.net.message;

import app.net.exception.MessageFormatException;
import app.net.exception.UnknownMessageException;
import lib.taxi.core.client.net.reply.OrderDataReply;
import lib.taxi.core.client.net.reply.OrdersReply;
import lib.taxi.core.client.net.reply.SimulateReply;
import lib.taxi.core.client.net.reply.TaxisReply;

public class MessageFactory {
    /**
     * Created eagerly when the class loads. The field is public and not final, so getInstance
     * returns whatever it currently holds.
     */
    public static MessageFactory INSTANCE = new MessageFactory();

    private MessageFactory() {

    }

    /**
     * The lock only guards a field read. createMessage touches no fields, so calls from several
     * threads share no state through this object.
     */
    public synchronized static MessageFactory getInstance() {
        return INSTANCE;
    }

    public Message createMessage(int type, MessageBuffer buffer)
            throws UnknownMessageException, MessageFormatException {

        Message message;

        // Each case label must be a distinct compile-time constant, so two classes sharing a TYPE
        // value stop compilation instead of shadowing each other. A code not listed here falls
        // through to default.
        switch (type) {
            case CloseMessage.TYPE: { message = new CloseMessage(); } break;
            case CancelMessage.TYPE: { message = new CancelMessage(); } break;
            case StatusMessage.TYPE: { message = new StatusMessage(); } break;
            case ErrorMessage.TYPE: { message = new ErrorMessage(); } break;
            case DetailMessage.TYPE: { message = new DetailMessage(); } break;
            case HelloMessage.TYPE: { message = new HelloMessage(); } break;
            case LoginMessage.TYPE: { message = new LoginMessage(); } break;
            case LogoutMessage.TYPE: { message = new LogoutMessage(); } break;
            case ResultMessage.TYPE: { message = new ResultMessage(); } break;
            case AckMessage.TYPE: { message = new AckMessage(); } break;
            case PingMessage.TYPE: { message = new PingMessage(); } break;
            case ShutdownMessage.TYPE: { message = new ShutdownMessage(); } break;
            case ResetMessage.TYPE: { message = new ResetMessage(); } break;
            case FilterMessage.TYPE: { message = new FilterMessage(); } break;
            case SearchMessage.TYPE: { message = new SearchMessage(); } break;
            case RouteMessage.TYPE: { message = new RouteMessage(); } break;
            case BillRequest.TYPE: { message = new BillRequest(); } break;
            case PriceMessage.TYPE: { message = new PriceMessage(); } break;
            case ListMessage.TYPE: { message = new ListMessage(); } break;
            case QueryMessage.TYPE: { message = new QueryMessage(); } break;
            case UpdateMessage.TYPE: { message = new UpdateMessage(); } break;
            case ConfirmMessage.TYPE: { message = new ConfirmMessage(); } break;
            case TimeMessage.TYPE: { message = new TimeMessage(); } break;
            case DataSyncMessage.TYPE: { message = new DataSyncMessage(); } break;
            case SimulateReply.TYPE: { message = new SimulateReply(); } break;
            case TaxisReply.TYPE: { message = new TaxisReply(); } break;
            case OrdersReply.TYPE: { message = new OrdersReply(); } break;
            case OrderDataReply.TYPE: { message = new OrderDataReply(); } break;
            case RefundMessage.TYPE: { message = new RefundMessage(); } break;
            case PaymentMessage.TYPE: { message = new PaymentMessage(); } break;
            default:
                throw new UnknownMessageException();
        }

        // Decoding consumes the body that follows the protocol and type bytes. A
        // MessageFormatException raised here propagates to the caller unchanged.
        message.decode(buffer);

        return message;
    }
}
