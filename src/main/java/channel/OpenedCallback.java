package channel;

import app.lanvatix.NotificationSetup;

import java.util.Map;

/**
 * Dart's answer to "opened". Once Dart took the payload, launch data that is still this payload is
 * cleared; on an error or no handler it stays for "initial".
 */
public final class OpenedCallback implements CallResult {
    private final NotificationSetup setup;
    private final Map extras;

    public OpenedCallback(NotificationSetup setup, Map extras) {
        this.setup = setup;
        this.extras = extras;
    }

    @Override
    public void success(Object result) {
        if (setup.initialData == extras) setup.initialData = null;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
    }

    @Override
    public void notImplemented() {
    }
}
