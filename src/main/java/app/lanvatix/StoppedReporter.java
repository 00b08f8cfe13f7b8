package app.lanvatix;

import com.alvidex.preview.MainActivity;

import v3.r_2;

/**
 * Both ids send the same "stopped" call with no arguments.
 */
public final class StoppedReporter implements Runnable {
    private final int id;
    private final r_2 result;

    public StoppedReporter(r_2 result, int id) {
        this.id = id;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                int requestStart = MainActivity.REQUEST_START;
                this.result.a("stopped", null, null);
                return;
            default:
                int requestStart2 = MainActivity.REQUEST_START;
                this.result.a("stopped", null, null);
                return;
        }
    }
}
