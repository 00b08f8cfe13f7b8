package app.lanvatix;

import com.alvidex.preview.MainActivity;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel;

/**
 * Wraps one of two stop callbacks chosen by id.
 */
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
        Object obj;
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0:
                int requestStart = MainActivity.REQUEST_START;
                this.activity.runOnUiThread(new StoppedReporter(this.channel, 1));
                obj = unit;
                break;
            default:
                int requestStart2 = MainActivity.REQUEST_START;
                this.activity.runOnUiThread(new StoppedReporter(this.channel, 0));
                obj = unit;
                break;
        }
        return obj;
    }
}
