package app.lanvatix;

/** An update request or download that fails a check; the message says which. */
public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
