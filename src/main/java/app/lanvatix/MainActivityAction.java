/*
 * Posts a "stopped" call to a Flutter method channel on the UI thread whenever onStopRequested
 * runs; the id only chooses the StoppedReporter kind, with 0 mapping to kind 1 and any other value
 * to kind 0.
 */
package app.lanvatix;

import com.alvidex.preview.MainActivity;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel;

public final class MainActivityAction {
    private final int id;
    private final MainActivity activity;
    private final MethodChannel channel;

    public MainActivityAction(MainActivity activity, MethodChannel channel, int id) {
        this.id = id;
        this.activity = activity;
        this.channel = channel;
    }

    public final Object onStopRequested() {
        switch (this.id) {
            case 0:
                this.activity.runOnUiThread(new StoppedReporter(this.channel, 1));
                break;
            default:
                this.activity.runOnUiThread(new StoppedReporter(this.channel, 0));
                break;
        }
        return Unit.INSTANCE;
    }
}
