package v3;

/** Stand-in for Flutter's EventChannel: a named event stream served by a stream handler. */
public final class j_2 {
    /** Stand-in for Flutter's EventChannel.StreamHandler. */
    public interface StreamHandler {
        void onListen(Object arguments, h_2 events);

        void onCancel(Object arguments);
    }

    private final f_2 messenger;
    private final String name;

    public j_2(f_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the stream handler; null removes it. */
    public void a(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
