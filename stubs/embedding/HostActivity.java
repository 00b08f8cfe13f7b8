package embedding;

import android.app.Activity;
import android.os.Bundle;

import m3.c_2;

/**
 * Stand-in for Flutter's FlutterActivity: makes the engine when the activity is created, lets the
 * app configure it, and destroys it with the activity.
 */
public class HostActivity extends Activity {
    public c_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new c_2();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(c_2 engine) {
    }

    @Override
    protected void onDestroy() {
        engine.destroy();
        super.onDestroy();
    }
}
