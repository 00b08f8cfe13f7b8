package embedding;

import channel.CallResult;

/**
 * Stand-in for the reply object that Flutter's messenger hands to a method-call handler. It keeps
 * the first answer, so a caller playing the Dart side can read it.
 */
public final class ChannelResult implements CallResult {
    public volatile boolean replied;
    public volatile boolean notImplemented;
    public volatile Object value;
    public volatile String errorCode;
    public volatile String errorMessage;

    @Override
    public synchronized void success(Object result) {
        if (replied) throw new IllegalStateException("Reply already submitted");
        value = result;
        replied = true;
    }

    @Override
    public synchronized void error(String code, String message, Object details) {
        if (replied) throw new IllegalStateException("Reply already submitted");
        errorCode = code;
        errorMessage = message;
        replied = true;
    }

    @Override
    public synchronized void notImplemented() {
        if (replied) throw new IllegalStateException("Reply already submitted");
        notImplemented = true;
        replied = true;
    }
}
