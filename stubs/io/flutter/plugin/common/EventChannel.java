package io.flutter.plugin.common;

/** Stand-in for Flutter's EventChannel: a named event stream served by a stream handler. */
public final class EventChannel {
    /** Stand-in for Flutter's EventChannel.EventSink: what a stream handler sends events into. */
    public interface EventSink {
        void success(Object event);
    }

    /** Stand-in for Flutter's EventChannel.StreamHandler. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the stream handler; null removes it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
