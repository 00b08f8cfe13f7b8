package app.lanvatix;

import android.os.Looper;

import com.alvidex.preview.MainActivity;

import audioplayer.AudioStreamPlayerPlugin;
import audioplayer.PlayerEntry;

import java.util.Map;

/**
 * The types of host, target and event depend on id. A mismatched id fails with a
 * ClassCastException.
 */
public final class EventSinkHandler implements U3.l {
    private final int id;
    private final Object host;
    private final Object target;

    public EventSinkHandler(int id, Object host, Object target) {
        this.id = id;
        this.host = host;
        this.target = target;
    }

    @Override
    public final Object a(Object event) {
        Object obj;
        J3.i_2 unit = J3.i_2.a;
        switch (this.id) {
            case 0:
                MainActivity captureActivity = (MainActivity) this.host;
                u3.i_2 captureResult = (u3.i_2) this.target;
                // A null event means the start succeeded. Id 0 maps to reporter variant 1 and id 1
                // to variant 0, so each service gets its own error code.
                Throwable captureError = (Throwable) event;
                int requestStart = MainActivity.REQUEST_START;
                captureActivity.runOnUiThread(new ResultReporter(captureError, captureResult, 1));
                obj = unit;
                break;
            case 1:
                MainActivity callActivity = (MainActivity) this.host;
                u3.i_2 callResult = (u3.i_2) this.target;
                Throwable callError = (Throwable) event;
                int requestStart2 = MainActivity.REQUEST_START;
                callActivity.runOnUiThread(new ResultReporter(callError, callResult, 0));
                obj = unit;
                break;
            default:
                V3.o_2 entryRef = (V3.o_2) this.host;
                AudioStreamPlayerPlugin audioStreamPlayerPlugin = (AudioStreamPlayerPlugin) this.target;
                // The default id forwards an audio event map to the entry's listener.
                Map map = (Map) event;
                // Events are delivered to the listener on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Object entry = entryRef.m;
                    v3.h_2 listener = ((PlayerEntry) entry).listener;
                    // An entry without a listener drops the event.
                    if (listener != null) {
                        listener.success(map);
                    }
                } else {
                    audioStreamPlayerPlugin.mainHandler.post(new com.valsaza.webrtc.audio.b_2(28, entryRef, map));
                }
                obj = unit;
                break;
        }
        return obj;
    }
}
