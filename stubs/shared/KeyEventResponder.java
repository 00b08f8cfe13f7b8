package shared;

/** Stand-in for Flutter's key-event channel responder: told whether Dart handled a key event. */
public interface KeyEventResponder {
    void onResponse(boolean handled);
}
