package protection;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the activity's window out of screenshots and screen recordings while protected. */
public final class CaptureProtector {
    private final Activity activity;

    public CaptureProtector(Activity activity) {
        this.activity = activity;
    }

    public void setProtected(boolean enabled) {
        if (enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
