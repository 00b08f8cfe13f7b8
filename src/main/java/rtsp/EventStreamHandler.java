package rtsp;

import audioplayer.PlayerEntry;

import kotlin.jvm.internal.Ref;

import v3.h_2;
import v3.j_2;

/** Kind 22: a player's event stream; the listening sink becomes the entry's listener. */
public final class EventStreamHandler implements j_2.StreamHandler {
    public final int kind;
    public final Object target;

    public EventStreamHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onListen(Object arguments, h_2 events) {
        ((PlayerEntry) ((Ref.ObjectRef) target).element).listener = events;
    }

    @Override
    public void onCancel(Object arguments) {
        ((PlayerEntry) ((Ref.ObjectRef) target).element).listener = null;
    }
}
