package app.lanvatix;

import com.alvidex.preview.MainActivity;

import kotlin.Unit;

import v3.r_2;

/**
 * Wraps one of two stop callbacks chosen by id.
 */
public final class MainActivityAction {
    private final int id;
    private final MainActivity activity;
    private final r_2 result;

    public MainActivityAction(MainActivity activity, r_2 result, int id) {
        this.id = id;
        this.activity = activity;
        this.result = result;
    }

    public final Object onStopRequested() {
        Object obj;
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0:
                int requestStart = MainActivity.REQUEST_START;
                this.activity.runOnUiThread(new StoppedReporter(this.result, 1));
                obj = unit;
                break;
            default:
                int requestStart2 = MainActivity.REQUEST_START;
                this.activity.runOnUiThread(new StoppedReporter(this.result, 0));
                obj = unit;
                break;
        }
        return obj;
    }
}
