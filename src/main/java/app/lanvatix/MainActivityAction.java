package app.lanvatix;

import com.alvidex.preview.MainActivity;

import v3.r_2;

/**
 * Wraps one of two stop callbacks chosen by id.
 */
public final class MainActivityAction implements U3.a_2 {
    private final int id;
    private final MainActivity activity;
    private final r_2 result;

    public MainActivityAction(MainActivity activity, r_2 result, int id) {
        this.id = id;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final Object b() {
        Object obj;
        J3.i_2 unit = J3.i_2.a;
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
