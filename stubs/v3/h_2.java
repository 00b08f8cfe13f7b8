package v3;

/** Stand-in for Flutter's EventChannel.EventSink: what a stream handler sends events into. */
public interface h_2 {
    void success(Object event);
}
