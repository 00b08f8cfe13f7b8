package audioplayer;

/** Queued after the last bytes of a stream: the worker ends the stream when it reaches it. */
public final class EndOfStreamMarker {
    public static final EndOfStreamMarker INSTANCE = new EndOfStreamMarker();

    private EndOfStreamMarker() {
    }
}
