package app.net.message;

import app.net.exception.MessageFormatException;
import app.net.exception.UnknownMessageException;
import lib.taxi.core.client.net.reply.OrderDataReply;
import lib.taxi.core.client.net.reply.OrdersReply;
import lib.taxi.core.client.net.reply.SimulateReply;
import lib.taxi.core.client.net.reply.TaxisReply;

public class MessageFactory {
    public static MessageFactory INSTANCE = new MessageFactory();

    private MessageFactory() {

    }

    public synchronized static MessageFactory getInstance() {
        return INSTANCE;
    }

    public Message createMessage(int type, MessageBuffer buffer)
            throws UnknownMessageException, MessageFormatException {

        Message message;

        switch (type) {
            case 2: { message = new CloseMessage(); } break;
            case 3: { message = new CancelMessage(); } break;
            case 4: { message = new StatusMessage(); } break;
            case 5: { message = new ErrorMessage(); } break;
            case 6: { message = new DetailMessage(); } break;
            case 11: { message = new HelloMessage(); } break;
            case 12: { message = new LoginMessage(); } break;
            case 14: { message = new LogoutMessage(); } break;
            case 15: { message = new ResultMessage(); } break;
            case 20: { message = new AckMessage(); } break;
            case 21: { message = new PingMessage(); } break;
            case 22: { message = new ShutdownMessage(); } break;
            case 23: { message = new ResetMessage(); } break;
            case 25: { message = new FilterMessage(); } break;
            case 26: { message = new SearchMessage(); } break;
            case 27: { message = new RouteMessage(); } break;
            case 28: { message = new BillRequest(); } break;
            case 35: { message = new PriceMessage(); } break;
            case 36: { message = new ListMessage(); } break;
            case 39: { message = new QueryMessage(); } break;
            case 40: { message = new UpdateMessage(); } break;
            case 41: { message = new ConfirmMessage(); } break;
            case TimeMessage.TYPE: { message = new TimeMessage(); } break;
            case DataSyncMessage.TYPE: { message = new DataSyncMessage(); } break;
            case SimulateReply.TYPE: { message = new SimulateReply(); } break;
            case TaxisReply.TYPE: { message = new TaxisReply(); } break;
            case OrdersReply.TYPE: { message = new OrdersReply(); } break;
            case OrderDataReply.TYPE: { message = new OrderDataReply(); } break;
            case 254: { message = new RefundMessage(); } break;
            case 255: { message = new PaymentMessage(); } break;
            default:
                throw new UnknownMessageException();
        }

        message.decode(buffer);

        return message;
    }
}
