package v3;

import channel.CallHandler;
import channel.CallResult;

/** Stand-in for Flutter's MethodChannel. */
public final class r_2 {
    private final f_2 messenger;
    private final String name;

    public r_2(f_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes a method on the Dart side; the callback, if any, gets Dart's answer. */
    public void a(String method, Object arguments, CallResult callback) {
        messenger.invokeDart(name, method, arguments, callback);
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void b(CallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
