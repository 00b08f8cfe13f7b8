/*
 * Runs on the UI thread to answer a pending channel result: success when no error was captured,
 * otherwise an error code chosen by kind, 0 for the call service and any other value for screen
 * sharing. The throwable's message is not passed on; only whether it is null matters.
 */
package app.lanvatix;

import embedding.ChannelResult;

public final class ResultReporter implements Runnable {
    private final int id;
    private final Throwable error;
    private final ChannelResult result;

    public ResultReporter(Throwable error, ChannelResult result, int id) {
        this.id = id;
        this.error = error;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                if (this.error == null) {
                    this.result.success(null);
                    return;
                } else {
                    this.result.error("call_background_unavailable", "Call background service could not start", null);
                    return;
                }
            default:
                if (this.error == null) {
                    this.result.success(null);
                    return;
                } else {
                    this.result.error("projection_unavailable", "Screen sharing could not start", null);
                    return;
                }
        }
    }
}
