/*
 * Invokes the channel's "stopped" method with no arguments and no result callback; both kinds send
 * exactly the same call.
 */
package app.lanvatix;

import io.flutter.plugin.common.MethodChannel;

public final class StoppedReporter implements Runnable {
    private final int id;
    private final MethodChannel channel;

    public StoppedReporter(MethodChannel channel, int id) {
        this.id = id;
        this.channel = channel;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                this.channel.invokeMethod("stopped", null, null);
                return;
            default:
                this.channel.invokeMethod("stopped", null, null);
                return;
        }
    }
}
