package app.lanvatix;

import com.alvidex.preview.MainActivity;

import embedding.ChannelResult;

/**
 * Answers a pending start result on the UI thread.
 */
public final class ResultReporter implements Runnable {
    private final int id;
    private final Throwable error;
    private final ChannelResult result;

    public ResultReporter(Throwable error, ChannelResult result, int id) {
        this.id = id;
        this.error = error;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                int requestStart = MainActivity.REQUEST_START;
                // A null error reports success. Otherwise a fixed code and message are sent and
                // the throwable's details are not passed on. Id 0 is the call service; any other
                // id is screen sharing.
                if (this.error == null) {
                    this.result.success(null);
                    return;
                } else {
                    this.result.error("call_background_unavailable", "Call background service could not start", null);
                    return;
                }
            default:
                int requestStart2 = MainActivity.REQUEST_START;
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
