package rtsp;

import audioplayer.PlayerEntry;

import kotlin.jvm.internal.Ref;

import io.flutter.plugin.common.EventChannel;

/** Kind 22: a player's event stream; the listening sink becomes the entry's listener. */
public final class EventStreamHandler implements EventChannel.StreamHandler {
    public final int kind;
    public final Object target;

    public EventStreamHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        ((PlayerEntry) ((Ref.ObjectRef) target).element).listener = events;
    }

    @Override
    public void onCancel(Object arguments) {
        ((PlayerEntry) ((Ref.ObjectRef) target).element).listener = null;
    }
}
