package channel;

/** Stand-in for Flutter's BasicMessageChannel.Reply: receives the answer to a message. */
public interface ReplyHandler {
    void onReply(Object reply);
}
